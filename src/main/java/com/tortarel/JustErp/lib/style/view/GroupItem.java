/*
 * Top-level entry of an expandable list whose children are ChildItem, carrying two untyped
 * payloads plus public flags and counters for the adapter to read and write.
 */
package com.tortarel.JustErp.lib.style.view;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class GroupItem extends AbstractExpandableItem<ChildItem> implements MultiItemEntity {

    private Object data;
    private Object extraData;
    public  boolean isTop;
    public  boolean isBottom;
    public  int checkQty = 0;
    public  int checkReturnQty = 0;
    public  boolean isExpand = false;
    public  boolean isSelected;
    public  int position = 0;
    /**
     * View type reported by getItemType; it is 0 unless setType changes it, which lets a
     * multi-type adapter choose a layout per group.
     */
    private int type = 0;

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getItemType() {
        return type;
    }


    /**
     * Always level 0, marking this as the group level above its ChildItem entries.
     */
    @Override
    public int getLevel() {
        return 0;
    }

    @Override
    public Object getData() {
        return data;
    }

    @Override
    public void setData(Object data) {
        this.data = data;
    }

    public GroupItem() {
        isTop = false;
        isBottom = false;
    }

    /**
     * Holds a second payload next to data, read back with getExtraData.
     */
    public void setExtraData(Object extraData) {
        this.extraData = extraData;
    }

    public Object getExtraData() {
        return extraData;
    }


    @Override
    public void setSubItems(List<ChildItem> list) {
        super.setSubItems(list);
    }
}
