package com.example.purchaselibrary.model;

import java.util.ArrayList;

public class TakeRecordModel {
    public ArrayList<ProductModel> items;

    /**
     * created : string
     * status : string
     * qty : int
     * i_id_qty : string
     */

    public String created;//拿货时间
    public String status;//拿货状态 客户确认 客户拒绝
    /**
     * Held as a string even though the note above lists qty as int.
     */
    public String qty;//拿货总数
    public String i_id_qty;//这家供应商是总共多少个i_id，多少个qty
}
