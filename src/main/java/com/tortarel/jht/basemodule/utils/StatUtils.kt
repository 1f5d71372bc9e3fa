/*
 * Wraps the StaticsManager tracking SDK in static calls that report app launch, foreground and
 * background, page open and close, element and free events, and user login. All calls share one
 * mutable upload address, urlRoot. Any method given a non-null domain stores it there, so every
 * later call that omits a domain uses that address, while a null domain keeps the previous value.
 * Every call is wrapped in a try/catch on Throwable that only prints the stack trace, so a
 * tracking failure never reaches the caller.
 */
package com.tortarel.jht.basemodule.utils

import android.content.Context
import com.braletro.app.lib.statics.LoginInfoSimple
import com.braletro.app.lib.statics.StaticsManager
import com.braletro.app.lib.utils.platform.net.NetUtil

/**
 * 埋点工具类，基于统一SDK实现，传入对应ROOTURL即可进行埋点
 */
class StatUtils {
    companion object instance {
        /**
         * Starts as an empty string; when it is null, the event calls pass an empty string to the
         * SDK, while setGlobalDomain skips the SDK call.
         */
        var urlRoot: String? = ""

        /**
         * 全局数据上传地址
         *@param domain 要设置的URL，如果传入null，则维持上一次设置
         */
        fun setGlobalDomain(domain: String?) {
            // A null domain keeps the stored address, so calling this with null just re-sends the
            // current address to the SDK.
            urlRoot = domain ?: urlRoot
            try {
                urlRoot?.let { StaticsManager.setGlobalDomain(it) }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        /**
         * 初始化埋点SDK，并附加网络类型、调试、模拟器等公共参数
         */
        fun init(context: Context, isDebug: Boolean, isSimulator: Boolean, domain: String? = null) {
            try {
                // Stored before the SDK init, so the address given here becomes the default for
                // all later tracking calls.
                urlRoot = domain ?: urlRoot
                //这里初始化的时候设置BaseUrl 后面接口调用可以不用每次都传url
                StaticsManager.init(isDebug, context, "android_jht", "jht-track", urlRoot
                        ?: "", {
                    // Network type and the two flags are written as string values into the object
                    // passed to this lambda, so booleans arrive as "true" or "false".
                    it["net_type"] = " " + NetUtil.getInstance().getNetTypeFormat(context)
                    it["is_debug"] = isDebug.toString()
                    it["is_simulator"] = isSimulator.toString()
                })
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        /**
         * 登录用户身份注册
         */
        fun login(uid: String, uname: String, ucoid: String, uconame: String) {
            try {
                val user = LoginInfoSimple(uid, uname, ucoid, uconame, null)
                StaticsManager.login(user)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        /**
         * 登出操作
         */
        fun logout() {
        }

        /**
         * APP启动
         */
        fun onAppLaunch(domain: String? = null) {
            try {
                urlRoot = domain ?: urlRoot
                StaticsManager.onAppLaunch(urlRoot ?: "")
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        /**
         * APP进入后台
         */
        fun onAppBackground(domain: String? = null) {
            try {
                urlRoot = domain ?: urlRoot
                StaticsManager.onAppBackground(urlRoot ?: "")
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        /**
         * APP恢复到前台
         */
        fun onAppForeground(domain: String? = null) {
            try {
                urlRoot = domain ?: urlRoot
                StaticsManager.onAppForeground(urlRoot ?: "")
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        /**
         * 页面打开
         */
        fun onPageStart(pageCode: String, pageName: String, domain: String? = null) {
            try {
                // Example: with urlRoot "A", onPageStart("p1", "Home", "B") sends to "B" and
                // leaves urlRoot as "B", so a later onPageEnd("p1") also goes to "B".
                urlRoot = domain ?: urlRoot
                // No extra data is sent here; the overload below forwards ext.
                StaticsManager.onPageStart(pageCode, pageName, null, urlRoot ?: "")
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        /**
         * 页面打开，带扩展参数
         */
        fun onPageStart(
                pageCode: String,
                pageName: String,
                ext: Any? = null,
                domain: String? = null
        ) {
            try {
                urlRoot = domain ?: urlRoot
                StaticsManager.onPageStart(pageCode, pageName, ext, urlRoot ?: "")
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        /**
         * 页面关闭
         */
        fun onPageEnd(pageCode: String, domain: String? = null) {
            try {
                urlRoot = domain ?: urlRoot
                StaticsManager.onPageEnd(pageCode, urlRoot ?: "")
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        /**
         * 元素事件上传方法
         * @param elementCode 元素EVENTID，用于区分不同事件，异常会被捕获
         * @param ext  要上传的数据，可以为null
         * @param domain  上传URL，传入null则使用全局配置的URL。
         */
        fun element(elementCode: String, ext: Any?, domain: String?) {
            try {
                // domain has no default here, so callers pass null explicitly to use the stored
                // address, and a non-null value replaces it for later calls too.
                urlRoot = domain ?: urlRoot
                StaticsManager.element(elementCode, ext, urlRoot ?: "")
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        /**
         * 无页面元素，用于一些特殊场景或者通用场景
         * @param eventId 事件ID，用于区分不同事件，异常会被捕获
         * @param ext  要上传的数据，可以为null
         * @param domain  上传URL，可以不传，不传则使用全局配置的URL。
         */
        fun sendEvent(eventId: String, ext: Any? = null, domain: String? = null) {
            try {
                urlRoot = domain ?: urlRoot
                // Same address rule as above: a non-null domain becomes the new shared default.
                StaticsManager.sendEvent(eventId, ext, urlRoot ?: "")
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }
}
