package devices;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.util.Arrays;

/**
 * For the simulated devices: passes each GATT event of a connection on to the app's callback, and
 * lets the device see the bytes the app writes (before the write is reported to the app) and
 * whether the app has turned notifications on.
 */
abstract class PassOnGattCallback extends BluetoothGattCallback {
    private final BluetoothGattCallback app;
    boolean notifying;

    PassOnGattCallback(BluetoothGattCallback app) {
        this.app = app;
    }

    abstract void written(byte[] value);

    @Override
    public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
        app.onConnectionStateChange(g, status, state);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt g, int status) {
        app.onServicesDiscovered(g, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
        notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        app.onDescriptorWrite(g, d, status);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
        written(c.getValue());
        app.onCharacteristicWrite(g, c, status);
    }
}
