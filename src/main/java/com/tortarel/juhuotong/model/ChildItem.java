/*
 * Second-level row of an expandable, multi-type list. getLevel always returns 1, and getItemType
 * returns the type field, which starts at 1 and can be changed with setType. The row carries an
 * arbitrary data payload, optional extra data and a reference to its parent GroupItem. It also
 * keeps separate selected flags, slider positions and quantities for taking goods and for
 * returning them, so one row can hold both counts at once.
 */
package com.tortarel.juhuotong.model;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ChildItem extends AbstractExpandableItem implements MultiItemEntity{
    /**
     * 1:可拿数组
     * 2：可退数组
     */
    private int type=1;
    private Object data;
    private GroupItem parentItem;

    public String i_id;
    public String sku_id;
    /**
     * 可拿
     */
    public boolean isSelected;
    /**
     * 可退
     */
    public boolean isSelected2;
    /**
     * 可拿：滑块所在位置
     */
    public boolean isChecked = false;
    /**
     * 可退：滑块所在位置
     */
    public boolean isReturnChecked = false;
    /**
     * 可拿：拿货数，每次从0开始
     */
    public int checkQty = 0;
    /**
     * 可退：退货数，每次从0开始
     */
    public int checkReturnQty = 0;

    public boolean isAll = false;//是否是一件多码
    public boolean isBottom;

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
    public void setParentItem(GroupItem group){
        parentItem = group;
    }
    public GroupItem getParentItem(){
        return parentItem;
    }

    @Override
    public int getLevel() {
        return 1;
    }
}
