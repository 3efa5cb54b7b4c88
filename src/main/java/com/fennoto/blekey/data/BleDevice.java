/*
 * Wraps one BluetoothDevice and reads its address and name through it; the parcel form holds only
 * that device, so createFromParcel rebuilds an equal wrapper from what writeToParcel wrote.
 */
package com.fennoto.blekey.data;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A scanned or connected device. Parcelable, so it can travel in an Intent.
 */
public class BleDevice implements Parcelable {
    private final BluetoothDevice device;

    public BleDevice(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getMac() {
        return device.getAddress();
    }

    public String getName() {
        return device.getName();
    }

    /** Name and address together, unique per device. */
    public String getKey() {
        // If the device reports no name, string concatenation puts "null" in front of the address.
        return getName() + getMac();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The wrapped device is the only state, written as a nested Parcelable; the single read in
        // CREATOR must stay in step with this single write.
        dest.writeParcelable(device, flags);
    }

    public static final Creator<BleDevice> CREATOR = new Creator<BleDevice>() {
        @Override
        public BleDevice createFromParcel(Parcel in) {
            return new BleDevice(in.readParcelable(BluetoothDevice.class.getClassLoader()));
        }

        @Override
        public BleDevice[] newArray(int size) {
            return new BleDevice[size];
        }
    };
}
