/*
 * Binds a list of BleDevice entries to RecyclerView rows, showing each wrapped device's name and
 * address, and forwards row clicks to one listener set from outside.
 */
package com.garteto.cow.adapter;

import android.app.Activity;

import com.dream.lib.adapter.BaseRecycleViewAdapter;
import com.dream.lib.holder.RecycleCommonViewHolder;
import com.dream.lib.intf.OnItemClickListener;
import com.garteto.blefingerlib.bean.BleDevice;
import com.garteto.cow.R;

import java.util.List;

public class DeviceListAdapter extends BaseRecycleViewAdapter<BleDevice> {
    private OnItemClickListener mListener;

    public DeviceListAdapter(Activity activity, List<BleDevice> data, int layoutResId) {
        super(activity, data, layoutResId);

    }

    @Override
    public void convert(RecycleCommonViewHolder holder, BleDevice bleDevice, int position) {
        holder.setText(R.id.tv_name, bleDevice.getDevice().getName())
                .setText(R.id.tv_code, bleDevice.getDevice().getAddress());
        // Row clicks pass the clicked position straight to mListener, so setOnItemClickListener
        // must be called before the list can be tapped; the caller maps the position back to its
        // own data list.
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
