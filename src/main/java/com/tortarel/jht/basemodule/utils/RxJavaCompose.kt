/*
 * Shared Rx building blocks: transformers for click throttling and thread switching, a converter
 * that ties subscriptions to a LifecycleOwner, and View and Observable extensions that chain
 * these. The extensions call back into RxJavaCompose, so changing MULTIPOINT_WINDOW_MS changes
 * every throttled click stream.
 */
package com.tortarel.jht.basemodule.utils

import android.view.View
import androidx.lifecycle.LifecycleOwner
import autodispose2.AutoDispose
import autodispose2.AutoDisposeConverter
import autodispose2.ObservableSubscribeProxy
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import com.jakewharton.rxbinding4.view.clicks
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableTransformer
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Rx 常用组合：防连点、线程切换、随生命周期自动解除订阅。
 */
object RxJavaCompose {

    /**
     * 防连点的时间窗口：窗口内只取第一次点击
     */
    const val MULTIPOINT_WINDOW_MS = 500L

    /**
     * 防连点：MULTIPOINT_WINDOW_MS 内只放过第一个事件。
     */
    @JvmStatic
    fun <T : Any> preventMultipoint(): ObservableTransformer<T, T> {
        // throttleFirst passes one event, then drops the rest until the window ends. Clicks at 0,
        // 200 and 600 ms let 0 and 600 through.
        return ObservableTransformer { upstream ->
            upstream.throttleFirst(MULTIPOINT_WINDOW_MS, TimeUnit.MILLISECONDS)
        }
    }

    /**
     * 在 io 线程订阅，在主线程接收。
     */
    @JvmStatic
    fun <T : Any> other2Main(): ObservableTransformer<T, T> {
        // subscribeOn moves upstream work to the io pool and observeOn moves delivery to the main
        // thread.
        return ObservableTransformer { upstream ->
            upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        }
    }

    /**
     * 用于 observable.to(...)：到 owner 的对应生命周期（如 onCreate 订阅则 onDestroy）时自动解除订阅。
     */
    @JvmStatic
    fun <T : Any> getAutoDispose(owner: LifecycleOwner): AutoDisposeConverter<T> {
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(owner))
    }
}

/**
 * 在主线程接收，并随 owner 的生命周期自动解除订阅。
 */
fun <T : Any> Observable<T>.autoDispose2MainE(owner: LifecycleOwner): ObservableSubscribeProxy<T> {
    // observeOn comes before to, so the returned proxy needs only a subscribe call and its
    // handlers run on the main thread.
    return this.observeOn(AndroidSchedulers.mainThread())
        .to(RxJavaCompose.getAutoDispose(owner))
}

/**
 * view 的点击流，已防连点（未绑定生命周期）。
 */
fun View.preventMultipoint(): Observable<Unit> {
    // RxBinding's clicks installs the view's OnClickListener, replacing one set earlier, and must
    // be subscribed on the main thread.
    return clicks().compose(RxJavaCompose.preventMultipoint())
}

/**
 * view 的点击流，已防连点，并随 owner 的生命周期自动解除订阅。
 */
fun View.preventMultipoint(owner: LifecycleOwner): ObservableSubscribeProxy<Unit> {
    return preventMultipoint().to(RxJavaCompose.getAutoDispose(owner))
}

/**
 * view 的点击流，不做防连点（每次点击都送达），随 owner 的生命周期自动解除订阅。
 */
fun View.preventMultipointNo(owner: LifecycleOwner): ObservableSubscribeProxy<Unit> {
    return clicks().to(RxJavaCompose.getAutoDispose(owner))
}
