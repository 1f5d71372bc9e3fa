/*
 * Static helpers for the warehouse lists cached by BillingDataManager. They show a picker dialog
 * with the current warehouse marked, work out which warehouses apply to the logged-in account,
 * look up entries by id, fetch a fresh list, and mark a default. The two dialog methods share the
 * static mWareHouseSelector field. It is set when a dialog opens and cleared when the user taps an
 * item or when the opening activity is destroyed. Lookups read BillingDataManager's list, and
 * requestWareHouseData clears that cache before it sends its request.
 */
package com.tortarel.juhuotong.warehouse;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.common_base.base.JHTAPICallback;
import com.tortarel.juhuotong.address.Lists;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.warehouse.model.WareHouseEntity;
import com.tortarel.juhuotong.warehouse.model.WareHouseModel;
import com.tortarel.juhuotong.warehouse.widget.WareHouseSelector;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WarehouseUtils {


    /**
     * Holds the selector from the most recent showWareHouseDialog call, replacing any earlier one.
     * It is nulled on a click or when its activity is destroyed, so the static field does not keep
     * holding a dialog after its activity is gone.
     */
    public static WareHouseSelector mWareHouseSelector;

    /**
     * Receives the entity the user tapped in the selector dialog.
     */
    public interface ISelectWareHouseListener {
        void selectWarehouse(WareHouseEntity entity);
    }

    public static void showWareHouseDialog(String warehouseId, List<WareHouseEntity> data, Activity activity, ISelectWareHouseListener listener) {
        // With null or empty data nothing happens: no dialog is shown and the listener is never
        // called. The loop writes isSelect into the caller's own entities. An entry whose id
        // equals warehouseId gets true and every other non-null entry gets false. TextUtils.equals
        // treats two nulls as equal, so a null warehouseId selects entries whose id is also null.
        if (Lists.notEmpty(data)) {
            for (WareHouseEntity wareHouseEntity : data) {
                if (wareHouseEntity != null) {
                    if (TextUtils.equals(warehouseId, wareHouseEntity.id)) {
                        Log.d("showWareHouseDialog", "test");
                        wareHouseEntity.isSelect = true;
                    } else {
                        wareHouseEntity.isSelect = false;
                    }
                }
            }

            mWareHouseSelector = new WareHouseSelector(activity, data);
            mWareHouseSelector.showDialog();
            // Registered after the selector is assigned, so the destroy callback compares against
            // this exact instance.
            clearSelectorOnDestroy(activity, mWareHouseSelector);

            mWareHouseSelector.setOnBottomDialogClickListener(new WareHouseSelector.OnBottomDialogClickListener() {
                @Override
                public void dialogClick(Object obj) {
                    if (obj instanceof WareHouseEntity) {
                        if (listener != null) {
                            listener.selectWarehouse((WareHouseEntity) obj);
                        }
                    }
                    // The field is cleared on any click, even when obj is not a WareHouseEntity
                    // and the listener is skipped.
                    mWareHouseSelector = null;
                }
            });
        }
    }

    /**
     * Registers application-wide lifecycle callbacks and reacts only to the destruction of this
     * specific activity. It clears the static field only if the field still points at this
     * selector, so a newer dialog opened later is left alone. The callback then unregisters
     * itself. With a null activity nothing is registered, and the field is cleared only by a
     * click.
     */
    private static void clearSelectorOnDestroy(final Activity activity, final WareHouseSelector selector) {
        if (activity == null) {
            return;
        }
        final Application application = activity.getApplication();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                // Identity comparison: other activities being destroyed are ignored.
                if (a == activity) {
                    if (mWareHouseSelector == selector) {
                        mWareHouseSelector = null;
                    }
                    // Unregistering here means each dialog's callback runs its cleanup at most
                    // once.
                    application.unregisterActivityLifecycleCallbacks(this);
                }
            }
        });
    }

    /**
     * 弹出仓库选择窗口
     *
     * @param warehouseId 当前仓库id
     * @param data        仓库数据
     */
    public static void showWareHouseDialog(String warehouseId, List<WareHouseEntity> data, String title,
                                           Activity activity, ISelectWareHouseListener listener) {
        // Same marking and cleanup flow as the overload above. The only difference is that a title
        // is applied to the selector after it is shown.
        if (Lists.notEmpty(data)) {
            for (WareHouseEntity wareHouseEntity : data) {
                if (wareHouseEntity != null) {
                    if (TextUtils.equals(warehouseId, wareHouseEntity.id)) {
                        Log.d("showWareHouseDialog", "test");
                        wareHouseEntity.isSelect = true;
                    } else {
                        wareHouseEntity.isSelect = false;
                    }
                }
            }

            mWareHouseSelector = new WareHouseSelector(activity, data);
            mWareHouseSelector.showDialog();
            clearSelectorOnDestroy(activity, mWareHouseSelector);
            mWareHouseSelector.setTitleText(title);

            mWareHouseSelector.setOnBottomDialogClickListener(new WareHouseSelector.OnBottomDialogClickListener() {
                @Override
                public void dialogClick(Object obj) {
                    if (obj instanceof WareHouseEntity) {
                        if (listener != null) {
                            listener.selectWarehouse((WareHouseEntity) obj);
                        }
                    }
                    mWareHouseSelector = null;
                }
            });
        }
    }


    /**
     * 获取仓库的 pack_activated 状态
     *
     * @param warehouseId
     * @param warehouseName
     */
    public static boolean findWarehousePackActivated(String warehouseId, String warehouseName) {

        // A null, empty or "0" id means no specific warehouse, so the account-level pack flag is
        // returned and warehouseName is not consulted. For example, ("0", "A") returns
        // getPackActivated().
        if (StringUtil.isEmpty(warehouseId) || TextUtils.equals("0", warehouseId)) {
            return BillingDataManager.getInstance().getPackActivated();
        }

        // Otherwise the first entry whose id equals warehouseId supplies pack_activated. It is
        // false when the cached list is empty or nothing matches.
        List<WareHouseEntity> data = BillingDataManager.getInstance().getWareHouseList();
        if (Lists.notEmpty(data)) {
            for (WareHouseEntity wareHouseEntity : data) {
                if (!StringUtil.isEmpty(warehouseId)) {
                    if (TextUtils.equals(wareHouseEntity.id, warehouseId)) {
                        return wareHouseEntity.pack_activated;
                    }
                } else if (!StringUtil.isEmpty(warehouseName)) {
                    if (TextUtils.equals(wareHouseEntity.name, warehouseName)) {
                        return wareHouseEntity.pack_activated;
                    }
                }
            }
        }

        return false;
    }

    /**
     * 根据规则获取已绑定仓库列表
     */
    public static List<WareHouseEntity> getCurrentWarehouselist() {
        List<WareHouseEntity> wareHouseData;
        // Non-advanced editions always get a one-element list built on the spot. It holds a
        // warehouse whose id is the user's company id and whose name is "主仓", and
        // BillingDataManager's list is not read.
        if (!BillingDataManager.getInstance().getAdvancedEdition()) {
            WareHouseEntity warehouseModel = new WareHouseEntity();
            warehouseModel.id = JustSP.getInstance().getUserCoID();
            warehouseModel.name = "主仓";
            List<WareHouseEntity> warehouse = new ArrayList<>();
            warehouse.add(warehouseModel);
            return warehouse;
        } else {
            // Advanced edition uses a fallback chain. First comes the bound list, when the switch
            // is open. Next, for a non-main-warehouse account, come the entities for the user's
            // company id. Last comes the full cached list. The result can still be null or empty
            // if the full list is.
            if (BillingDataManager.getInstance().isWareHouseSwitchOpen()) {
                wareHouseData = BillingDataManager.getInstance().getBindWareHouseList();
            } else {
                wareHouseData = null;
            }

            if (!Lists.notEmpty(wareHouseData)) {
                // Main-warehouse accounts skip the company-id lookup and go straight to the full
                // list.
                if (!BillingDataManager.getInstance().isMainWarehouseAccout()) {
                    String coid = JustSP.getInstance().getUserCoID();
                    wareHouseData = BillingDataManager.getInstance().getWareHouseEntityByCoid(coid);
                }
            }

            if (!Lists.notEmpty(wareHouseData)) {
                wareHouseData = BillingDataManager.getInstance().getWareHouseList();
            }
            return wareHouseData;
        }
    }

    /**
     * 是否开启仓库切换
     */
    public static boolean isShowWareHouse(List<WareHouseEntity> wareHouseData) {
        // True only when the warehouse switch is open and the given list has at least one entry.
        return BillingDataManager.getInstance().isWareHouseSwitchOpen()
                && Lists.notEmpty(wareHouseData)
                && wareHouseData.size() > 0;
    }

    /**
     * 根据 id 填仓库名称
     */
    public static void findWarehouseModel(WareHouseEntity warehouseModel) {
        // Fills warehouseModel.name in place from the first cached entry with the same id. With no
        // match, an empty list or a null model, the name is left unchanged.
        List<WareHouseEntity> data = BillingDataManager.getInstance().getWareHouseList();
        if (Lists.notEmpty(data) && warehouseModel != null) {
            for (WareHouseEntity wareHouseEntity : data) {
                if (wareHouseEntity == null)
                    continue;
                if (TextUtils.equals(wareHouseEntity.id, warehouseModel.id)) {
                    warehouseModel.name = wareHouseEntity.name;
                    break;
                }
            }
        }
    }

    /**
     * 根据 id 获取仓库 model
     */
    public static WareHouseEntity findWarehouseModel(String warehouseId) {
        // When nothing matches, a fresh empty entity is returned instead of null, so callers can
        // read its fields directly. On a match, the returned object is the same instance taken
        // from getWareHouseList's list, not a copy.
        WareHouseEntity result = new WareHouseEntity();
        List<WareHouseEntity> data = BillingDataManager.getInstance().getWareHouseList();
        if (Lists.notEmpty(data)) {
            for (WareHouseEntity wareHouseEntity : data) {
                if (wareHouseEntity == null)
                    continue;
                if (TextUtils.equals(wareHouseEntity.id, warehouseId)) {
                    result = wareHouseEntity;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 请求仓库列表
     *
     * @param jhtapiCallback
     */
    public static void requestWareHouseData(JHTAPICallback jhtapiCallback) {
        // The cached warehouses are cleared before the request goes out. Lookups made while it is
        // pending see whatever state clearWarehouse leaves behind.
        BillingDataManager.getInstance().clearWarehouse();
        Log.d("hello-ss", "loadWareHouseData-start");
        List<String> params = new ArrayList<String>();
        // The request takes a list with a single JSON string holding the current user_id.
        JSONObject param = new JSONObject();
        param.put("user_id", JustSP.getInstance().getUserID());
        params.add(param.toJSONString());
        // The result list and message, or the error code and message, are passed through
        // unchanged. With a null jhtapiCallback the outcome is discarded.
        new WareHouseModel().requestWareHouseList(params, new JHTAPICallback<List<WareHouseEntity>>() {
            @Override
            public void onSuccess(List<WareHouseEntity> o, String message) {
                Log.d("hello-ss", "loadWareHouseData--over");
                if (jhtapiCallback != null) {
                    jhtapiCallback.onSuccess(o, message);
                }
            }

            @Override
            public void onFailed(int errorcode, String message) {
                if (jhtapiCallback != null) {
                    jhtapiCallback.onFailed(errorcode, message);
                }
            }
        });
    }

    /**
     * 设置选中的默认仓库
     */
    public static void setDefaultWarehouse(List<WareHouseEntity> data, WareHouseEntity wareHouseEntity) {
        // Rewrites is_default across the caller's list. Entries whose id equals wareHouseEntity.id
        // copy its is_default, which may itself be false, and all others become false. Example:
        // ids A, B, C with entity B (is_default true) leaves B true and A and C false. A null or
        // empty list, or a null entity, changes nothing.
        if (Lists.notEmpty(data) && wareHouseEntity != null) {
            for (WareHouseEntity wareHouseModel : data) {
                if (wareHouseModel != null) {
                    if (TextUtils.equals(wareHouseModel.id, wareHouseEntity.id)) {
                        wareHouseModel.is_default = wareHouseEntity.is_default;
                    } else {
                        wareHouseModel.is_default = false;
                    }
                }
            }
        }
    }
}
