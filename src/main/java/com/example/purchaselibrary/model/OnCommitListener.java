package com.example.purchaselibrary.model;

/**
 * 弹框确认时回调，obj 为选中的结果（如 SupplierModel 或标签列表）。
 */
public interface OnCommitListener {
    void onCommit(Object obj);
}
