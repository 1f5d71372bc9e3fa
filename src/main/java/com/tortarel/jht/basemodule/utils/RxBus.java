/*
 * Process-wide event bus over one serialized PublishSubject. post pushes events in, toObservable
 * filters them by class, and register adds main-thread delivery and lifecycle-bound disposal. The
 * single instance is created lazily by Holder on the first get call.
 */
package com.tortarel.jht.basemodule.utils;

import androidx.lifecycle.LifecycleOwner;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

/**
 * 事件总线：post 发出的事件按类型送给订阅者。订阅在主线程收到事件，并随 LifecycleOwner 销毁自动解除。
 * 只送达订阅之后发出的事件。
 */
public final class RxBus {

    /**
     * toSerialized lets post run on several threads at once, since a bare PublishSubject requires
     * its onNext calls not to overlap.
     */
    private final Subject<Object> mBus = PublishSubject.create().toSerialized();

    private static class Holder {
        private static final RxBus INSTANCE = new RxBus();
    }

    private RxBus() {
    }

    public static RxBus get() {
        return Holder.INSTANCE;
    }

    /**
     * 发出事件；可在任意线程调用。
     */
    public void post(Object event) {
        // RxJava rejects null items, so a null event is ignored instead of being passed on.
        if (event != null) {
            mBus.onNext(event);
        }
    }

    /**
     * 某类型（含子类）事件的流。
     */
    public <T> Observable<T> toObservable(Class<T> eventType) {
        // ofType keeps items that are instances of eventType and casts them, so Object.class
        // receives every event.
        return mBus.ofType(eventType);
    }

    /**
     * 订阅 eventType 类型的事件，到 owner 的对应生命周期（如 onCreate 订阅则 onDestroy）时自动解除。
     *
     * @param onNext  主线程收到事件
     * @param onError 出错（onNext 抛出异常也算）时调用，之后不再收到事件
     */
    public <T> Disposable register(Class<T> eventType, LifecycleOwner owner,
                                   Consumer<T> onNext, Consumer<Throwable> onError) {
        return toObservable(eventType)
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.<T>autoDisposable(AndroidLifecycleScopeProvider.from(owner)))
                .subscribe(onNext, onError);
    }
}
