/*
 * Edits menu permissions either for a role, given by the int "key" extra, or for one employee,
 * when a "u_id" extra other than "0" is present. getRoleMenu fetches the role's menus. In employee
 * mode, getUserMenu then applies that employee's open and close ids. getData nests the flat
 * dash-separated names into up to three levels, and the result is shown fully expanded through
 * UserPerSetAdapter. The save button reads the MenuModel `has` flags back: saveUserMenu sends each
 * walked model as open or closed, and saveRoleMenu sends the checked ids held by mAdapter. Saving
 * your own permissions also rewrites the menu list cached in JustSP.
 */
package com.tortarel.juhuotong.ui.setting.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.NetHelper;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.style.view.JhtDialog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.constants.StringConstants;
import com.tortarel.juhuotong.model.ChildItem;
import com.tortarel.juhuotong.model.GroupItem;
import com.tortarel.juhuotong.ui.BillingDataManager;
import com.tortarel.juhuotong.ui.setting.adapter.UserPerSetAdapter;
import com.tortarel.juhuotong.util.PermissionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PermissionAllocationActivity extends BaseActivity {
    /**
     * 角色id
     */

    private int key = 0;

    PermissionAllocationAdapter mAdapter;

    /**
     * roles 角色
     * 11是管理员,管理员无"更多>员工管理"
     */
    private List<String> roles = new ArrayList<>();

    /**
     * Set once in init. getUserMenu reads it to lock the employee-management switch when you edit
     * your own account.
     */
    private boolean mIsManagerRole = false;
    /**
     * Menu ids, held as strings, that LoadUserMenu reports as explicitly on or off for the
     * employee. Both lists stay empty when the response has no such key.
     */
    private List<String> open = new ArrayList<>();
    private List<String> close = new ArrayList<>();
    /**
     * Display order for first-level menus. It is filled at the end of init and read by the
     * comparator in getData.
     */
    private final ArrayList<String> sortArray = new ArrayList<>();
    /**
     * Every menu kept by getData's filtering, in level order: level 1, then 2, then 3. These are
     * the same objects shown on screen, so refrshSelfUseRole stores their current `has` flags.
     */
    private final ArrayList<MenuModel> mMenuModels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_allocation);

        init();
    }

    private void init() {
        initTitleLayout(getString(R.string.permission_set));
        // Defaults to 0 when the extra is missing, so role 0 is what gets loaded and what
        // saveRoleMenu writes under.
        key = getIntent().getIntExtra("key", 0);
        /**
         * 判断自己是否是管理员,为管理员添加一个标志位
         */
        if (getIntent().hasExtra("roles")) {
            String rolesString = getIntent().getStringExtra("roles");
            if (!StringUtil.isEmpty(rolesString)) {
                // For example, "3,11" gives ["3", "11"] and marks this as a manager. The list
                // comes from Arrays.asList, so it is fixed-size and cannot be added to later.
                roles = Arrays.asList(rolesString.split(","));
                if (roles.contains("11")) {
                    mIsManagerRole = true;
                }
            }
        }

        // The load starts before the adapters are created, so the callback depends on mAdapter and
        // setAdapter existing by the time it runs.
        getRoleMenu();
        mRecycleView = (RecyclerView) findViewById(R.id.recyclerView);

        mRecycleView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new PermissionAllocationAdapter(this);
        // Only this adapter is bound to the RecyclerView. mAdapter only holds the role-mode data
        // that getMenuIds reads.
        setAdapter = new UserPerSetAdapter(null);
        setAdapter.bindToRecyclerView(mRecycleView);
        TextView view = (TextView) findViewById(R.id.right_title_text_view);
        view.setText("保存");
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A test-login session is stopped here, before any request is built.
                if (mSp.getJustSettingBoolean("isTestLogin", false)) {
                    showToast("体验账号不能操作该功能");
                    return;
                }

                // This uses the same test as getRoleMenu's callback, so loading and saving always
                // take the same branch.
                if (getIntent().hasExtra("u_id")
                        && !getIntent().getStringExtra("u_id").equals("0")) {// 修改员工权限
                    saveUserMenu();
                } else {// 修改角色权限
                    saveRoleMenu(getMenuIds());
                }

            }
        });
        sortArray.add("@选款");
        sortArray.add("@开单");
        sortArray.add("@配单");
        sortArray.add("@单据");
        sortArray.add("@更多");
        sortArray.add("@我是采购商");
    }

    /**
     * Adapter for one flat row per MenuModel: a label plus a switch bound to the model's `has`
     * flag.
     */
    class PermissionAllocationAdapter extends BaseQuickAdapter<MenuModel, PermissionAllocationAdapter.Holder> {

        public PermissionAllocationAdapter(Context context) {
            super(R.layout.item_permission_allocation);

        }

        @Override
        protected void convert(Holder helper, MenuModel item) {
            helper.bindView(item);
        }

        public class Holder extends BaseViewHolder {
            public View view;
            public TextView nameText;
            public ImageView iconImg;
            public SlideSwitch swich;

            public Holder(View view) {
                super(view);
                this.view = view;
                nameText = (TextView) view.findViewById(R.id.name_text);
                iconImg = (ImageView) view.findViewById(R.id.icon_img);
                swich = (SlideSwitch) view.findViewById(R.id.swich);
                // The listener is attached once per holder. It reads the target model from the
                // switch's tag, so a recycled holder updates whichever item is bound now. An
                // untagged switch is ignored.
                swich.setSlideSwitchListener(new SlideSwitch.SlideSwitchListener() {

                    @Override
                    public void open(SlideSwitch swich) {
                        MenuModel menuModel = (MenuModel) swich.getTag();
                        if (menuModel != null) {
                            menuModel.has = true;
                        }
                    }

                    @Override
                    public void close(SlideSwitch swich) {
                        MenuModel menuModel = (MenuModel) swich.getTag();
                        if (menuModel != null) {
                            menuModel.has = false;
                        }
                    }
                });
            }

            public void bindView(MenuModel item) {
                // Every "@" becomes a space, so "@开单" is shown as " 开单".
                final String name = item.name.replace("@", " ");
                // Forbidden items are disabled and dimmed, for example your own
                // employee-management entry when you are a manager.
                swich.setEnabled(!item.isManageRoleForbid);
                PermissionUtil.setAlaph(swich, !item.isManageRoleForbid);
                PermissionUtil.setAlaph(nameText, !item.isManageRoleForbid);
                nameText.setText(name);
                // The tag is set before setState, so any listener callback caused by setState
                // refers to this item and not the holder's previous one.
                swich.setTag(item);
                swich.setState(item.has);

            }
        }

    }

    private RecyclerView mRecycleView;
    /**
     * 员工菜单权限分配adapter
     */
    UserPerSetAdapter setAdapter;

    /**
     * Loads every menu of role `key`. In user mode the progress stays shown until getUserMenu
     * finishes. In role mode the menus go to mAdapter, whose checked ids a save sends back.
     */
    private void getRoleMenu() {

        List<Object> list = new ArrayList<Object>();
        list.add(key);

        showProgress();

        NetHelper.getInstance();
        NetHelper.post("/jht/webapi/user.aspx#isAllowReturnValue=true", "LoadScRoleMenu", list,
                new RequestCallBack<ArrayList<MenuModel>>() {

                    // The u_id check decides whether a second request is needed. Only the role
                    // branch closes the progress here.
                    @Override
                    public void onSuccess(ArrayList<MenuModel> menuModels, String msg) {
                        if (getIntent().hasExtra("u_id")
                                && !getIntent().getStringExtra("u_id").equals("0")) {// 修改员工权限
                            getUserMenu(menuModels, getIntent().getStringExtra("u_id"));
                        } else {//修改角色权限
                            mAdapter.setNewData(menuModels);
                            dismissProgress();
                        }
                    }

                    @Override
                    public void onFailure(int e, String msg) {
                        dismissProgress();
                        JhtDialog.showError(PermissionAllocationActivity.this, msg);
                    }
                });
    }

    /**
     * 关键字是否被屏蔽
     */
    private boolean isBadKey(String key) {
        boolean isBad = false;
        for (String item : StringConstants.LABEL7) {
            isBad = TextUtils.equals(key, item);
            if (isBad) {
                break;
            }
        }
        return isBad;
    }

    /**
     * 过滤子账号的用不到的权限
     */
    private boolean isHiddenForSubAccount(String name) {
        return !BillingDataManager.getInstance().isMainWarehouseAccout() &&
                (
                        TextUtils.equals(name, "@更多-客户管理")
                                || TextUtils.equals(name, "@更多-账单")
                                || TextUtils.equals(name, "@更多-系统设置")
                                || TextUtils.equals(name, "@更多-商品管理-修改库存")
                );
    }

    private List<MultiItemEntity> getData(ArrayList<MenuModel> menuModels) {
        final ArrayList<MenuModel> level1Menus = new ArrayList<>();
        final ArrayList<MenuModel> level2Menus = new ArrayList<>();
        final ArrayList<MenuModel> level3Menus = new ArrayList<>();
        // 重新组织原有的数据结构，将三级目录分别以数组的形式保存下来
        for (int i = 0; i < menuModels.size(); i++) {
            MenuModel item = menuModels.get(i);
            String name = menuModels.get(i).name;
            String[] split = name.split("-");
            // A blocked first segment drops a menu at every level. The whole name is checked again
            // only for level 2. Names with more than three segments fall through every branch and
            // are dropped.
            if (split == null || isBadKey(split[0])) {
                continue;
            }
            if (split.length == 1) {
                level1Menus.add(item);
            } else if (split.length == 2 && !isBadKey(name) && !isHiddenForSubAccount(name)) {
                level2Menus.add(item);
            } else if (split.length == 3 && !isHiddenForSubAccount(name)) {
                level3Menus.add(item);
            }
        }
        // 这些数据临时保存在SP中
        mMenuModels.addAll(level1Menus);
        mMenuModels.addAll(level2Menus);
        mMenuModels.addAll(level3Menus);

        // 将一级目录进行排序
        Collections.sort(level1Menus, new Comparator<MenuModel>() {
            @Override
            public int compare(MenuModel o1, MenuModel o2) {
                // indexOf returns -1 for names not in sortArray, so unlisted menus sort ahead of
                // "@选款". Listed ones keep sortArray's order.
                return sortArray.indexOf(o1.name) - sortArray.indexOf(o2.name);
            }
        });

        // 将数据进行重组
        for (int i = 0; i < level1Menus.size(); i++) {
            MenuModel item = level1Menus.get(i);
            // 设置一级菜单的二级子菜单
            for (int j = 0; j < level2Menus.size(); j++) {
                MenuModel item1 = level2Menus.get(j);
                // 为了确保不出现重复添加子目录的问题，这里逻辑必须要做严格的校验
                if (item1.name.contains(item.name) && item1.name.length() > item.name.length()
                        && !item.subMenus.contains(item1)) {
                    item.subMenus.add(item1);
                }

                // 设置二级菜单的三级子菜单
                for (int k = 0; k < level3Menus.size(); k++) {
                    MenuModel item2 = level3Menus.get(k);
                    // 为了确保不出现重复添加子目录的问题，这里逻辑必须要做严格的校验
                    if (item2.name.contains(item1.name) && item2.name.length() > item1.name.length()
                            && !item1.subMenus.contains(item2)) {
                        item1.subMenus.add(item2);
                    }
                }
            }
        }
        // 生成数据
        List<MultiItemEntity> children = new ArrayList<MultiItemEntity>();
        for (MenuModel item : level1Menus) {
            GroupItem parent = new GroupItem();
            parent.setType(0);
            parent.setData(item);
            // Rows are added only under groups whose own flag is on. subMenus is still filled for
            // the others, which saveUserMenu relies on.
            if (item.has) {
                for (MenuModel child : item.subMenus) {
                    ChildItem ch = new ChildItem();
                    ch.setData(child);
                    // Type 0 marks a group, 1 a second-level row and 2 a third-level row. Both
                    // child types are added directly to the group, so the list stays flat under
                    // it.
                    ch.setType(1);
                    // 设置二级子菜单
                    parent.addSubItem(ch);
                    for (MenuModel item2 : child.subMenus) {
                        ChildItem ch2 = new ChildItem();
                        ch2.setData(item2);
                        ch2.setType(2);
                        parent.addSubItem(ch2);
                    }
                }
            }
            children.add(parent);
        }
        return children;
    }

    /**
     * The employee's overrides are applied to the role's menus. Where neither list names a menu,
     * it keeps the `has` value that came from the role.
     */
    private void getUserMenu(final ArrayList<MenuModel> menuModels, String userId) {
        List<Object> list = new ArrayList<Object>();
        list.add(userId);

        NetHelper.getInstance();
        NetHelper.post("/jht/webapi/user.aspx#isAllowReturnValue=true", "LoadUserMenu", list, new RequestCallBack<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result, String msg) {
                dismissProgress();
                if (result.containsKey("open") && result.get("open") != null) {
                    open = result.getJSONArray("open").toJavaList(String.class);
                }
                if (result.containsKey("close") && result.get("close") != null) {
                    close = result.getJSONArray("close").toJavaList(String.class);
                }
                // 设置菜单的打开或者关闭
                //更多-员工管理不可点击
                boolean IsMySelf = TextUtils.equals(getIntent().getStringExtra("u_id"), JustSP.getInstance().getUserID());
                for (MenuModel menuModel : menuModels) {
                    if (menuModel == null) {
                        continue;
                    }
                    // 1.不可点击，
                    if (IsMySelf && TextUtils.equals(menuModel.name, "@更多-员工管理")) {
                        if (mIsManagerRole) {// 管理员
                            menuModel.isManageRoleForbid = true;
                        } else {
                            menuModel.isManageRoleForbid = false;
                        }
                    } else if (TextUtils.equals(menuModel.name, "@单据-入库单-修改订单")
                            || TextUtils.equals(menuModel.name, "@单据-入库单-作废订单")) {
                        // When the pack is active, the two stock-in order edit and void entries
                        // are flagged. The flag is only ever set to true here.
                        boolean packActivated = BillingDataManager.getInstance().getPackActivated();
                        if (packActivated) {
                            menuModel.isPackActivated = true;
                        }
                    }

                    // 打开的权限
                    if (open.contains(menuModel.menu_id + "")
                            && !menuModel.isPackActivated) {
                        menuModel.has = true;
                    } else if (close.contains(menuModel.menu_id + "")
                            || menuModel.isPackActivated) {
                        menuModel.has = false;
                    }
                }
                List<MultiItemEntity> data = getData(menuModels);
                setAdapter.setNewData(data);
                // Every group is expanded right after loading, so all children show without a tap.
                setAdapter.expandAll();
            }

            @Override
            public void onFailure(int e, String msg) {
                dismissProgress();
                JhtDialog.showError(PermissionAllocationActivity.this, msg);
            }
        });
    }

    /**
     * 获取菜单的id
     */
    private ArrayList<Integer> getMenuIds() {
        // Collects the ids of enabled rows from mAdapter, in adapter order. If nothing is enabled,
        // an empty list is saved.
        ArrayList<Integer> integers = new ArrayList<Integer>();
        for (MenuModel model : mAdapter.getData()) {
            if (model.has) {
                integers.add(model.menu_id);
            }
        }
        return integers;
    }

    /**
     * 保存角色菜单
     */
    private void saveRoleMenu(ArrayList<Integer> menuIds) {

        // The body has the shape {"<key>": [ids...]} and is sent as one string parameter. For key
        // 5 and ids 1 and 3, it is {"5":[1,3]}.
        JSONObject rolemenus = new JSONObject();
        rolemenus.put(key + "", menuIds);

        List<Object> list = new ArrayList<Object>();
        list.add(rolemenus.toJSONString());

        NetHelper.getInstance();
        NetHelper.post("/app/storefront/user/user.aspx#isAllowReturnValue=true", "SaveRoleMenu", list, new RequestCallBack<Object>() {

            @Override
            public void onSuccess(Object result, String msg) {

                showToast(msg);
                // The screen closes with RESULT_OK only when the server message is exactly "保存成功".
                // Any other message is just toasted.
                if (msg.equals("保存成功")) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailure(int e, String msg) {
                JhtDialog.showError(PermissionAllocationActivity.this, msg);
            }
        });
    }

    /**
     * Each model goes into exactly one of the two arrays, according to its current flag.
     */
    private void addData(MenuModel item, JSONArray opkeys, JSONArray clsKeys) {
        if (item.has) {
            opkeys.add(item.menu_id);
        } else {
            clsKeys.add(item.menu_id);
        }

    }

    /**
     * 保存用户菜单
     */
    private void saveUserMenu() {

        JSONObject menus = new JSONObject();
        JSONArray opkeys = new JSONArray();// 可以操作的menukey
        JSONArray clsKeys = new JSONArray();// 被关闭的菜单

        // Only GroupItem rows are visited. Their level-2 and level-3 models are reached through
        // subMenus, so each one is counted once per group it was attached to.
        List<MultiItemEntity> NewData = setAdapter.getData();
        if (NewData == null) {
            return;
        }

        for (MultiItemEntity data : NewData) {
            if (data instanceof GroupItem) {
                GroupItem groupItem = (GroupItem) data;
                MenuModel mainModel = (MenuModel) groupItem.getData();
                addData(mainModel, opkeys, clsKeys);
                for (MenuModel subModel : mainModel.subMenus) {
                    addData(subModel, opkeys, clsKeys);
                    for (MenuModel third : subModel.subMenus) {
                        addData(third, opkeys, clsKeys);
                    }
                }
            }
        }

        // The payload is {"u_id":..., "open":[ids], "close":[ids]}, serialized to a single string
        // parameter.
        menus.put("u_id", getIntent().getStringExtra("u_id"));
        menus.put("open", opkeys);
        menus.put("close", clsKeys);

        List<Object> list = new ArrayList<Object>();
        list.add(menus.toJSONString());

        NetHelper.getInstance();
        NetHelper.post("/jht/webapi/user.aspx#isAllowReturnValue=true", "SaveUserMenu", list, new RequestCallBack<Object>() {

            @Override
            public void onSuccess(Object result, String msg) {
                if (msg.equals("保存成功")) {
                    showToast("保存成功,请让该员工重新登录");
                    setResult(Activity.RESULT_OK);
                    finish();
                    // 当修改自己的权限的时候，需要更新sp数据
                    refrshSelfUseRole();
                } else {
                    showToast(msg);
                }
            }

            @Override
            public void onFailure(int e, String msg) {
                JhtDialog.showError(PermissionAllocationActivity.this, msg);
            }
        });

    }

    /**
     * 刷新自己的权限
     */
    private void refrshSelfUseRole() {
        // Both the in-memory JustSP.MenuModels and its persisted JSON copy under MENUMODELS are
        // replaced with the filtered menu list.
        if (getIntent() != null && getIntent().hasExtra("u_id")) {
            if (TextUtils.equals(getIntent().getStringExtra("u_id"), JustSP.getInstance().getUserID())) {
                // 刷新权限和对应的功能菜单对应的id
                JustSP.getInstance().MenuModels = mMenuModels;
                JustSP.getInstance().addJustSetting(JustSP.MENUMODELS, JSONObject.toJSONString(mMenuModels));
            }
        }
    }
}
