/*
 * Fetches CRM data from the server by posting named calls to a single customer endpoint through
 * JustRequestUtil. Each successful result is cached locally before it is forwarded: page
 * permissions through CrmPowerModel.save and the loss-cause list through CrmConfig. The cached
 * variant reads the stored list first and goes to the network only when that list is missing or
 * empty.
 */
package com.tortarel.JustErp.lib.logic.model.crm.manager;

import android.app.Activity;

import com.tortarel.JustErp.lib.logic.config.CrmConfig;
import com.tortarel.JustErp.lib.logic.model.crm.CrmPowerModel;
import com.tortarel.JustErp.lib.logic.model.crm.LoseClientTypeModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

public class WorkManager {
    //获取页面权限

    public static void gePagePowers(Activity activity, final RequestCallBack<CrmPowerModel> callBack) {
        List<Object> params = new ArrayList<>();
        // One string argument lists both page names separated by a comma, so a single request
        // returns the permissions for both pages.
        params.add("Customer,PubCustomer");
        JustRequestUtil.post("/mobile/service/crm/customer.aspx", "GetCrmPagePowers", params, new RequestCallBack<CrmPowerModel>() {
            @Override
            public void onSuccess(CrmPowerModel result, String msg) {
                // The result is saved before the caller is notified, so code inside the caller's
                // onSuccess already reads the new value from the cache.
                CrmPowerModel.save(result);
                // The callback is optional; passing null just refreshes the cache.
                if (callBack != null) {
                    callBack.onSuccess(result, msg);
                }
            }

            @Override
            public void onFailure(int status, String msg) {
                if (callBack != null) {
                    callBack.onFailure(status, msg);
                }
            }
        });
    }

    /**
     * 流失类型列表
     */
    public static void getLoseClientTypeList(Activity activity, final RequestCallBack<List<LoseClientTypeModel>> callBack) {
        // This call uses the overload without a parameter list, so the server method gets no
        // arguments.
        JustRequestUtil.post("/mobile/service/crm/customer.aspx", "GetCustomerLoseCuase", new RequestCallBack<List<LoseClientTypeModel>>() {
            @Override
            public void onSuccess(List<LoseClientTypeModel> result, String msg) {
                new CrmConfig().saveLoseClientTypeModelList(result);
                if (callBack != null) {
                    callBack.onSuccess(result, msg);
                }
            }

            @Override
            public void onFailure(int status, String msg) {
                if (callBack != null) {
                    callBack.onFailure(status, msg);
                }
            }
        });
    }


    /**
     * 流失类型列表（优先使用缓存）
     */
    public static void getCacheLoseClientTypeList(Activity activity, final RequestCallBack<List<LoseClientTypeModel>> back) {
        List<LoseClientTypeModel> list = new CrmConfig().getLoseClientTypeModelList();
        // An empty cached list counts as missing, so it triggers a fetch just like null does.
        if (list != null && list.size() > 0) {
            // On a cache hit, back must be non-null because it is not checked here, and the
            // message passed is an empty string rather than a server message.
            back.onSuccess(list, "");
            return;
        }
        getLoseClientTypeList(activity, back);
    }

}
