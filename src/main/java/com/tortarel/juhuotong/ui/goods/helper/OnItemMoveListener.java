/*
 * Implemented by an adapter; ItemDragHelperCallback reports each accepted drag move through it.
 */
package com.tortarel.juhuotong.ui.goods.helper;

public interface OnItemMoveListener {

    void onItemMove(int srcPosition, int targetPosition);

}
