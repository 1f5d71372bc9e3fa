/*
 * Hooks ItemDragHelperCallback calls on a view holder when its drag starts and ends.
 */
package com.tortarel.juhuotong.ui.goods.helper;

public interface OnDragVHListener {

    //Item被选中时候回调
    void onItemSelected();
    //Item释放的时候回调
    void onItemFinish();
}
