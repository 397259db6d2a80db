/*
 * Callbacks an adapter implements for moving an item or dismissing one by position.
 */
package com.velbevo.zekart.wildparktv.dragndrop;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
