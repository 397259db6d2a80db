/*
 * Hooks a list view holder implements for being selected and later cleared.
 */
package com.velbevo.zekart.wildparktv.dragndrop;

public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void  onItemClear();
}
