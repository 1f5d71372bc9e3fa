/*
 * Serializable checkable list item: a display name and a checked flag, with an optional id. pic
 * and path are only set directly.
 */
package com.tortarel.juhuotong.model;

import java.io.Serializable;

public class ItemModel implements Serializable{
    public String mName;
    public boolean mIsChecked;
    public String id;
    public String pic;
    public String path;
    public ItemModel(String name,boolean isCheck){
        mName = name;
        mIsChecked = isCheck;
    }
    public ItemModel(String id,String name,boolean isCheck){
        this.id = id;
        mName = name;
        mIsChecked = isCheck;
    }
}
