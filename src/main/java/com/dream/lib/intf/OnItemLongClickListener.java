/*
 * Callback for a long press on a list row; RecycleCommonViewHolder passes the row's adapter
 * position.
 */
package com.dream.lib.intf;

/**
 * 列表条目长按
 */
public interface OnItemLongClickListener {
    void onItemLongClick(int position);
}
