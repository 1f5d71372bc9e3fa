/*
 * Presenter variant that also owns a model. The constructor builds a Handler tied to this
 * presenter and passes it to bindModel; the model posts results to that handler. The handler
 * forwards each Message to responseModel only while the view is alive. The view is held weakly,
 * and detachView releases both the view and the model.
 */
package com.tortarel.common_base.basemvp.baseabstract;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.Fragment;

import com.tortarel.common_base.basemvp.baseinterface.IBaseModel;
import com.tortarel.common_base.basemvp.baseinterface.IBasePresenter;
import com.tortarel.common_base.basemvp.baseinterface.IBaseView;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 *
 * @desc 说明  Presenter 持有Model 并通过Handler 响应Model层的回调
 */
public abstract class BasePresenterBackUp<V extends IBaseView, M extends IBaseModel> implements IBasePresenter<V> {

    //防止内存泄露 弱引用View

    protected Reference<V> mReferenceView;
    /**
     * Created in the constructor; detachView calls onDestroy on it and then sets it to null.
     */
    public M  mModel;


    public BasePresenterBackUp(){
        // bindModel runs inside the superclass constructor, before a subclass's own field
        // initializers and constructor body, so it must not rely on subclass fields.
        mModel = bindModel(getInnerHandler());
    }
    protected Handler getInnerHandler(){
        // Handler's no-argument constructor binds to the current thread's Looper. The presenter
        // must therefore be constructed on a thread with a Looper, and responseModel runs on that
        // thread.
        return  new P_BaseHandle(BasePresenterBackUp.this);
    }

    /**
     * 构造方法bind持有model
     *
     * @param handler 当Model 层 发请求之后的处理线程
     * @return M实现Model实例
     */
    public abstract M bindModel(Handler handler);

    /**
     * 响应Model 层的消息
     * 通过switch 不同逻辑
     */
    public abstract void responseModel(Message msg);


    public void attachView(V view) {
        mReferenceView = new WeakReference<>(view);

    }

    public void detachView() {
        if (mReferenceView != null) {
            mReferenceView.clear();
            mReferenceView = null;
        }
        mModel.onDestroy();
        mModel = null;
    }


    public V getView() {
        return isViewAttach() ? mReferenceView.get() : null;
    }

    /**
     * 检查View 是否仍然绑定
     */
    protected boolean isViewAttach() {
        if (this.mReferenceView == null || this.mReferenceView.get() == null) {
            return false;
        }
        return true;
    }

    /**
     * presenter持有的handle, 以弱引用持有presenter
     * View 存活时将消息交给presenter处理
     */
    public static class P_BaseHandle extends Handler {
        /**
         * Because the class is static and holds the presenter only weakly, queued messages do not
         * keep the presenter or its view in memory.
         */
        private final WeakReference<BasePresenterBackUp> presenterWeakReference;

        public P_BaseHandle(BasePresenterBackUp presenter) {
            presenterWeakReference = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            if (presenterWeakReference != null && presenterWeakReference.get() != null) {
                //检查当前业务View 是否alive
                if (isViewAlive(presenterWeakReference.get())) {
                    presenterWeakReference.get().responseModel(msg);
                }
            }

        }

        public  boolean isViewAlive(BasePresenterBackUp presenter) {
            if (presenter == null || presenter.getView() == null) {
                return false;
            } else if (presenter.getView() instanceof Activity) {
                return validateActivityAlive(presenter.getView().getSelfActivity());
            } else if (presenter.getView() instanceof Fragment) {
                Fragment fragment = (Fragment)presenter.getView();
                if (fragment == null) {
                    return false;
                }
                // The fragment branch returns true only when this activity is non-null, the
                // fragment is added, and the activity passes validateActivityAlive.
                Activity activtity  =  presenter.getView().getSelfActivity();
                //判断Fragment是否附加在activity
                return !(activtity == null || !fragment.isAdded() || !validateActivityAlive(activtity));

            }
            return false;
        }



        private  boolean validateActivityAlive(Activity activity) {

            if (activity == null) {
                return false;
            }

            // isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older versions check
            // isFinishing alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return (!activity.isFinishing() && !activity.isDestroyed());
            } else {
                return !activity.isFinishing();
            }
        }
    }

}//end
