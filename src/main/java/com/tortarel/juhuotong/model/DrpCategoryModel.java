/*
 * Node of a category tree. Each entry may hold child categories, two counters and a local open
 * flag used for display.
 */
package com.tortarel.juhuotong.model;

import java.util.ArrayList;

public class DrpCategoryModel {
	public String id;
	public String name;
	public String parentId;
	public String parentName;
	public boolean extras;//是否有分类
	public boolean no_action;//该类是否不可选择（选择属于该类的店铺客户）
	public int qty_1;
	public int qty_2;
	
	public boolean open;//自定义参数，当前分类是否下拉
	
	public ArrayList<DrpCategoryModel> children;
}
