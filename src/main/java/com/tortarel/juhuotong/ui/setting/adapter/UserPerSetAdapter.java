/*
 * Renders a permission tree as a flat, expandable list. Type 0 rows are groups with a slide
 * switch, and types 1 and 2 are checkbox rows for the first and second menu levels. Switching a
 * group on builds its child rows from the group's subMenus, if none exist yet, and expands it;
 * switching it off collapses it. The switch and each checkbox write the user's choice back into
 * the row's MenuModel.has, which is also what a bind reads. Each view's tag carries its item, so
 * the two shared listeners can find the model behind a tap.
 */
package com.tortarel.juhuotong.ui.setting.adapter;

import android.view.View;
import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.lib.logic.model.erp.MenuModel;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.ToastUtil;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;
import com.tortarel.juhuotong.R;
import com.tortarel.juhuotong.SmallApp;
import com.tortarel.juhuotong.model.ChildItem;
import com.tortarel.juhuotong.model.GroupItem;
import com.tortarel.juhuotong.util.PermissionUtil;

import java.util.List;

public class UserPerSetAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    public UserPerSetAdapter(List<MultiItemEntity> data) {
        super(data);
        addItemType(0, R.layout.item_user_per_set_0);
        addItemType(1, R.layout.item_user_per_set_1);
        addItemType(2, R.layout.item_user_per_set_2);
    }

    @Override
    protected void convert(BaseViewHolder helper, final MultiItemEntity item) {
        // Every item must carry a MenuModel; the cast throws otherwise.
        MenuModel menuModel = (MenuModel) item.getData();

        String name = menuModel.name;

        // The label is the last dash-separated segment with "@" removed, so "Sales-Orders-@Edit"
        // shows "Edit". A name made only of dashes splits to an empty array, so the full name is
        // kept.
        String[] names = menuModel.name.split("-");
        if (names != null && names.length > 0) {
            name = names[names.length - 1].replace("@", "");
        }
        if (item.getItemType() == 0) {
            helper.setText(R.id.tv_name, name);
            SlideSwitch swich = helper.getView(R.id.swich);
            // Views are recycled, so the tag is reset on each bind to point the shared listener at
            // this row's GroupItem.
            swich.setTag(item);
            swich.setSlideSwitchListener(slideSwitchListener);
            swich.setState(menuModel.has, true);
        } else {
            helper.setText(R.id.box, name);
            CheckBox box = helper.getView(R.id.box);
            ViewUtil.setLeftBtnImg(box, 18);
            helper.addOnClickListener(R.id.box);
            box.setTag(item);
            box.setOnClickListener(listener);
            if (menuModel.isManageRoleForbid) {//管理员角色，不可变动
                box.setChecked(menuModel.has);
                box.setEnabled(false);
                PermissionUtil.setAlaph(box, false);
            } else if (menuModel.isPackActivated) {//已开通精细化，全部不选中，不可操作
                // The box is drawn unchecked but stays enabled, so a tap still reaches the
                // listener, which shows the warning toast.
                box.setChecked(false);
                box.setEnabled(true);
                PermissionUtil.setAlaph(box, false);
            } else {
                box.setChecked(menuModel.has);
                box.setEnabled(true);
                PermissionUtil.setAlaph(box, true);
            }
        }
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Assumes checkbox rows are ChildItems, as the rows built in open() are.
            ChildItem item = (ChildItem) v.getTag();
            CheckBox box = (CheckBox) v;
            MenuModel data = (MenuModel) item.getData();
            if (data.isPackActivated) {
                // Undoes the toggle the tap just made, so has is written as false below.
                box.setChecked(false);
                ToastUtil.show(SmallApp.getAppContext() , "已开通精细化管理，不可操作");
            }
            data.has = box.isChecked();

        }
    };
    SlideSwitch.SlideSwitchListener slideSwitchListener = new SlideSwitch.SlideSwitchListener() {
        @Override
        public void open(SlideSwitch slideButton) {
            GroupItem item = (GroupItem) slideButton.getTag();
            MenuModel data = (MenuModel) item.getData();
            List<ChildItem> childItems = item.getSubItems();
            // Child rows are built only once, when the group has none and its menu has subMenus;
            // later opens reuse them. Each second-level menu is added directly after its parent as
            // type 2, giving a flat order such as A, A1, A2, B.
            if ((childItems == null || childItems.isEmpty()) && data.subMenus != null && data.subMenus.size() > 0) {
                for (MenuModel subMenu : data.subMenus) {
                    ChildItem childItem = new ChildItem();
                    childItem.setData(subMenu);
                    childItem.setType(1);
                    item.addSubItem(childItem);
                    if (subMenu.subMenus != null) {
                        for (MenuModel subMenu2 : subMenu.subMenus) {
                            ChildItem childItem2 = new ChildItem();
                            childItem2.setData(subMenu2);
                            childItem2.setType(2);
                            item.addSubItem(childItem2);
                        }
                    }
                }
            }
            // Expands at the group's current position in the adapter data; close() uses the same
            // lookup to collapse.
            expand(getData().indexOf(item));
            data.has = true;
        }

        @Override
        public void close(SlideSwitch slideButton) {
            GroupItem item = (GroupItem) slideButton.getTag();
            collapse(getData().indexOf(item));
            MenuModel data = (MenuModel) item.getData();
            data.has = false;
        }
    };
}
