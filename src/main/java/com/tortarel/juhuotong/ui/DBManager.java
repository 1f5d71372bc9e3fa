/*
 * Downloads the item SKU list from the server into the local ProductModel table and searches that
 * table. The no-argument download replaces the table with page 1 and then, on a full page, hands
 * off to the paged overload, which appends each later page. The supplier download fetches one page
 * and replaces the table with it. getGoods reads the stored rows back by keyword, one page at a
 * time. One shared instance is reached through getInstance, and destory drops it.
 */
package com.tortarel.juhuotong.ui;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.DbHelper;
import com.tortarel.juhuotong.address.Lists;
import com.tortarel.juhuotong.model.ProductRequestModel;
import com.tortarel.juhuotong.model.sku.ProductModel;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

public class DBManager {
    /**
     * Shared instance, created lazily by getInstance and cleared by destory.
     */
    private static DBManager dbManager;

    /**
     * Sent as page_size in every self-goods request. A returned page at least this long is treated
     * as full, so another page is requested.
     */
    int pageSize = 100000;
    int pageLimit = 10;

    private DBManager() {

    }

    /**
     * Not synchronized, so it is meant for calls from one thread. The UI thread fits, since both
     * downloads are started from there.
     */
    public static DBManager getInstance() {
        if (dbManager == null) {
            dbManager = new DBManager();
        }

        return dbManager;
    }

    /**
     * Only the static reference is dropped. The next getInstance builds a new object with fields
     * back at their initial values.
     */
    public void destory() {

        dbManager = null;

    }

    /**
     * Replaces the stored SKU list with page 1 of GetItemSkusNoStock. The listener hears onSuccess
     * after the rows are saved, and onFailed if the request or both save attempts fail.
     */
    public void downloadSelfGoods(final BaseActivity activity, final OnDBLoadSuccessListener onDBLoadSuccessListener) {

        final List<Object> list = new ArrayList<>();
        final JSONObject object = new JSONObject();
        object.put("page_index", 1);
        object.put("page_size", pageSize);
        // The server takes its arguments as a list, here one element holding the JSON text of the
        // paging object.
        list.add(object.toJSONString());
        JustRequestUtil.post("/jht/webapi/item.aspx", "GetItemSkusNoStock",
                list, new RequestCallBack<List<ProductModel>>() {
                    @Override
                    public void onSuccess(final List<ProductModel> productModels, String response) {
                        Log.d("onSuccess","ProductRequestModel--M_Get_Page_Item--");

                        // A null result reports failure and ends here.
                        if (productModels == null) {
                            if (onDBLoadSuccessListener != null) {
                                onDBLoadSuccessListener.onFailed();
                            }
                            return;
                        }

                        // An empty list leaves the existing table untouched and still reports
                        // success.
                        if (!Lists.notEmpty(productModels)){

                            if (onDBLoadSuccessListener!=null){
                                onDBLoadSuccessListener.onSuccess();
                            }

                            return;

                        }

                        // A full page (at least pageSize, here 100000) means more may follow. Page
                        // 2 is then requested with no listener once page 1 is stored, so the caller
                        // hears only about page 1.

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Clearing first makes the table hold only this download
                                    // rather than a mix with older rows.
                                    DbHelper.getDb().delete(ProductModel.class);
                                    DbHelper.getDb().save(productModels);
                                    String nowTime = DateUtil.getNowTime("yyyy-MM-dd HH:mm:ss");
                                    // The sync time is stored as min_modified only on this first
                                    // path. The drop-and-retry path below does not record it.
                                    activity.mSp.addJustSetting("min_modified", nowTime);
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (productModels.size() >= pageSize) {
                                                downloadSelfGoods(2, activity, null);
                                            }
                                            if (onDBLoadSuccessListener != null) {
                                                onDBLoadSuccessListener.onSuccess();

                                            }
                                        }
                                    });

                                } catch (DbException e) {
                                    // If delete or save threw, the whole table is dropped and the
                                    // same page is saved again. Earlier rows are lost either way.
                                    try {
                                        DbHelper.getDb().dropTable(ProductModel.class);
                                        DbHelper.getDb().save(productModels);
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (productModels.size() >= pageSize) {
                                                    downloadSelfGoods(2, activity, null);
                                                }
                                                if (onDBLoadSuccessListener != null) {
                                                    onDBLoadSuccessListener.onSuccess();

                                                }
                                            }
                                        });
                                        ;
                                    } catch (DbException e1) {
                                        e1.printStackTrace();
                                        // Both attempts failed, so the listener gets onFailed on
                                        // the UI thread.
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (onDBLoadSuccessListener != null) {
                                                    onDBLoadSuccessListener.onFailed();

                                                }
                                            }
                                        });
                                        ;

                                    }


                                    e.printStackTrace();

                                }

                            }
                        }).start();


                    }

                    @Override
                    public void onFailure(int error, String msg) {
                        Log.d("onSuccess", "ProductRequestModel--failed--");

                        // The server message is shown to the user before the listener is told.
                        JhtDialog.showError(activity, msg);
                        if (onDBLoadSuccessListener != null) {
                            onDBLoadSuccessListener.onFailed();

                        }

                    }
                });

    }

    /**
     * Fetches page index and adds it to the table without deleting anything. When called from the
     * first page it gets a null listener, so it reports to nobody.
     */
    public void downloadSelfGoods(final int index, final BaseActivity activity, final OnDBLoadSuccessListener onDBLoadSuccessListener) {


        final List<Object> list = new ArrayList<>();
        final JSONObject object = new JSONObject();
        object.put("page_index", index);
        object.put("page_size", pageSize);
        list.add(object.toJSONString());
        JustRequestUtil.post("/jht/webapi/item.aspx", "GetItemSkusNoStock",
                list, new RequestCallBack<List<ProductModel>>() {
                    @Override
                    public void onSuccess(final List<ProductModel> productModels, String response) {
                        Log.d("onSuccess", "onFailure--");

                        // An empty page ends the chain of page requests.
                        if (!Lists.notEmpty(productModels)){
                            if (onDBLoadSuccessListener!=null){
                                onDBLoadSuccessListener.onSuccess();

                            }
                            return;

                        }

                        // The next page is requested before this one is saved. Requests and saves
                        // therefore overlap, and pages may reach the table in any order. For
                        // example, page 2 full starts page 3 while page 2 is still being written.
                        if (productModels.size() >= pageSize) {
                            downloadSelfGoods(index + 1, activity, null);

                        }

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The page is appended to the table and min_modified is moved
                                    // to the current time.
                                    DbHelper.getDb().save(productModels);
                                    String nowTime = DateUtil.getNowTime("yyyy-MM-dd HH:mm:ss");
                                    activity.mSp.addJustSetting("min_modified", nowTime);
                                } catch (DbException e) {
                                    try {
                                        // A failed save is tried once more with the same rows. A
                                        // second failure is only printed.
                                        DbHelper.getDb().save(productModels);
                                    } catch (DbException e1) {
                                        e1.printStackTrace();
                                    }
                                    e.printStackTrace();

                                }

                            }
                        }).start();


                    }

                    @Override
                    public void onFailure(int error, String msg) {
                        JhtDialog.showError(activity, msg);
                        if (onDBLoadSuccessListener != null) {
                            onDBLoadSuccessListener.onFailed();

                        }

                    }
                });

    }

    /**
     * Replaces the table with the first pageSize items of one supplier. Unlike the self-goods
     * request, the paging values go as separate list elements before the JSON filter.
     */
    public void downloadSupplierGoods(final BaseActivity activity, String supplier_id, final OnDBLoadSuccessListener onDBLoadSuccessListener) {
        List<Object> list = new ArrayList<>();
        list.add(1);
        list.add(pageSize);
        JSONObject object = new JSONObject();
        object.put("supplier_id", supplier_id);
        list.add(object.toJSONString());
        // The isscan=1 query parameter is part of the path this request posts to.
        JustRequestUtil.post("/jht/webapi/item.aspx?isscan=1", "GetPageSupplierItem", list, new RequestCallBack<ProductRequestModel>() {
            @Override
            public void onSuccess(ProductRequestModel productRequestModel, String response) {
                List<ProductModel> datas = productRequestModel.datas;
                // Delete and save run directly in the callback rather than on a new thread. No
                // paging follows, so at most one page is stored.
                try {
                    DbHelper.getDb().delete(ProductModel.class);
                    DbHelper.getDb().save(datas);
                    if (onDBLoadSuccessListener != null) {
                        onDBLoadSuccessListener.onSuccess();

                    }

                } catch (DbException e) {
                    e.printStackTrace();
                    if (onDBLoadSuccessListener != null) {
                        onDBLoadSuccessListener.onFailed();

                    }

                }

            }

            @Override
            public void onFailure(int error, String msg) {
                // Errors here go through DialogJst with an error level instead of JhtDialog.
                DialogJst.showError(activity, msg, ErrorInfoUtil.LEVEL_ERROR);
                if (onDBLoadSuccessListener != null) {
                    onDBLoadSuccessListener.onFailed();

                }

            }
        });

    }

    /**
     * Finds stored rows whose name or i_id contains keyword, with pageIndex counted from 1. For
     * example, pageSize 20 and pageIndex 3 give offset 40, which returns rows 41 to 60. It returns
     * null if the query throws.
     */
    public List<ProductModel> getGoods(String keyword, int pageIndex, int pageSize) {

        List<ProductModel> productModelList = null;

        try {

            productModelList = DbHelper.getDb().selector(ProductModel.class).where("name", "like", "%" + keyword + "%").or("i_id", "like", "%" + keyword + "%")
                    .limit(pageSize).offset(pageSize * (pageIndex - 1)).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }

        return productModelList;


    }

    /**
     * The callback for the download methods. Exactly one of the two is called per download that
     * has a listener.
     */
    public static interface OnDBLoadSuccessListener {
        void onSuccess();

        void onFailed();
    }
}
