/*
 * Shows blekey BleDevice entries as rows of name and key, read straight from the bean rather than
 * from a wrapped device, and passes row clicks to an external listener.
 */
package com.garteto.cow.adapter;

import android.app.Activity;

import com.dream.lib.adapter.BaseRecycleViewAdapter;
import com.dream.lib.holder.RecycleCommonViewHolder;
import com.dream.lib.intf.OnItemClickListener;
import com.garteto.cow.R;
import com.fennoto.blekey.data.BleDevice;

import java.util.List;

public class KeyListAdapter extends BaseRecycleViewAdapter<BleDevice> {

    private OnItemClickListener mListener;

    public KeyListAdapter(Activity activity, List<BleDevice> data, int layoutResId) {
        super(activity, data, layoutResId);

    }

    @Override
    public void convert(RecycleCommonViewHolder holder, BleDevice bleDevice, int position) {
        holder.setText(R.id.tv_name, bleDevice.getName())
                .setText(R.id.tv_code, bleDevice.getKey());
        // Clicks are forwarded with the adapter position; a listener must be set through
        // setOnItemClickListener before rows are tapped.
        holder.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                mListener.onItemClick(position);
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

}
