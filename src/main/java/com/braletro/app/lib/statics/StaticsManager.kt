/*
 * Collects analytics events in memory. init stores the app key, project, global domain and a
 * callback that fills common parameters, and login sets the user attached from then on. Every
 * public hook goes through record. record snapshots those settings, the current user and freshly
 * filled common parameters into an Event, appends it to a bounded queue under a lock, and logs it
 * in debug mode. Events recorded before init carry an empty app key and project and no common
 * parameters.
 */
package com.braletro.app.lib.statics

import android.content.Context
import android.util.Log
import com.braletro.app.lib.utils.JstUtilManager
import java.util.LinkedList

/**
 * 埋点：记录应用启动/前后台、页面开始/结束、元素事件和自定义事件。
 * 每条事件带上 init 时的应用标识、公共参数（每条事件记录时重新取值）、当前登录用户和上报地址。
 * 上报接口不在这份源码里，事件保存在内存中（最近 MAX_EVENTS 条），调试模式下同时写日志。
 */
class StaticsManager {

    /**
     * 一条埋点事件。
     *
     * @param type 事件类别：app_launch、app_background、app_foreground、page_start、page_end、element、event
     * @param code 事件编码（页面编码、元素编码或事件 ID），应用事件为空串
     * @param name 页面名，其他事件为 null
     * @param domain 上报地址：调用时给的，为空时用全局地址
     */
    data class Event(
        val type: String,
        val code: String,
        val name: String?,
        val ext: Any?,
        val domain: String,
        val appKey: String,
        val project: String,
        val user: LoginInfoSimple?,
        val commonParams: Map<String, String>,
        val time: Long
    )

    companion object {
        private const val TAG = "StaticsManager"
        /**
         * Queue cap: record drops the oldest events once more than 200 are held.
         */
        const val MAX_EVENTS = 200

        private var debug = false
        private var appKey = ""
        private var project = ""
        private var globalDomain = ""
        private var user: LoginInfoSimple? = null
        /**
         * Called on each record with a fresh map, so its values are read at event time, not at
         * init.
         */
        private var commonParamsProvider: ((MutableMap<String, String>) -> Unit)? = null
        /**
         * Guarded by its own monitor in record and recentEvents.
         */
        private val events = LinkedList<Event>()

        /**
         * @param isDebug 调试模式下每条事件写日志
         * @param appKey 应用标识
         * @param project 埋点项目名
         * @param domain 全局上报地址
         * @param commonParams 每条事件记录时调用，往 map 里放公共参数
         */
        fun init(
            isDebug: Boolean,
            context: Context,
            appKey: String,
            project: String,
            domain: String,
            commonParams: (MutableMap<String, String>) -> Unit
        ) {
            // Makes sure the utility library holds a Context, and keeps one set by an earlier
            // JstUtilManager.init.
            if (!JstUtilManager.isInit()) {
                JstUtilManager.init(context)
            }
            debug = isDebug
            this.appKey = appKey
            this.project = project
            globalDomain = domain
            commonParamsProvider = commonParams
        }

        fun setGlobalDomain(domain: String) {
            globalDomain = domain
        }

        /** 之后的事件都带上这个用户 */
        fun login(user: LoginInfoSimple) {
            this.user = user
        }

        fun onAppLaunch(domain: String) {
            record("app_launch", "", null, null, domain)
        }

        fun onAppBackground(domain: String) {
            record("app_background", "", null, null, domain)
        }

        fun onAppForeground(domain: String) {
            record("app_foreground", "", null, null, domain)
        }

        fun onPageStart(pageCode: String, pageName: String, ext: Any?, domain: String) {
            record("page_start", pageCode, pageName, ext, domain)
        }

        fun onPageEnd(pageCode: String, domain: String) {
            record("page_end", pageCode, null, null, domain)
        }

        fun element(elementCode: String, ext: Any?, domain: String) {
            record("element", elementCode, null, ext, domain)
        }

        fun sendEvent(eventId: String, ext: Any?, domain: String) {
            record("event", eventId, null, ext, domain)
        }

        /** 最近记录的事件，旧的在前 */
        fun recentEvents(): List<Event> = synchronized(events) { ArrayList(events) }

        private fun record(type: String, code: String, name: String?, ext: Any?, domain: String) {
            val params = HashMap<String, String>()
            // Each event gets a new map, so values the provider puts in do not carry over to other
            // events. Without init, nothing is added.
            commonParamsProvider?.invoke(params)
            // An empty domain argument means the global domain at this moment. user is whatever
            // login last set, or null.
            val event = Event(
                type, code, name, ext,
                if (domain.isEmpty()) globalDomain else domain,
                appKey, project, user, params, System.currentTimeMillis()
            )
            synchronized(events) {
                events.addLast(event)
                // Trims from the front so the queue keeps the newest MAX_EVENTS, e.g. the 201st
                // event evicts the first.
                while (events.size > MAX_EVENTS) {
                    events.removeFirst()
                }
            }
            if (debug) {
                Log.d(TAG, event.toString())
            }
        }
    }
}
