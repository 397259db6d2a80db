/*
 * Callback asked to start dragging the given RecyclerView view holder.
 */
package com.velbevo.zekart.wildparktv.dragndrop;

import androidx.recyclerview.widget.RecyclerView;

public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);

}
