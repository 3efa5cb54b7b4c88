/*
 * Does the same row binding as the other device list adapter but for the blekey BleDevice type:
 * each row shows the wrapped device's name and address, and clicks go to one external listener.
 */
package com.garteto.cow.adapter;

import android.app.Activity;

import com.dream.lib.adapter.BaseRecycleViewAdapter;
import com.dream.lib.holder.RecycleCommonViewHolder;
import com.dream.lib.intf.OnItemClickListener;
import com.garteto.cow.R;
import com.fennoto.blekey.data.BleDevice;

import java.util.List;

public class DeviceListAdapter2 extends BaseRecycleViewAdapter<BleDevice> {
    private OnItemClickListener mListener;

    public DeviceListAdapter2(Activity activity, List<BleDevice> data, int layoutResId) {
        super(activity, data, layoutResId);

    }

    @Override
    public void convert(RecycleCommonViewHolder holder, BleDevice bleDevice, int position) {
        holder.setText(R.id.tv_name, bleDevice.getDevice().getName())
                .setText(R.id.tv_code, bleDevice.getDevice().getAddress());
        // The position is handed to mListener unchanged; setOnItemClickListener has to run before
        // the first tap because nothing here checks the field.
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
