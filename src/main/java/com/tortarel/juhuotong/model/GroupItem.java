/*
 * Top-level row of an expandable, multi-type list whose sub-items are ChildItem rows. getLevel
 * always returns 0, and getItemType returns type, which starts at 0. The row keeps a data payload,
 * extra data, a selection flag, quantity totals for taking and for returning, and flags for top,
 * bottom and expanded. setSubItems only passes the list on to the base class.
 */
package com.tortarel.juhuotong.model;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class GroupItem extends AbstractExpandableItem<ChildItem> implements MultiItemEntity {
    /**
     * 0:普通订单分组
     * 1：合单分组
     */
    private int type = 0;
    private Object data;
    public boolean isSelected;

    public int checkQty = 0;//每次从0开始
    public int checkReturnQty = 0;

    public boolean isTop = false;
    public boolean isBottom = false;
    public boolean isExpand = false;

    public int position = 0;
    private Object extraData;
    public void setType(int type){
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
    public void setExtraData(Object extraData){
        this.extraData = extraData;
    }
    public Object getExtraData(){
        return extraData;
    }
    @Override public void setSubItems(List<ChildItem> subItems) {
        super.setSubItems(subItems);
    }

    @Override
    public int getLevel() {
        return 0;
    }
}
