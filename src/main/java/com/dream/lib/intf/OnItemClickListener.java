/*
 * Callback for a tap on a list row; RecycleCommonViewHolder passes the row's adapter position.
 */
package com.dream.lib.intf;

/**
 * 列表条目点击
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
