/*
 * Holds two lists of order tabs, sys_data and user_data.
 */
package com.tortarel.juhuotong.ui.home.model;

import java.util.ArrayList;

public class ListLabelsModel {
    public ArrayList<OrderTabModel> sys_data;
    public ArrayList<OrderTabModel> user_data;
}
