/*
 * Loads the current user's stored messages from the local database, sorted by time, and shows only
 * the first of them on the home view. requestHomeData is the single entry point. An empty result
 * leaves the view unchanged, and a database error is only logged.
 */
package com.tortarel.juhuotong.ui.home.presenter;

import com.tortarel.JustErp.lib.logic.model.Msg;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.DbHelper;
import com.tortarel.JustErp.lib.utils.DebugLog;
import com.tortarel.common_base.basemvp.baseabstract.BasePresenter;
import com.tortarel.juhuotong.ui.home.contract.HomeContract;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

public class HomePresenter extends BasePresenter<HomeContract.IHomeView> implements HomeContract.IHomePresenter {

    @Override
    public void requestHomeData() {
        loadMessageData();
    }

    private void loadMessageData() {
        List<Msg> list;

        try {
            list = DbHelper.getDb().selector(Msg.class)
                    .where("uid", "=", JustSP.getInstance().getUserID()).orderBy("time", true).findAll();
            // A null result is handled like an empty one, so the size check below is safe.
            if (list == null) {
                list = new ArrayList<>();
            }
            if (list.size() > 0) {
                if(isViewLifeRecycleAlive()){
                    getView().refrshMsgView(list.get(0));
                }
            }
        } catch (DbException e) {
            DebugLog.i(e.toString());
        }
    }


}
