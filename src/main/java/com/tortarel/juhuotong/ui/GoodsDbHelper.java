/*
 * Syncs SKUs changed since the last finished download into the local ProductModel table, page by
 * page. The pageModel position and beginData carry state across the chain of requests. The stored
 * goods_begin_date decides whether a sync is full or incremental. Each page is saved on a new
 * thread, which then either requests the next page or finishes. Finishing means calling the
 * callback once on the UI thread and storing the new start date. getGoods searches the stored rows
 * by keyword.
 */
package com.tortarel.juhuotong.ui;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.DbHelper;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.model.sku.ProductModel;
import com.tortarel.juhuotong.ui.home.model.PageModel;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

public class GoodsDbHelper {


    /**
     * pageIndex carries over between the pages of one sync and goes back to 1 when the last page arrives.
     */
    PageModel pageModel = new PageModel();
    /**
     * The time this sync started. It is stored as goods_begin_date after the last page. A failed
     * save clears it, so an empty date is stored and the next sync downloads everything.
     */
    public String beginData = "";

    public void downloadSelfGoods(final AppCompatActivity activity, final RequestCallBack requestCallBack) {

        // Only the first page records the start time. Later pages of the same sync keep it.
        if (pageModel.pageIndex == 1) {
            beginData = DateUtil.getNowTime("yyyy-MM-dd HH:mm:ss");//第一次加载商品，记录一个时间

        }

        // When logged out, the stored date and all product rows are cleared, no request is sent
        // and the callback is never called.
        if (!JustSP.getInstance().isLogin()) {
            //尚未登录
            JustSP.getInstance().addJustSetting("goods_begin_date", "");
            try {
                DbHelper.getDb().delete(ProductModel.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
            return;
        }

        final List<Object> list = new ArrayList<>();
        // An empty date asks for every item. Otherwise only items modified since the last finished
        // sync are returned.
        final String begin_date = JustSP.getInstance().getJustSetting("goods_begin_date");
        final JSONObject object = new JSONObject();
        object.put("time_type", "modified");
        object.put("begin_date", begin_date);
        object.put("page_index", pageModel.pageIndex);
        object.put("page_size", pageModel.pageSize);

        list.add(object.toJSONString());
        JustRequestUtil.post("/jht/webapi/item.aspx", "GetItemSkusNoStock",
                list, new RequestCallBack<List<ProductModel>>() {
                    @Override
                    public void onSuccess(final List<ProductModel> productModels, String response) {

                        // A null result ends the chain quietly. No callback is made and pageIndex
                        // stays where it is.
                        if (productModels == null) {
                            return;
                        }

                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                // Only a full sync's first page clears the table. Incremental
                                // syncs keep existing rows, and saveOrUpdate merges the changes
                                // into them.
                                if (StringUtil.isEmpty(begin_date) && pageModel.pageIndex == 1) {
                                    //第一次从服务器拉取数据,清空数据库
                                    try {
                                        DbHelper.getDb().delete(ProductModel.class);
                                    } catch (DbException e) {
                                        // If clearing fails, the table is dropped with nothing
                                        // saved back.
                                        dropTable(null);
                                        e.printStackTrace();
                                    }
                                }
                                try {
                                    DbHelper.getDb().saveOrUpdate(productModels);
                                } catch (DbException e) {
                                    // On failure the table is dropped and only this page is saved,
                                    // so rows from earlier pages are gone until the next sync, which
                                    // then downloads everything again.
                                    beginData = "";
                                    dropTable(productModels);
                                    e.printStackTrace();
                                }
                                // A short page is the last one. The callback gets null data,
                                // because the rows are already in the database.
                                if (productModels.size() < pageModel.pageSize) {
                                    //数据已经加载完了
                                    if (requestCallBack != null) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                requestCallBack.onSuccess(null, "");
                                            }
                                        });
                                    }
                                    //加载完成，设置最后一次记录的日期
                                    JustSP.getInstance().addJustSetting("goods_begin_date", beginData);
                                    // The count is the full pages before this one plus this page.
                                    // For example, with pageSize 50, a last pageIndex of 3 holding
                                    // 40 rows logs 140.
                                    Log.d("加载商品完成", "加载了 " + (pageModel.pageSize * (pageModel.pageIndex - 1) + productModels.size()) + " 条数据");
                                    // Reset so the next call starts a new sync and records a new
                                    // beginData.
                                    pageModel.pageIndex = 1;
                                }
                                if (productModels.size() == pageModel.pageSize) {
                                    //数据还没有加载完
                                    pageModel.pageIndex++;
                                    // The next request is started from this background thread. It
                                    // uses the incremented pageIndex and the same begin date read
                                    // from storage.
                                    downloadSelfGoods(activity, requestCallBack);
                                }
                            }
                        }).start();


                    }

                    @Override
                    public void onFailure(int error, String msg) {
                        Log.d("onSuccess", "ProductRequestModel--failed--");

                        JhtDialog.showError(activity, msg);
                        // A failed request leaves pageIndex unchanged, so a later call resumes
                        // from that page with the stored date.
                        if (requestCallBack != null) {
                            requestCallBack.onFailure(error, msg);
                        }

                    }
                });

    }

    /**
     * Drops the product table and, when newData is given, saves it back as the only rows.
     * Exceptions are printed, not passed on.
     */
    private void dropTable(List<ProductModel> newData) {
        try {
            DbHelper.getDb().dropTable(ProductModel.class);
            if (newData != null) {
                DbHelper.getDb().saveOrUpdate(newData);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same keyword and paging search as in DBManager. pageIndex counts from 1, the offset is
     * pageSize times (pageIndex - 1), and the result is null if the query throws.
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
}
