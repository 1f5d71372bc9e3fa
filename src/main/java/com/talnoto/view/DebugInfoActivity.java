/*
 * Shows captured network events while the floating window is hidden. onCreate hides the window
 * through FloatActionController, and onDestroy shows it again, so the window stays hidden for
 * exactly this activity's lifetime.
 */
package com.talnoto.view;

import android.os.Bundle;

import java.util.ArrayList;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnoto.DebugInfoAdapter;
import com.talnoto.FloatActionController;
import com.talnoto.FloatWindowManager;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.style.R;

public class DebugInfoActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    private DebugInfoAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_httppack_layout);
        FloatActionController.getInstance().hide();
        initView();
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new DebugInfoAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        // The list is a snapshot copy of the shared list, so events recorded while this screen is
        // open do not appear until it is opened again.
        mAdapter.setNewData(new ArrayList<>(FloatWindowManager.mDataList));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FloatActionController.getInstance().show();
    }
}
