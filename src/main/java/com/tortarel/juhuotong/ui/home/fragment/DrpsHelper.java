/*
 * Keeps the distributor list in memory, mirrored in a map keyed by id. It loads that list page by
 * page from the local database and merges updates fetched from the server. init reads the stored
 * rows on a background thread through getDrpModels and getAllDrpModels, which move the shared
 * PageModel forward and fill mDrpsMap as they go. getDrpList posts a CustomerList request filtered
 * by the saved drp_begin_date: an empty date replaces everything, otherwise returned rows swap out
 * same-id entries or are appended, and the batch is then written to the database and the date
 * moved on. getKeySearchList and getFlagList derive a keyword-filtered list and the sorted letter
 * index.
 */
package com.tortarel.juhuotong.ui.home.fragment;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.style.view.LetterIndexView;
import com.tortarel.JustErp.lib.utils.DbHelper;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.juhuotong.model.DrpModel;
import com.tortarel.juhuotong.model.OnCommitListener;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.home.model.PageModel;
import com.tortarel.juhuotong.ui.setting.model.bean.CustomerModel;
import com.tortarel.juhuotong.ui.setting.model.bean.DistributorModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.ex.DbException;

public class DrpsHelper {
    /**
     * Maps a distributor id to the object held in mDrpList, so a server update can find the stale
     * entry to swap out. It is null until init runs, and getDrpModels and getDrpList skip their
     * map work while it is null.
     */
    public Map<String, DistributorModel> mDrpsMap;
    /**
     * 经销商列表
     */
    public List<DistributorModel> mDrpList;
    /**
     * Paging cursor shared by every getDrpModels call; each successful read moves pageIndex on by
     * one, so init replaces it before reading again.
     */
    public PageModel mPageModel;
    /**
     * 是否显示所有的状态的列表
     */
    public boolean showAllStatus;

    public DrpsHelper() {
        // With true, every stored distributor is read and indexed; with false, getDrpModels
        // selects only rows whose status contains Confirmed and whose enabled contains true.
        showAllStatus = true;
    }

    /**
     * Starts with a fresh map and paging state, then reads on a background thread. The listener is
     * called on that thread. It gets "firstPage" after page one, and also "loadOver" only when
     * page one was full and the remaining pages were read. The reading holds this helper's lock,
     * so a server reply merged in getDrpList waits for it to end.
     */
    public void init(final OnCommitListener onCommitListener) {
        // A fresh map and cursor are made on the calling thread before the worker starts, so the
        // read begins at the first page and fills an empty map.
        mDrpsMap = new HashMap<>();
        mPageModel = new PageModel();
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (DrpsHelper.this) {
                    mDrpList = getDrpModels(mPageModel);
                    if (mDrpList != null) {
                        int loadedSize = mDrpList.size();
                        if (onCommitListener != null) {
                            onCommitListener.onCommit(null, "firstPage");
                        }
                        // A first page shorter than pageSize means every row is already read, so
                        // the remaining-page loop and loadOver are skipped. With pageSize 20, a
                        // page of 20 rows goes on to page two, while a page of 7 rows ends here.
                        if (mDrpList != null && loadedSize == mPageModel.pageSize) {
                            // getAllDrpModels appends later pages onto this same list object and
                            // returns it, so a list reference taken after firstPage keeps growing.
                            mDrpList = getAllDrpModels(mDrpList, mPageModel);
                            if (onCommitListener != null) {
                                onCommitListener.onCommit(null, "loadOver");
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Fetches distributors from the server and merges them into mDrpList and mDrpsMap. On success
     * the callback gets the raw returned list; on failure it gets the code and message. Memory and
     * the database stay untouched when the reply's partner_a list is null.
     */
    public void getDrpList(final RequestCallBack requestCallBack) {
        // On the first run the saved drp_begin_date is cleared once and a flag is set, so that
        // first request takes the full-replacement path below.
        boolean hasAddCategory = JustSP.getInstance().getJustSettingBoolean("hasAddCategory", false);
        if (!hasAddCategory) {
            JustSP.getInstance().addJustSetting("drp_begin_date", "");
            JustSP.getInstance().addJustSettingBoolean("hasAddCategory", true);
        }

        List<Object> params = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        // Asks for partner_a records modified since drp_begin_date, with any status; the same
        // empty date also picks full replacement when the reply is merged.
        jsonObject.put("status", "");
        jsonObject.put("time_type", "modified");
        jsonObject.put("begin_date", JustSP.getInstance().getJustSetting("drp_begin_date"));
        jsonObject.put("type", "partner_a");
        jsonObject.put("has_last_order_date", "true");
        jsonObject.put("has_full_list", "true");
        params.add(jsonObject.toJSONString());

        // Taken before the request is sent and saved as the next drp_begin_date only after the
        // database write, so the next incremental request starts from when this one began.
        final String date = DateUtil.getNowTime(DateUtil.YMDHMS);
        NetHelper.post("/jht/webapi/user.aspx", "CustomerList", params, new RequestCallBack<CustomerModel>() {
            @Override
            public void onSuccess(final CustomerModel customerModel, String message) {
                List<DistributorModel> list = customerModel.partner_a;

                DistributorModel sanke = null;
                // When the reply carries a guest_co_id, a synthetic guest distributor with that id
                // is built and later put first in the list. BillingDataManager gets its own guest
                // model only if it has none yet.
                if (!StringUtil.isEmpty(customerModel.guest_co_id)) {
                    sanke = new DistributorModel();
                    sanke.id = customerModel.guest_co_id;
                    sanke.name = "散客";
                    sanke.flag = "散客";
                    sanke.py = "sanke";
                    sanke.mnemonic = "SK";
                    sanke.status = "Confirmed";

                    if (BillingDataManager.getInstance().getSankeModel() == null) {
                        BillingDataManager.getInstance().setSankeModel(new DrpModel(customerModel.guest_co_id, "散客", "散客", "", "sanke", "sk"));
                    }
                }
                if(list != null){
                    if (sanke != null) {
                        list.add(0, sanke);
                    }
                    // Waits while init's reading thread, which holds the same lock, is still paging.
                    synchronized (DrpsHelper.this) {
                        // 时间戳为空的话说明是第一次获取数据，直接赋值
                        if (StringUtil.isEmpty(JustSP.getInstance().getJustSetting("drp_begin_date"))) {
                            // A full sync replaces the list instance and rebuilds the map from it,
                            // so distributors missing from the reply drop out of memory.
                            mDrpList = list;
                            if (mDrpsMap != null) {
                                mDrpsMap.clear();
                                for (DistributorModel d : list) {
                                    mDrpsMap.put(d.id, d);
                                }
                            }
                        } else {
                            // 时间戳不为空，说明下拉获取，需要替换或者新增
                            if (mDrpsMap != null) {
                                for (DistributorModel d : list) {
                                    // A non-empty calculate_ar overrides ar on the incoming record
                                    // before it is stored.
                                    if (!StringUtil.isEmpty(d.calculate_ar)) {
                                        d.ar = d.calculate_ar;
                                    }
                                    // A known id swaps the old object for the new one at the same
                                    // position, and a new id goes to the end. For example, with id
                                    // 1 at position 3, an update for id 1 leaves the new object at
                                    // position 3. The map then points at the new object so later
                                    // updates find it.
                                    if(mDrpsMap.containsKey(d.id)){
                                        Collections.replaceAll(mDrpList, mDrpsMap.get(d.id), d);
                                    }else{
                                        mDrpList.add(d);
                                    }
                                    mDrpsMap.put(d.id, d);
                                }
                            }

                        }
                    }

                    if(requestCallBack != null){
                        // Runs after the in-memory merge and before the database save begins.
                        requestCallBack.onSuccess(list, message);
                    }

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // On a full sync the table is dropped first, so distributors
                                // absent from the new list do not linger. If saving fails on a
                                // full sync, the fallback rebuilds the table from this batch alone.
                                if (StringUtil.isEmpty(JustSP.getInstance().getJustSetting("drp_begin_date"))) {
                                    DbHelper.getDb().dropTable(DistributorModel.class);
                                }
                                DbHelper.getDb().saveOrUpdate(list);
                            } catch (DbException e) {
                                if (StringUtil.isEmpty(JustSP.getInstance().getJustSetting("drp_begin_date"))) {
                                    try {
                                        DbHelper.getDb().dropTable(DistributorModel.class);
                                        DbHelper.getDb().save(list);
                                    } catch (DbException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                                e.printStackTrace();
                            }
                            // The begin date moves on only while has_bind_drps is false, and it
                            // moves on even when the save above threw.
                            if (!JustSP.getInstance().getJustSettingBoolean("has_bind_drps", false)) {
                                JustSP.getInstance().addJustSetting("drp_begin_date", date);
                            }
                        }
                    }).start();
                }

            }

            @Override
            public void onFailure(int code, String message) {
                // Failures are only passed on; the in-memory list and the saved date stay
                // unchanged.
                if(requestCallBack != null){
                    requestCallBack.onFailure(code, message);
                }
            }
        });
    }

    /**
     * Reads one page of stored distributors at the cursor, then advances the cursor and adds the
     * rows to mDrpsMap. On a database error it prints the error and returns an empty list, and the
     * cursor stays where it was.
     */
    public List<DistributorModel> getDrpModels(final PageModel pageModel) {
        // Page one means a new pass, so the map is cleared to drop ids left from an earlier read.
        if(pageModel.pageIndex == 1){
            // 清空
            if(mDrpsMap != null){
                mDrpsMap.clear();
            }
        }
        List<DistributorModel> list = new ArrayList<>();
        try {
            if(showAllStatus){
                // Offset is (pageIndex - 1) * pageSize: page 3 with pageSize 20 skips 40 rows and
                // reads rows 41 to 60.
                list = DbHelper.getDb().selector(DistributorModel.class)
                        .limit(pageModel.pageSize)
                        .offset((pageModel.pageIndex - 1) * pageModel.pageSize)
                        .findAll();
            }else{
                // Both filters use like with wildcards, so any status text containing Confirmed
                // and any enabled text containing true pass.
                list = DbHelper.getDb().selector(DistributorModel.class)
                        .where("status", "like", "%Confirmed%")
                        .and("enabled", "like", "%true%")
                        .limit(pageModel.pageSize)
                        .offset((pageModel.pageIndex - 1) * pageModel.pageSize)
                        .findAll();
            }
            // findAll gives null while the table does not exist yet (a shop with no buyers saved).
            if (list == null) {
                list = new ArrayList<>();
            }

            // Advanced only after a successful read, so a caller looping on this method gets the
            // following page next time.
            pageModel.pageIndex = pageModel.pageIndex + 1;

            if(mDrpsMap != null){  //数据保存到map里
                if(list != null){
                    for (DistributorModel d : list) {
                        mDrpsMap.put(d.id, d);
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Appends pages from getDrpModels to allList until one comes back shorter than pageSize,
     * starting at whatever page the shared PageModel points to. An exact multiple costs one extra
     * read: 40 rows at pageSize 20, after page one, reads page two and an empty page three. A
     * database error also ends the loop, since it yields an empty page.
     */
    public List<DistributorModel> getAllDrpModels(List<DistributorModel> allList, PageModel pageModel) {
        if(allList == null){
            allList = new ArrayList<>();
        }

        boolean isLastPage = false;
        while (!isLastPage) {
            List<DistributorModel> list = getDrpModels(pageModel);
            if (list != null) {
                allList.addAll(list);
            }
            if (list == null || list.size() < pageModel.pageSize) {
                isLastPage = true;
                // pageIndex was already advanced, so pageIndex - 1 is the page just read.
                System.out.println("===================================加载了第" + (pageModel.pageIndex - 1) + "页，数量：" + (list == null ? 0 : list.size()) + "条===================================");
            }
        }
        return allList;
    }

    /**
     * A null list gives an empty result. An empty key returns the same list instance, not a copy.
     */
    public ArrayList<DistributorModel> getKeySearchList(String key, ArrayList<DistributorModel> list) {
        ArrayList<DistributorModel> keyList = new ArrayList<>();
        if (list != null) {

            ArrayList<DistributorModel> allList = new ArrayList<>();
            allList.addAll(list);

            if (StringUtil.isEmpty(key)) {
                return list;
            }
            // Matches keep the input order. A model matches when its name, co_name, py or mnemonic
            // contains the key, ignoring case; key "sk" matches the guest entry through its
            // mnemonic SK.
            for (DistributorModel model : allList) {
                if (contains(model.name, key)
                        || contains(model.co_name, key)
                        || contains(model.py, key)
                        || contains(model.mnemonic, key)) {
                    keyList.add(model);
                }
            }
        }

        return keyList;
    }

    /**
     * @param sourceStr 源字符串
     * @param targetStr 目标字符串
     * @return 源字符串和目标字符串都转小写后，源字符串是否包含目标字符串
     */
    public boolean contains(String sourceStr, String targetStr) {
        // A null on either side counts as no match rather than an error.
        if (sourceStr == null) {
            return false;
        }
        if (targetStr == null) {
            return false;
        }

        // Both strings are lowercased, so the match ignores case.
        sourceStr = sourceStr.toLowerCase();
        targetStr = targetStr.toLowerCase();

        return sourceStr.contains(targetStr);
    }


    /**
     * Builds the letter index from the distinct upper-cased flags of the shown distributors, plus
     * one empty entry if any shown distributor has no flag. The guest entry's flag is never added.
     * The sorted result is returned at once, and is pushed to mLetterIndexView on the UI thread
     * when both activity and view are given.
     */
    public ArrayList<String> getFlagList(List<DistributorModel> list, BaseActivity activity, final LetterIndexView mLetterIndexView) {
        ArrayList<String> flaglist = new ArrayList<>();

        List<DistributorModel> allList = new ArrayList<>();
        allList.addAll(list);

        for (DistributorModel d : allList) {
            boolean isShow = true;
            //如果不显示停用或者未确定的状，且当前数据是未确定，未启用状态的，则不显示在右侧索引中
            if (!showAllStatus && (!d.status.equalsIgnoreCase("Confirmed") || d.enabled.equalsIgnoreCase("false"))) {
                isShow = false;
            }
            if (StringUtil.isEmpty(d.flag) && !flaglist.contains("") && isShow) {
                flaglist.add("");
            }
            if (!StringUtil.isEmpty(d.flag) && !flaglist.contains(d.flag.toUpperCase())
                    && !d.flag.equals("散客") && isShow) {
                flaglist.add(d.flag.toUpperCase());
            }
        }
        // compareTo orders by character code, so flags "b", "A", "b" and an empty flag give "",
        // "A", "B".
        Collections.sort(flaglist, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
        });

        // Copied into a final array so the UI-thread task uses this snapshot.
        final String[] letters = new String[flaglist.size()];
        for (int i = 0; i < flaglist.size(); i++) {
            letters[i] = flaglist.get(i);
        }

        // Posting through runOnUiThread lets this method be called from a worker thread, such as
        // the one init uses.
        if (activity != null && mLetterIndexView != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLetterIndexView.setVisibility(View.VISIBLE);
                    mLetterIndexView.setLetters(letters);
                }
            });
        }

        return flaglist;
    }
}
