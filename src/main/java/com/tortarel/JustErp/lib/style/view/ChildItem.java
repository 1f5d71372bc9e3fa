package com.tortarel.JustErp.lib.style.view;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Second-level row for an expandable adapter: the level is always 1, the view type comes from
 * setType (default 1), and it keeps a link back to its GroupItem.
 */
public class ChildItem extends AbstractExpandableItem implements MultiItemEntity {
    private int type = 1;
    private Object data;
    private GroupItem parentItem;

    public boolean isSelected;
    public int position = 0;

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getItemType() {
        return type;
    }

    @Override
    public Object getData() {
        return data;
    }

    @Override
    public void setData(Object data) {
        this.data = data;
    }

    public void setParentItem(GroupItem group) {
        parentItem = group;
    }

    public GroupItem getParentItem() {
        return parentItem;
    }

    @Override
    public int getLevel() {
        return 1;
    }
}
