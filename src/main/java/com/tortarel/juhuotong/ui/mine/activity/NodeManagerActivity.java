/*
 * Lets the user view, reorder, add and edit purchase nodes, kept in mNameList and shown in a
 * drag-sortable list. onCreate builds the views and starts requestGroupList, whose reply replaces
 * mNameList and calls refreshViewData to switch between the empty and list layouts. A long press
 * starts a drag, and onMove reorders mNameList in step with the adapter. The add and modify
 * dialogs send their text through postNodeGroup, which reloads the list on success. Leaving by the
 * back button or back key posts the current order as comma-joined names and closes at once.
 */
package com.tortarel.juhuotong.ui.mine.activity;

import android.app.Service;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.CustomInputDialog;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.common_base.listener.OnMultiClickListener;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.address.Lists;
import com.tortarel.juhuotong.model.NodeGroupModel;
import com.tortarel.juhuotong.ui.mine.adapter.DragRecycleAdapter;
import com.tortarel.juhuotong.widget.dragrecyclerview.DividerItemDecoration;
import com.tortarel.juhuotong.widget.dragrecyclerview.OnRecyclerItemClickListener;
import com.tortarel.juhuotong.widget.dragrecyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 节点管理
 *
 */
public class NodeManagerActivity extends BaseActivity {

    /**
     * Drives drag-to-reorder; it is created in initRecycleView and used by the long-click listener
     * to start a drag.
     */
    private ItemTouchHelper mItemTouchHelper;
    private SwipeRecyclerView mRecyclerView;    //列表
    private DragRecycleAdapter myRecycleAdapter;
    private List<NodeGroupModel> mNameList;
    private View backBtn;
    /**
     * True when the loaded list is empty. It selects the empty layout with the add actions, while
     * false selects the list layout with the modify action.
     */
    private boolean isAdd = true;
    private TextView mGroupCountView;
    private TextView mNewAddView;
    private TextView mGroupAddMenu;
    private TextView mGroupModifyMenu;
    private View mainView;
    private View mEmptyView;

    private boolean isEditStatus = false;

    /**
     * Starts empty, so back() before the first reply posts nothing.
     */
    public NodeManagerActivity() {
        mNameList = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        barColor = "#ffffff";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_manager_layout);
        initView();
        initListener();
        requestGroupList();
    }

    /**
     * Must run after setContentView, since every view lookup depends on the inflated layout.
     */
    void initView() {
        initTitleLayout("节点管理");
        backBtn = findViewById(R.id.top_back_btn);
        // onMultiClickListener is a field initialized when the activity is constructed, so it is
        // already set when onCreate reaches this line.
        backBtn.setOnClickListener(onMultiClickListener);
        mNewAddView = findViewById(R.id.new_group);
        mGroupAddMenu = findViewById(R.id.add_menu);
        mGroupModifyMenu = findViewById(R.id.modify_menu);
        mGroupCountView = findViewById(R.id.group_count_view);
        mainView = findViewById(R.id.main_layout);
        mEmptyView = findViewById(R.id.ll_noinfo);
        initRecycleView();
    }

    void initListener() {
        mNewAddView.setOnClickListener(onMultiClickListener);
        mGroupAddMenu.setOnClickListener(onMultiClickListener);
        mGroupModifyMenu.setOnClickListener(onMultiClickListener);
    }

    /**
     * 初始化可拖拽排序的列表
     */
    private void initRecycleView() {
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1, 0));
        mRecyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(mRecyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {
                // The position is read but not used; only the drag start and the vibration take
                // effect.
                int position = vh.getLayoutPosition();
                if (position != 0) {
                    position = vh.getLayoutPosition();
                }
                // This call is the only way a drag begins, because isLongPressDragEnabled returns
                // false.
                mItemTouchHelper.startDrag(vh);
                //获取系统震动服务
                Vibrator vib = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
                // Gives a 70 ms buzz as feedback that the row is now being dragged.
                vib.vibrate(70);
            }
        });
        // This replaces the layout manager set above, so the list cannot scroll vertically by
        // itself.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }   // 禁止纵向滚动
        });
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setFocusable(false);


        //创建helper
        ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
            @Override
            public boolean isLongPressDragEnabled() {//是否可拖拽
                // Disabled so the helper's own long-press detection does not compete with
                // onItemLongClick, which starts the drag by hand.
                return false;
            }

            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {

                //网格布局支持上、下、左、右拖拽
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END, 0);
                } else {//列表布局,支持上下拖拽
                    // The list uses a LinearLayoutManager, so this branch applies and rows move
                    // only up or down, with no swipe directions.
                    return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
                }
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {

                // Both positions are read before the move, so mNameList and the adapter are
                // shifted by the same from/to pair. Returning true tells the helper that the move
                // was applied.
                int from = viewHolder.getAdapterPosition();
                int to = target.getAdapterPosition();
                reSortListAadpter(from, to);
                myRecycleAdapter.notifyItemMoved(from, to);
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            }


            @Override
            public void onSelectedChanged(@Nullable RecyclerView.ViewHolder
                                                  viewHolder, int actionState) {
                //拖动状态改变时回调  actionState 为选中的状态状态

                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    // Runs only when a drag starts. The null holder of the idle state never
                    // reaches this code because of the check above.
                    viewHolder.itemView.setBackgroundColor(0);

                    View  pre = viewHolder.itemView.findViewById(R.id.gradient_bg_view2);
                    // Shows the row's gradient overlay while it is being dragged. clearView hides
                    // it again.
                    pre.setVisibility(View.VISIBLE);
                }

                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                //拖动结束，数据已经在 onMove 方法中移动过来
                viewHolder.itemView.setBackgroundColor(Color.WHITE);

                View  pre = viewHolder.itemView.findViewById(R.id.gradient_bg_view2);
                pre.setVisibility(View.GONE);
            }
        };

        //创建ItemTouchHelper
        mItemTouchHelper = new ItemTouchHelper(callback);
        //其实也是继承了ItemDecoration
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);

        mRecyclerView.setRightClickListener(new SwipeRecyclerView.OnRightClickListener() {
            @Override
            public void onRightClick(int position, String id) {

            }
        });

    }

    /**
     * Moves the item at from to to by swapping neighbours one step at a time, so the items in
     * between shift by one. For example, [A,B,C,D] with from 1 and to 3 becomes [A,C,B,D], then
     * [A,C,D,B].
     */
    private void reSortListAadpter(int from, int to) {
        if (Lists.notEmpty(mNameList)) {
            if (from < to) {
                while (from < to) {
                    Collections.swap(mNameList, from, from + 1);
                    from++;
                }
            } else {
                while (from > to) {
                    Collections.swap(mNameList, from, from - 1);
                    from--;
                }
            }
        }

    }

    /**
     * Chooses the layout from isAdd. True shows the empty view, the add menu and the new-group
     * button. False shows the main layout and the modify menu.
     */
    private void refreshViewData() {
        mainView.setVisibility(isAdd ? View.GONE : View.VISIBLE);
        mEmptyView.setVisibility(isAdd ? View.VISIBLE : View.GONE);
        mGroupModifyMenu.setVisibility(isAdd ? View.GONE : View.VISIBLE);
        mGroupAddMenu.setVisibility(isAdd ? View.VISIBLE : View.GONE);
        mNewAddView.setVisibility(isAdd ? View.VISIBLE : View.GONE);
        showNodeList();

    }

    /**
     * Builds a new adapter over mNameList each time the list is reloaded. When there are no nodes
     * it only hides the list.
     */
    private void showNodeList() {
        if (Lists.notEmpty(mNameList)) {
            myRecycleAdapter = new DragRecycleAdapter(mNameList, this);
            if (mRecyclerView != null) {
                mRecyclerView.setVisibility(View.VISIBLE);
                mRecyclerView.setAdapter(myRecycleAdapter);
                myRecycleAdapter.notifyDataSetChanged();
            }


        } else {
            mRecyclerView.setVisibility(View.GONE);
        }
    }


    /**
     * Saves the current order as comma-joined names with isFinish true when there are nodes, then
     * closes without waiting. With isFinish true the callback skips the reload and the error dialog.
     */
    private void back() {
        if (Lists.notEmpty(mNameList)) {
            postNodeGroup(getNodeNameArray(), true);
        }
        finish();
        overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
    }

    /**
     * Produces the string that back() saves, such as "A,B,C" for three nodes in their current
     * order.
     */
    private String getNodeNameArray() {
        return listToString2(mNameList, ",");

    }

    private void showAddGroupDialog() {
        // The input is limited to 1000 characters. Confirming sends the text as a new node value
        // through getNodeContent.
        new CustomInputDialog(this)
                .setEditCoustomLength(1000)
                .setTitle("添加节点")
                .setOnSureClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getNodeContent(v);
                    }
                })
                .show();
    }

    /**
     * Opens only when nodes exist. The field is prefilled with all names joined by commas, and the
     * edited text is posted as one string.
     */
    private void modifyGroup() {
        if (Lists.notEmpty(mNameList)) {
            new CustomInputDialog(this)
                    .setEditCoustomLength(1000)
                    .setTitle("修改节点")
                    .setText(listToString())
                    .setOnSureClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getNodeContent(v);
                        }
                    })
                    .show();
        }
    }

    /**
     * One listener serves four views and tells them apart by view id. The add menu and new-group
     * button both open the add dialog.
     */
    private OnMultiClickListener onMultiClickListener = new OnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            switch (v.getId()) {
                case R.id.top_back_btn:
                    back();
                    break;
                case R.id.new_group:
                case R.id.add_menu:
                    showAddGroupDialog();
                    break;
                case R.id.modify_menu:
                    modifyGroup();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reads the input from the EditText stored in the clicked view's tag. A missing field or text
     * is posted as "", which still shows the loading dialog and reloads.
     */
    private void getNodeContent(View v) {
        if (v != null) {
            EditText editText = (EditText) v.getTag();
            String content = "";
            if (editText != null && editText.getText() != null) {
                content = editText.getText().toString();
            }
            postNodeGroup(content, false);
        }
    }

    /**
     * Joins node names with commas and no trailing comma. An empty list gives "" because the loop
     * never runs.
     */
    public String listToString() {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < mNameList.size(); i++) {
            if (i < mNameList.size() - 1) {
                stringBuilder.append(mNameList.get(i).node_name + ",");
            } else {
                stringBuilder.append(mNameList.get(i).node_name);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * 保存节点信息
     */
    private void postNodeGroup(String param, boolean isFinish) {
        // The loading dialog is shown only when isFinish is false, and is stopped by the reload
        // on success, or here on failure.
        if (!isFinish) {
            DialogJst.startLoading(this);
        }
        // The whole node text goes to the server as the only parameter of SetPurchaseNode.
        List<Object> params = new ArrayList<>();
        params.add(param);

        NetHelper.getInstance().post("/jht/webapi/user.aspx#isAllowReturnValue=true", "SetPurchaseNode"
                , params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(String result, String msg) {
                        if (!isFinish) {
                            // Reloading with requestGroupList refreshes the count and the list,
                            // and it also stops the loading dialog started above.
                            requestGroupList();
                        }

                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        if (!isFinish) {
                            DialogJst.stopLoading();
                            JhtDialog.showError(NodeManagerActivity.this, msg);
                        }

                    }
                });
    }


    /**
     * 获取节点信息
     */
    private void requestGroupList() {
        // Takes no parameters. The reply is parsed as a list of NodeGroupModel.
        DialogJst.startLoading(this);
        List<Object> params = new ArrayList<>();
        NetHelper.getInstance().post("/jht/webapi/user.aspx#isAllowReturnValue=true", "GetPurchaseNode"
                , params, new RequestCallBack<List<NodeGroupModel>>() {

                    @Override
                    public void onSuccess(List<NodeGroupModel> result, String msg) {
                        DialogJst.stopLoading();
                        // Replaces the whole list, so any unsaved drag order is dropped from
                        // mNameList.
                        mNameList = result;
                        if (Lists.notEmpty(mNameList)) {
                            // This branch runs only when the list has items, so isAdd is set to
                            // false here.
                            isAdd = !Lists.notEmpty(mNameList);
                            // For example, three nodes show "(共3个节点)".
                            mGroupCountView.setText("(共" + mNameList.size() + "个节点)");
                        } else {
                            isAdd = true;
                            mGroupCountView.setText("(共0个节点)");

                        }
                        refreshViewData();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        DialogJst.stopLoading();
                        JhtDialog.showError(NodeManagerActivity.this, msg);
                    }
                });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key saves and finishes through back(), and the event is still passed on to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns "" for an empty list. Otherwise it puts the separator only between names, so
     * ["A","B"] with "," gives "A,B".
     */
    public static String listToString2(List<NodeGroupModel> list, String separator) {
        if (!Lists.notEmpty(list)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i).node_name);
            if (i < list.size() - 1) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }
}
