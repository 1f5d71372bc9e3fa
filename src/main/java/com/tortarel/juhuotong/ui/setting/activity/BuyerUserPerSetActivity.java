/*
 * Lets the user switch purchaser-side menu permissions on or off for a role, or for one user
 * within that role, and then saves the result. Start-up reads the role key and calls
 * LoadScRoleMenu. When a user id other than "0" is present, the role menus are then overlaid with
 * that user's open and close lists from LoadUserMenu. Only menus whose name contains "@采购商" reach
 * the adapter, whose switches write straight into each MenuModel's has flag. Saving reads those
 * flags: the role path sends the ids of the enabled shown menus, while the user path sends every
 * loaded menu split into open and close arrays.
 */
package com.tortarel.juhuotong.ui.setting.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.model.erp.MenuModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.model.ChildItem;
import com.tortarel.juhuotong.model.GroupItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BuyerUserPerSetActivity extends BaseActivity {
    private RecyclerView mRecycleView;
    PermissionAllocationAdapter mAdapter;
    /**
     * Role key from the intent, 0 when absent; it is sent to LoadScRoleMenu and becomes the JSON
     * key when role menus are saved.
     */
    private int key = 0;
    private List<String> roles = new ArrayList<>();
    /**
     * Menu ids, as strings, that the user has explicitly enabled or disabled; filled by
     * LoadUserMenu, and they stay empty lists if the response lacks that key.
     */
    private List<String> open = new ArrayList<>();
    private List<String> close = new ArrayList<>();
    /**
     * Display order for top-level menus: the comparators sort by a name's index in this list, so a
     * name that is not listed gets -1 and sorts ahead of every listed one.
     */
    private ArrayList<String> sortArray=new ArrayList<>();
    /**
     * Every role menu after the user overrides are applied; saveUserMenu reads this list, so it
     * stays empty until LoadUserMenu succeeds, and a save before then posts empty open and close
     * arrays.
     */
    private ArrayList<MenuModel> allMenuModels=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyer_user_per_set);
        init();
    }

    private void init() {
        initTitleLayout(getIntent().getStringExtra("title"));
        key = getIntent().getIntExtra("key", 0);
        if (getIntent().hasExtra("roles")) {
            roles = JSONArray.parseArray(getIntent().getStringExtra("roles"), String.class);
        }
        getRoleMenu();
        mRecycleView = findViewById(R.id.recyclerView);
        mRecycleView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new PermissionAllocationAdapter(this);
        mAdapter.bindToRecyclerView(mRecycleView);
        mAdapter.setEmptyView(R.layout.layout_empty);
        TextView saveTv = findViewById(R.id.right_title_text_view);
        saveTv.setText("保存");
        saveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing u_id or the id "0" means role editing, so only enabled ids are posted;
                // any other id saves per-user open and close lists. getRoleMenu uses the same test
                // to decide which data gets loaded.
                if (!getIntent().hasExtra("u_id")||getIntent().getStringExtra("u_id").equals("0")){
                    saveRoleMenu(getMenuIds());
                }else {
                    saveUserMenu();
                }
            }
        });
        sortArray.add("@选款");
        sortArray.add("@开单");
        sortArray.add("@采购单");
        sortArray.add("@缺货清单");
    }

    private void getRoleMenu() {
        List<Object> param = new ArrayList<>();
        param.add(key);
        NetHelper.post("/jht/webapi/user.aspx#isAllowReturnValue=true", "LoadScRoleMenu", param, new RequestCallBack<ArrayList<MenuModel>>() {
            @Override
            public void onSuccess(ArrayList<MenuModel> response, String message) {
                // A real user id loads the user overrides before the list is filled. Without one
                // the role menus are listed directly.
                if (getIntent().hasExtra("u_id")&&!getIntent().getStringExtra("u_id").equals("0")) {
                    getUserMenu(response, getIntent().getStringExtra("u_id"));
                } else {
                    ArrayList<MenuModel> listArray = new ArrayList<>();
                    for (MenuModel item : response) {
                        // Keeps only purchaser menus in server order; unlike the user path, this
                        // list is not sorted.
                        if (item.name.contains("@采购商")) {
                            listArray.add(item);
                        }
                    }
                    mAdapter.setNewData(listArray);
                }

            }

            @Override
            public void onFailure(int status, String message) {
                JhtDialog.showError(BuyerUserPerSetActivity.this, message);
            }
        });
    }

    private List<MultiItemEntity> getData(ArrayList<MenuModel> response) {
        List<MenuModel> menus = new ArrayList<>();
        List<MenuModel> firstMenus = new ArrayList<>();
        List<MenuModel> secondMenus = new ArrayList<>();

        for (int i = 0; i < response.size(); i++) {
            MenuModel item = response.get(i);
            String[] array = response.get(i).name.split("-");
            if (array != null) {
                if (array.length == 1) {
                    firstMenus.add(item);
                } else if (array.length == 2) {
                    menus.add(item);
                } else if (array.length == 3) {
                    secondMenus.add(item);
                }
            }
        }
        Collections.sort(firstMenus, new Comparator<MenuModel>() {
            @Override
            public int compare(MenuModel o1, MenuModel o2) {
                return sortArray.indexOf(o1.name)-sortArray.indexOf(o2.name);
            }
        });
        for (int i = 0; i < firstMenus.size(); i++) {
            MenuModel first = firstMenus.get(i);
            for (int j = 0; j < menus.size(); j++) {
                MenuModel item = menus.get(j);
                if (item.name.contains(first.name) && item.name.length() > first.name.length()) {
                    if (!first.subMenus.contains(item)) {
                        first.subMenus.add(item);
                    }
                }

                for (int k = 0; k < secondMenus.size(); k++) {
                    MenuModel second = secondMenus.get(k);
                    if (second.name.contains(item.name) && second.name.length() > item.name.length()) {
                        if (!item.subMenus.contains(second)) {
                            item.subMenus.add(second);
                        }
                    }
                }

            }
        }
        List<MultiItemEntity> dataArray = new ArrayList<>();
        for (MenuModel item: firstMenus
        ) {
            GroupItem groupItem = new GroupItem();
            groupItem.setType(0);
            groupItem.setData(item);
            if (item.has) {
                for (MenuModel menu : item.subMenus
                ) {
                    ChildItem childItem = new ChildItem();
                    childItem.setData(menu);
                    childItem.setType(1);
                    groupItem.addSubItem(childItem);

                    for (MenuModel sub : menu.subMenus
                    ) {
                        ChildItem childItem1 = new ChildItem();
                        childItem1.setData(sub);
                        childItem1.setType(2);
                        groupItem.addSubItem(childItem1);
                    }
                }

            }
            dataArray.add(groupItem);
        }

        return dataArray;
    }

    /**
     * Applies the user's overrides to the role menus in place, then shows the purchaser subset
     * sorted by sortArray; a loading dialog covers the request and is closed on both outcomes.
     */
    private void getUserMenu(ArrayList<MenuModel> allMenus, String u_id) {
        List<Object> param = new ArrayList<>();
        param.add(u_id);
        DialogJst.startLoading(this);
        NetHelper.post("/jht/webapi/user.aspx#isAllowReturnValue=true", "LoadUserMenu", param, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response, String message) {
                DialogJst.stopLoading();
                ArrayList<MenuModel> listArray=new ArrayList<>();
                // A missing or null key leaves the previous list in place, so for that side the
                // loop keeps the role settings.
                if (response.containsKey("open") && response.get("open") != null) {
                    open = response.getJSONArray("open").toJavaList(String.class);

                }
                if (response.containsKey("close") && response.get("close") != null) {
                    close = response.getJSONArray("close").toJavaList(String.class);
                }
                for (MenuModel item : allMenus
                     ) {
                    // Ids are compared as strings, e.g. menu_id 12 matches "12". An id in both
                    // lists ends up enabled because open is checked first, and an id in neither
                    // keeps the has value from the role response.
                    if (open.contains(item.menu_id + "")) {
                        item.has = true;
                    } else if (close.contains(item.menu_id + "")) {
                        item.has = false;
                    }
                    if (item.name.contains("@采购商")) {
                        listArray.add(item);
                    }
                }
                // The full list is kept, not just the shown subset, so saving also sends the
                // current state of menus this screen does not display.
                allMenuModels=allMenus;
                // Collections.sort is stable, so menus with the same index, including all unlisted
                // names at -1, keep their server order.
                Collections.sort(listArray, new Comparator<MenuModel>() {
                    @Override
                    public int compare(MenuModel o1, MenuModel o2) {
                       return sortArray.indexOf(o1.name)-sortArray.indexOf(o2.name);
                    }
                });;
                mAdapter.setNewData(listArray);

            }

            @Override
            public void onFailure(int status, String message) {
                DialogJst.stopLoading();
                JhtDialog.showError(BuyerUserPerSetActivity.this, message);
            }
        });
    }

    /**
     * Binds each MenuModel to a row with a name and a switch; the switch edits the model directly,
     * so the adapter's data also serves as the edit state that getMenuIds reads.
     */
    class PermissionAllocationAdapter extends BaseQuickAdapter<MenuModel, PermissionAllocationAdapter.Holder> {
        public PermissionAllocationAdapter(Context context) {
            super(R.layout.item_permission_allocation);
        }

        @Override
        protected void convert(Holder holder, MenuModel item) {
            holder.bindView(item);
        }

        public class Holder extends BaseViewHolder {
            public View view;
            public TextView nameText;
            public ImageView iconImg;
            public SlideSwitch swich;

            public Holder(View itemView) {
                super(itemView);
                view = itemView;
                nameText = itemView.findViewById(R.id.name_text);
                iconImg = itemView.findViewById(R.id.icon_img);
                swich = view.findViewById(R.id.swich);
                // The listener is created once per holder and finds its model through the view
                // tag, so after recycling it acts on whichever item was bound last.
                swich.setSlideSwitchListener(new SlideSwitch.SlideSwitchListener() {
                    @Override
                    public void open(SlideSwitch switchView) {
                        MenuModel item = (MenuModel) switchView.getTag();
                        if (item != null) {
                            item.has = true;
                        }
                    }

                    @Override
                    public void close(SlideSwitch switchView) {
                        MenuModel item = (MenuModel) switchView.getTag();
                        if (item != null) {
                            item.has = false;
                        }
                    }
                });
            }

            public void bindView(MenuModel item) {
                // Strips the prefix for display only, e.g. "@采购商-开单" shows as " 开单"; the model's
                // name is unchanged.
                String name = item.name.replace("@采购商-", " ");

                nameText.setText(name);
                // The tag is set before the state, so the item the listener reads from the tag is
                // already this row's item by the time the state changes.
                swich.setTag(item);
                swich.setState(item.has);

            }
        }
    }

    /**
     * Collects the ids of shown menus whose switch is on and simply omits the rest, e.g. shown ids
     * 3 (on) and 7 (off) give [3].
     */
    private ArrayList<Integer> getMenuIds() {
        List<MenuModel> dataList = mAdapter.getData();
        ArrayList<Integer> menuIds = new ArrayList<>();
        for (MenuModel item : dataList) {

            if (item.has) {
                menuIds.add(item.menu_id);
            }

        }
        return menuIds;
    }

    private void saveRoleMenu(ArrayList<Integer> menuIds) {
        JSONObject post = new JSONObject();
        // The role key becomes the JSON key, e.g. key 5 and ids [3, 9] give {"5":[3,9]}, which is
        // sent as a single string parameter.
        post.put("" + key, menuIds);
        List<Object> params = new ArrayList<>();
        params.add(post.toJSONString());
        DialogJst.startLoading(this);
        JustRequestUtil.post("/app/storefront/user/user.aspx#isAllowReturnValue=true", "SaveRoleMenu", params, new RequestCallBack() {

            @Override
            public void onSuccess(Object response, String message) {
                DialogJst.stopLoading();
                showToast(message);
                // Only this exact success message closes the screen with RESULT_OK; any other
                // message is just toasted, and the screen stays open.
                if (message.equals("保存成功")) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailure(int status, String message) {
                DialogJst.stopLoading();
                JhtDialog.showError(BuyerUserPerSetActivity.this, message);
            }
        });
    }

    /**
     * Puts each menu's id into exactly one of the two arrays, according to its current has flag.
     */
    private void addData(MenuModel item, JSONArray openArray, JSONArray closeArray) {
            if (item.has) {
                openArray.add(item.menu_id);
            } else {
                closeArray.add(item.menu_id);
            }

    }

    private void saveUserMenu() {
        JSONObject post = new JSONObject();
        JSONArray openArray = new JSONArray();
        JSONArray closeArray = new JSONArray();
        for (MenuModel item:allMenuModels
             ) {
            addData(item,openArray,closeArray);
        }
        // The u_id goes out as the raw intent string, alongside the two id arrays.
        post.put("u_id", getIntent().getStringExtra("u_id"));
        post.put("open", openArray);
        post.put("close", closeArray);
        List<Object> params = new ArrayList<>();
        params.add(post.toJSONString());
        DialogJst.startLoading(this);
        JustRequestUtil.post("/app/storefront/user/user.aspx#isAllowReturnValue=true", "SaveUserMenu", params, new RequestCallBack() {

            @Override
            public void onSuccess(Object response, String message) {
                DialogJst.stopLoading();
                showToast(message);
                // Same exact-message check as in saveRoleMenu: the screen closes only on that
                // text.
                if (message.equals("保存成功")) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailure(int status, String message) {
                DialogJst.stopLoading();
                JhtDialog.showError(BuyerUserPerSetActivity.this, message);
            }
        });
    }
}
