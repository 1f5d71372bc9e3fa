/*
 * Presenter base that holds its view only through a WeakReference, so a presenter that outlives
 * its activity or fragment does not keep it in memory. The base activity and fragment call
 * attachView during creation and detachView on destroy. getView can return null at any time, so
 * callers check isViewAttach or test for null first.
 */
package com.tortarel.common_base.basemvp.baseabstract;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.tortarel.JustErp.lib.utils.ActivityUtil;
import com.tortarel.common_base.basemvp.baseinterface.IBasePresenter;
import com.tortarel.common_base.basemvp.baseinterface.IBaseView;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 *
 * @desc 说明  基类 控制器
 */
public abstract  class BasePresenter<V extends IBaseView> implements IBasePresenter<V> {
    protected Reference<V> mReferenceView;
    public void attachView(V view) {
        mReferenceView = new WeakReference<>(view);
    }

    public void detachView() {

        if (mReferenceView != null) {

            this.mReferenceView.clear();
            this.mReferenceView=null;

        }

    }


    public   V getView(){
        return  isViewAttach() ? this.mReferenceView.get() : null;
    }

    /**
     * 检查View 是否仍然绑定
     */
    public boolean isViewAttach() {
        if (this.mReferenceView == null || this.mReferenceView.get() == null) {
            return false;
        }
        return true;
    }

    /**
     * Returns false for a detached or collected view, and for a view that is neither an Activity
     * nor a Fragment.
     */
    public boolean isViewLifeRecycleAlive() {
        if (getView()!=null){
            if (getView() instanceof Activity) {
                return ActivityUtil.validateActivityAlive(getView().getSelfActivity());
            } else if (getView() instanceof Fragment) {
                return ActivityUtil.isAcitivityAndFragmentALive((Fragment)getView(),getView().getSelfActivity());
            }
        }
        return false;
    }



}//end
