/*
 * Downloads the product SKU list from the item web API into the local database, and searches that
 * table by name or item id. The page-1 overload empties the table, saves the first page, records
 * the save time under min_modified and reports to the caller's listener. When a page comes back
 * full, the numbered overload takes over: it appends each later page and keeps requesting the next
 * one until an empty page arrives. Later pages run with no listener, so the caller hears only
 * about page 1. One shared instance lives until destory clears it.
 */
package com.example.purchaselibrary;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.example.purchaselibrary.model.ProductModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.DbHelper;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

public class DBManager {
    /**
     * Sent as page_size and also used as the full-page test: a page of 100000 or more rows
     * triggers the next page request.
     */
    int pageSize = 100000;//每页下载的条数
    int pageLimit = 10;
    private static DBManager dbManager;

    private DBManager() {
    }

    /**
     * Creates the instance on the first call. After destory, the next call builds a new one with
     * default field values.
     */
    public static DBManager getInstance() {
        if (dbManager == null) {
            dbManager = new DBManager();
        }
        return dbManager;
    }

    public void destory() {
        dbManager = null;
    }

    /**
     * Entry point for a full refresh: it always asks for page 1 and replaces whatever product rows
     * are stored.
     */
    public void downloadSelfGoods(final com.tortarel.JustErp.lib.logic.BaseActivity activity, final OnDBLoadSuccessListener onDBLoadSuccessListener) {
        List<Object> parms = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("page_index", 1);
        jsonObject.put("page_size", pageSize);
        parms.add(jsonObject.toJSONString());
        JustRequestUtil.post("/jht/webapi/item.aspx", "GetItemSkusNoStock", parms, new RequestCallBack<List<ProductModel>>() {
            @Override
            public void onSuccess(final List<ProductModel> productModels, String response) {
                Log.d("onSuccess", "ProductRequestModel--M_Get_Page_Item--");
                // A null list reports failure and ends here.
                if (productModels == null) {
                    if (onDBLoadSuccessListener != null) {
                        onDBLoadSuccessListener.onFailed();
                    }
                    return;
                }
                // A full page means more rows may remain; the page 2 request starts after this
                // page is written.
                // Database writes run off the main thread; listener calls are posted back to the
                // UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Deleting all rows first makes this a full replace, so rows that are
                            // gone from the server also disappear locally.
                            DbHelper.getDb().delete(ProductModel.class);//清空
                            DbHelper.getDb().save(productModels);
                            String date = DateUtil.getNowTime("yyyy-MM-dd HH:mm:ss");
                            // Written only after both the delete and the save succeed; the
                            // fallback path below saves without updating min_modified.
                            activity.mSp.addJustSetting("min_modified", date);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (onDBLoadSuccessListener != null) {
                                        onDBLoadSuccessListener.onSuccess();
                                    }
                                }
                            });
                        } catch (DbException e) {
                            try {
                                // If the delete throws, the whole table is dropped and the page is
                                // saved again. The listener gets onFailed only if that second save
                                // also throws.
                                DbHelper.getDb().dropTable(ProductModel.class);//清空
                                DbHelper.getDb().save(productModels);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (onDBLoadSuccessListener != null) {
                                            onDBLoadSuccessListener.onSuccess();
                                        }
                                    }
                                });
                            } catch (DbException dbException) {
                                dbException.printStackTrace();
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (onDBLoadSuccessListener != null) {
                                            onDBLoadSuccessListener.onFailed();
                                        }
                                    }
                                });
                            }
                            e.printStackTrace();
                        }
                        // This check sits outside the try, so a full page leads to the page 2
                        // request whether or not the writes above succeeded.
                        if (productModels.size() >= pageSize) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Passing null means page 2 and every later page reach no
                                    // listener; the caller's listener only hears the page-1
                                    // outcome.
                                    downloadSelfGoods(2, activity, null);
                                }
                            });
                        }
                    }
                }).start();

            }

            @Override
            public void onFailure(int errorCode, String msg) {
                Log.d("onSuccess", "ProductRequestModel--failed--");
                // Shows the server's message in an error dialog on the given activity, then
                // reports onFailed.
                JhtDialog.showError(activity, msg);
                if (onDBLoadSuccessListener != null) {
                    onDBLoadSuccessListener.onFailed();
                }
            }
        });
    }

    /**
     * Fetches one later page and appends it; when chained from the page-1 overload, pageIndex
     * starts at 2. Nothing is deleted here, so calling this with 1 directly would add page 1 on
     * top of the existing rows.
     */
    public void downloadSelfGoods(int pageIndex, final com.tortarel.JustErp.lib.logic.BaseActivity activity, final OnDBLoadSuccessListener onDBLoadSuccessListener) {
        List<Object> parms = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("page_index", pageIndex);
        jsonObject.put("page_size", pageSize);
        parms.add(jsonObject.toJSONString());
        JustRequestUtil.post("/jht/webapi/item.aspx", "GetItemSkusNoStock", parms, new RequestCallBack<List<ProductModel>>() {
            @Override
            public void onSuccess(final List<ProductModel> productModels, String response) {
                Log.d("onSuccess", "onFailure--");
                // Unlike page 1, a null or empty page means there is nothing more to fetch, and it
                // counts as success.
                if (productModels == null || productModels.isEmpty()) {
                    if (onDBLoadSuccessListener != null) {
                        onDBLoadSuccessListener.onSuccess();
                    }
                    return;
                }
                // The next page is requested before this one is written, so the writes for
                // successive pages may run on separate threads at the same time.
                if (productModels.size() >= pageSize) {
                    downloadSelfGoods(pageIndex + 1, activity, null);
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Appends without clearing and refreshes min_modified after each page.
                            // If the save throws, it retries the same save once and then stops
                            // quietly. No listener callback is made either way.
                            DbHelper.getDb().save(productModels);
                            String date = DateUtil.getNowTime("yyyy-MM-dd HH:mm:ss");
                            activity.mSp.addJustSetting("min_modified", date);

                        } catch (DbException e) {
                            try {
                                DbHelper.getDb().save(productModels);
                            } catch (DbException dbException) {
                                dbException.printStackTrace();
                            }
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                JhtDialog.showError(activity, msg);
                if (onDBLoadSuccessListener != null) {
                    onDBLoadSuccessListener.onFailed();
                }
            }
        });
    }

    /**
     * Pages a LIKE search over name or i_id. pageIndex is 1-based: pageIndex 3 with pageSize 20
     * skips 40 rows and returns rows 41 to 60. The pageSize parameter hides the field of the same
     * name. Returns null, not an empty list, when the query throws. Through string concatenation,
     * a null name is matched as the text null.
     */
    public List<ProductModel> getGoods(String name, int pageIndex, int pageSize) {
        List<ProductModel> productModels = null;
        try {
            productModels = DbHelper.getDb().selector(ProductModel.class).where("name", "like", "%" + name + "%").or("i_id", "like", "%" + name + "%").limit(pageSize).offset((pageIndex - 1) * pageSize).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return productModels;
    }


    /**
     * Callback for the page-1 download; the database outcomes of page 1 are delivered on the UI
     * thread through runOnUiThread.
     */
    public interface OnDBLoadSuccessListener {
        public void onSuccess();

        public void onFailed();
    }
}
