/*
 * Wraps the warehouse and user web API actions behind the list, add, modify and verification-code
 * calls. Each call posts a parameter list through NetHelper and passes the result to an optional
 * callback. When a list is requested for the logged-in user, the returned warehouses are also
 * stored on the application object and written as JSON to shared preferences on an IO thread. That
 * background write is tracked by one Disposable field, which is released when the write completes
 * or fails.
 */
package com.tortarel.juhuotong.warehouse.model;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.AbstractSP;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.common_base.base.JHTAPICallback;
import com.tortarel.common_base.basemvp.baseabstract.BaseModel;
import com.tortarel.juhuotong.SmallApp;
import com.tortarel.juhuotong.address.Lists;
import com.tortarel.juhuotong.warehouse.contract.WareHouseContract;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class WareHouseModel extends BaseModel implements WareHouseContract.IWareHouseModel {

    /**
     * Holds the subscription of the most recent syncTask. A new call overwrites it, so only the
     * latest write can be disposed through it.
     */
    private Disposable mDisposable;

    @Override
    public void requestWareHouseList(List param, JHTAPICallback jhtapiCallback) {
        // Becomes true only when the first parameter parses as a JSON object whose user_id equals
        // the stored user id. Example: first element {"user_id":"42"} with stored id 42 sets it. A
        // missing key, an empty first element or a different user leaves it false.
        boolean isChangeWareHouseList = false;
        if (Lists.notEmpty(param)) {
            Object obj = param.get(0);
            // Only the first element is read, and toString lets any element type be passed. A
            // string that is not valid JSON makes fastjson's parseObject throw before the request
            // is sent.
            String content = obj.toString();

            if (StringUtil.isNotEmpty(content)) {
                JSONObject jsonObject = JSONObject.parseObject(content);
                if (jsonObject != null && jsonObject.containsKey("user_id")) {
                    if (TextUtils.equals(jsonObject.getString("user_id"), JustSP.getInstance().getUserID())) {
                        isChangeWareHouseList = true;
                    }
                }
            }
        }
        // Copied into a final local because the anonymous callback can only capture effectively
        // final variables.
        final boolean finalIsChangeWareHouseList = isChangeWareHouseList;
        NetHelper.post("/Jht/WebApi/Warehouse.aspx#isAllowReturnValue=true", "GetMultipleWarehouseList", param, new RequestCallBack<List<WareHouseEntity>>() {
            @Override
            public void onSuccess(List<WareHouseEntity> wareHouseList, String msg) {
                if (finalIsChangeWareHouseList) {
                    //更新仓库列表
                    if (Lists.notEmpty(wareHouseList)) {
                        // Reached only for a non-empty response, so an empty result never
                        // overwrites the cached list.
                        SmallApp.instance().setWareHouseList(wareHouseList);
                        syncTask(wareHouseList);
                    }
                }
                // The callback receives the list whether or not it was cached.
                if (jhtapiCallback != null) {
                    jhtapiCallback.onSuccess(wareHouseList, msg);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (jhtapiCallback != null) {
                    jhtapiCallback.onFailed(errorCode, msg);
                }
            }
        });
    }

    @Override
    public void addWareHouse(WareHouseEntity entity, JHTAPICallback jhtapiCallback) {
        // The server receives a one-element list holding a JSON string. Only these four fields are
        // sent, so the entity's contact and address fields are left out here.
        List param = new ArrayList();
        JSONObject obj = new JSONObject();
        obj.put("name", entity.name);
        obj.put("mobile", entity.mobile);
        obj.put("password", entity.password);
        obj.put("VerificationCode", entity.VerificationCode);

        param.add(obj.toJSONString());
        NetHelper.post("/Jht/WebApi/Warehouse.aspx#isAllowReturnValue=true", "OpenMultipleWarehouse", param, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String result, String msg) {
                if (jhtapiCallback != null) {
                    jhtapiCallback.onSuccess(result, msg);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (jhtapiCallback != null) {
                    jhtapiCallback.onFailed(errorCode, msg);
                }
            }
        });
    }

    @Override
    public void modifyWareHouse(WareHouseEntity entity, JHTAPICallback jhtapiCallback) {
        List param = new ArrayList();
        // Unlike add, the whole entity is serialized through its public fields, including
        // isSelect. Under fastjson's default settings, fields whose value is null are left out.
        param.add(JSONObject.toJSONString(entity));
        NetHelper.post("/Jht/WebApi/Warehouse.aspx#isAllowReturnValue=true", "ModifyMultipleWarehouse", param, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String result, String msg) {
                if (jhtapiCallback != null) {
                    jhtapiCallback.onSuccess(result, msg);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (jhtapiCallback != null) {
                    jhtapiCallback.onFailed(errorCode, msg);
                }
            }
        });
    }

    @Override
    public void getVerificationCode(String phone, JHTAPICallback jhtapiCallback) {
        List param = new ArrayList();
        JSONObject object = new JSONObject();
        object.put("mobile", phone);
        object.put("type", "OpenWms");
        param.add(object.toJSONString());

        // Goes to the user API path rather than the warehouse one, with a fixed type value. The
        // raw callback type passes the result on as an untyped Object.
        NetHelper.post("/jht/webapi/user.aspx#isAllowReturnValue=true", "SendMobileCode", param, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String msg) {
                if (jhtapiCallback != null) {
                    jhtapiCallback.onSuccess(result, msg);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (jhtapiCallback != null) {
                    jhtapiCallback.onFailed(errorCode, msg);
                }
            }
        });
    }

    /**
     * Saves the list as JSON under KEY_WAREHOUSE_LIST away from the main thread. The observable
     * emits no items, only completion or an error, so onNext never runs.
     */
    public void syncTask(final List<WareHouseEntity> wareHouseList) {
        Observable observable = Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter emitter) throws Exception {
                Log.d("syncTask", "subscribe");
                String json = JSON.toJSONString(wareHouseList);
                // Both the serialization and the preference write run on the io scheduler, because
                // subscribeOn applies to the whole create block.
                JustSP.getInstance().addJustSetting(AbstractSP.KEY_WAREHOUSE_LIST, json);
                emitter.onComplete();
            }
        });
        Observer observer = new Observer() {
            @Override
            public void onSubscribe(Disposable d) {
                Log.d("syncTask", "onSubscribe");
                mDisposable = d;
            }

            @Override
            public void onNext(Object value) {
                Log.d("syncTask", "onNext");
            }

            @Override
            public void onError(Throwable e) {
                Log.d("syncTask", e.getMessage());
                // Errors are only logged. The list already set on the application object stays
                // even if the preference write fails.
                disposeTask();
            }

            @Override
            public void onComplete() {
                Log.d("syncTask", "onComplete");
                disposeTask();
            }
        };
        // Results are observed on the main thread, so onComplete and onError, and the dispose they
        // trigger, run there.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    private void disposeTask() {
        Log.d("syncTask", "mDisposable");
        // Skips a null or already-disposed subscription; it acts on whichever subscription
        // syncTask stored last.
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }
}
