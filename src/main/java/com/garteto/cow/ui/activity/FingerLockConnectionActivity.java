/*
 * Scans for BLE locks whose advertisement carries a matching manufacturer-data prefix and lists
 * them. When the user picks one, it fetches that lock's key through the presenter and connects
 * through the shared BluetoothLeService. On creation it registers a GATT broadcast receiver and
 * binds the service; once bound, it either asks to enable Bluetooth or checks location permission
 * and runs a five-second filtered scan. After services are discovered, a Handler sends a first
 * command, the reply's four token bytes are stored and copied into later commands, and the power
 * reply opens FingerOpeActivity with token and key. Replies arrive as hex strings, are decrypted
 * with the lock key and dispatched on their leading hex, with finger replies republished as
 * FingerOpeEvent.
 */
package com.garteto.cow.ui.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dream.lib.base.BaseActivity;
import com.dream.lib.helper.TitleBarHelper;
import com.dream.lib.intf.OnItemClickListener;
import com.dream.lib.util.LogUtil;
import com.dream.lib.util.ToastUtil;
import com.garteto.blefingerlib.bean.BleDevice;
import com.garteto.blefingerlib.service.BluetoothLeService;
import com.garteto.blefingerlib.utils.HexUtils;
import com.garteto.blefingerlib.utils.ParseLeAdvData;
import com.garteto.blefingerlib.utils.SampleGattAttributes;
import com.garteto.cow.R;
import com.garteto.cow.adapter.DeviceListAdapter;
import com.garteto.cow.base.CowApplication;
import com.garteto.cow.bean.FingerPasswordInfoBean;
import com.garteto.cow.event.FingerOpeEvent;
import com.garteto.cow.presenter.FingerLockConnectionPresenter;
import com.garteto.cow.util.EventBusUtil;
import com.garteto.cow.util.PermissionUtil;
import com.garteto.cow.view.FingerLockConnectionView;
import com.garteto.cow.view.WaveView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FingerLockConnectionActivity extends BaseActivity<FingerLockConnectionView, FingerLockConnectionPresenter> implements View.OnClickListener, FingerLockConnectionView {
    private RecyclerView deviceRecycler;
    private DeviceListAdapter deviceAdapter;
    /**
     * Guards against overlapping scans; cleared by the delayed stop or when no adapter is
     * available.
     */
    private boolean scanning = false;
    /**
     * Every device reported during the current scan, matching or not, so repeated advertisements
     * are ignored; cleared at each scan start.
     */
    private List<BluetoothDevice> foundDevices = new ArrayList<>();
    /**
     * Only matching devices; the adapter is built on this same list, so a clicked position indexes
     * it directly.
     */
    private List<BleDevice> bleDevices = new ArrayList<>();
    private WaveView waveView;
    private ImageView centerImage;
    /**
     * Session token, all zero until a 0602 reply fills bytes 3–6 of it; copied into later command
     * frames and passed on to FingerOpeActivity.
     */
    private byte[] tokenBytes = new byte[]{0, 0, 0, 0};
    /**
     * Sixteen-byte key parsed in getFingerPasswordSuccess; passed to every write and used to
     * decrypt replies, and stays null until then.
     */
    private byte[] lockKey;
    /**
     * Address of the tapped device, kept so getFingerPasswordSuccess can connect once the
     * presenter returns the key.
     */
    private String deviceAddress;
    /**
     * Shown while connecting; dismissed by the disconnect broadcast or by the power reply.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void init() {
        registerGattReceiver();
        bindBleService();
    }

    private void registerGattReceiver() {
        registerReceiver(gattUpdateReceiver, SampleGattAttributes.makeGattUpdateIntentFilter());
    }

    @Override
    protected void initTitle() {
        new TitleBarHelper(mActivity)
                .setMiddleTitleText("搜索设备")
                .setLeftImageRes(R.mipmap.back)
                .setLeftClickListener(this);
    }

    @Override
    protected void findView(View view) {
        deviceRecycler = view.findViewById(R.id.device_rcv);
        waveView = findViewById(R.id.wave);
        centerImage = findViewById(R.id.iv_center);
    }

    @Override
    public FingerLockConnectionPresenter createPresenter() {
        return new FingerLockConnectionPresenter();
    }

    @Override
    protected int setContentLayout() {
        return R.layout.activity_key_connection;
    }

    private void bindBleService() {
        // The boolean only says the bind request was accepted; scanning starts later in
        // onServiceConnected.
        boolean bindResult = bindService(new Intent(this, BluetoothLeService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        if (bindResult) {
            LogUtil.e("蓝牙初始化成功");
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The service lives in the same process and is stored on the application so
            // FingerOpeActivity can write through the same connection.
            BluetoothLeService bluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            BluetoothAdapter mBluetoothAdapter;
            // Both branches go on to the permission check; when initBluetooth fails the service is
            // not stored here, so startLeScan only finds one if it was stored earlier.
            if (bluetoothLeService.initBluetooth()) {
                CowApplication.getInstance().setBluetoothLeService(bluetoothLeService);
                // An adapter that exists but is off triggers the enable prompt with request code
                // 1; onActivityResult resumes the scan from there.
                if ((mBluetoothAdapter = bluetoothLeService.getmBluetoothAdapter()) != null && !mBluetoothAdapter.isEnabled()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, 1);
                } else {
                    checkPermissionThenScan();
                }
            } else {
                checkPermissionThenScan();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Widths are zero before layout, so the radius is taken here once the window has focus and
        // the image has been measured.
        waveView.setImageRadius(centerImage.getWidth() / 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 resumes scanning after the enable-Bluetooth prompt whatever the user chose; code
        // 2 closes this screen and reports RESULT_OK to its caller.
        if (requestCode == 1) {
            checkPermissionThenScan();
        } else if (requestCode == 2) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void checkPermissionThenScan() {
        // The callback runs only once coarse location is held; request code 1 is passed to the
        // permission request.
        PermissionUtil.checkAndRequestMorePermissions(
                mContext,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                1,
                new PermissionUtil.PermissionRequestSuccessCallBack() {
                    @Override
                    public void onHasPermission() {
                        startLeScan();
                    }
                });
    }

    private void startLeScan() {
        // The animation restarts even during a running scan; the guard below only prevents a
        // second scan from starting.
        waveView.setVisibility(View.VISIBLE);
        centerImage.setVisibility(View.VISIBLE);
        waveView.start();
        if (scanning) {
            return;
        }

        scanning = true;
        BluetoothLeService bluettothService = CowApplication.getInstance().getBluetoothLeService();
        BluetoothAdapter adapter;
        if (bluettothService != null && (adapter = bluettothService.getmBluetoothAdapter()) != null) {
            foundDevices.clear();
            bleDevices.clear();
            // The adapter filters on the bltServerUUID service, and the callback filters further
            // on manufacturer data.
            adapter.startLeScan(new UUID[]{SampleGattAttributes.bltServerUUID}, scanCallback);
            // Stops scanning after a pre-defined scan period.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scanning = false;
                    adapter.stopLeScan(scanCallback);
                }
            }, 5000);
        } else {
            // With no service or adapter the flag is reset so a later call can retry, while the
            // wave animation keeps running.
            scanning = false;
        }
    }

    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            LogUtil.e("device:" + (device == null ? "为空" : device.getName()));
            // BluetoothDevice equality is by address, so each device is examined only once per
            // scan, including devices that failed the filter.
            if (!foundDevices.contains(device)) {
                foundDevices.add(device);
                if (scanRecord != null && matchesTargetAdvertising(scanRecord)) {
                    BleDevice bleDevice = new BleDevice(device, scanRecord, rssi);
                    bleDevices.add(bleDevice);
                    // The first match swaps the animation for the list and creates the adapter
                    // once; later matches only notify, since the adapter holds the bleDevices
                    // reference.
                    if (deviceAdapter == null) {
                        waveView.stop();
                        waveView.setVisibility(View.GONE);
                        centerImage.setVisibility(View.GONE);
                        deviceRecycler.setVisibility(View.VISIBLE);
                        deviceRecycler.setLayoutManager(new LinearLayoutManager(mContext));
                        deviceRecycler.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
                        deviceAdapter = new DeviceListAdapter(mActivity, bleDevices, R.layout.item_key_list_layout);
                        deviceRecycler.setAdapter(deviceAdapter);
                        deviceAdapter.setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                BleDevice device = bleDevices.get(position);
                                deviceAddress = device.getDevice().getAddress();
                                if (!TextUtils.isEmpty(deviceAddress)) {
                                    // The presenter looks up the lock's key for this address and
                                    // answers in getFingerPasswordSuccess, which then connects.
                                    getPresenter().getFingerLockPassword(deviceAddress);
                                }
                            }
                        });
                    } else {
                        deviceAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * Message 0 sends the token-less initCommand, message 1 sends a frame with the token at bytes
     * 4–7, and message 2 builds authCommand with six password bytes at 3–8 and the token at 9–12.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    CowApplication.getInstance().getBluetoothLeService().writeCharacteristic(initCommand, lockKey);
                    break;
                case 1:
                    // Every frame is 16 bytes, matching the 16-byte block that handleReceivedData
                    // decrypts.
                    byte[] getPowerBytes = new byte[]{0x02, 0x01, 0x01, 0x01, tokenBytes[0], tokenBytes[1], tokenBytes[2], tokenBytes[3],
                            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
                    CowApplication.getInstance().getBluetoothLeService().writeCharacteristic(getPowerBytes, lockKey);
                    break;
                case 2:
                    authCommand = new byte[]{0x05, 0x01, 0x06,
                            SampleGattAttributes.password[0], SampleGattAttributes.password[1],
                            SampleGattAttributes.password[2], SampleGattAttributes.password[3],
                            SampleGattAttributes.password[4], SampleGattAttributes.password[5],
                            tokenBytes[0], tokenBytes[1], tokenBytes[2], tokenBytes[3],
                            0x00, 0x00, 0x00};
                    CowApplication.getInstance().getBluetoothLeService().writeCharacteristic(authCommand, lockKey);
                    break;
            }
        }
    };

    private BroadcastReceiver gattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case BluetoothLeService.ACTION_GATT_CONNECTED:
                    LogUtil.e("连接状态：已连接");
                    //连接成功
                    break;
                case BluetoothLeService.ACTION_GATT_DISCONNECTED:
                    progressDialog.dismiss();
                    LogUtil.e("连接状态：已断开");
                    //连接已断开
                    break;
                case BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED:
                    // The first command goes out 2000 ms after service discovery; its reply starts
                    // the token exchange in handleReceivedData.
                    handler.sendEmptyMessageDelayed(0, 2 * 1000);
                    break;
                case BluetoothLeService.ACTION_BLE_REAL_DATA:
                    //实时数据返回
                    String data = intent.getStringExtra("data");
                    handleReceivedData(data);
                    break;
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    break;
            }
        }
    };
    byte[] authCommand = null;

    /**
     * A fixed 16-byte frame with no token, since none is known when it is sent.
     */
    byte[] initCommand = new byte[]{0x06, 0x01, 0x01, 0x01,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};


    private boolean matchesTargetAdvertising(byte[] scanRecord) {
        // AD type 0xFF is manufacturer-specific data in BLE advertising; absent or shorter than
        // two bytes is rejected, otherwise bytes {0x01, 0x02, ...} match and {0x01, 0x03, ...}
        // does not.
        byte[] manufacturerData = ParseLeAdvData.adv_report_parse((short) 0xFF, scanRecord);
        if (manufacturerData == null || manufacturerData.length < 2) {
            return false;
        }
        return manufacturerData[0] == 0x01 && manufacturerData[1] == 0x02;
    }

    private void handleReceivedData(String data) {
        byte[] tea_ex = HexUtils.hexStringToBytes(data);
        byte[] des_byte = new byte[16];
        // Only the first 16 bytes of the reply are decrypted; anything after them is ignored.
        System.arraycopy(tea_ex, 0, des_byte, 0, 16);
        byte[] decryptData = BluetoothLeService.Decrypt(des_byte, lockKey);
        // Upper-cased so the hex prefixes below compare regardless of the digit case HexUtils
        // produces.
        String decryptString = HexUtils.bytesToHexString(decryptData).toUpperCase();
        LogUtil.e("decryptString:" + decryptString);
        if (decryptString.startsWith("0602")) {//认证返回
            if (decryptData != null && decryptData.length == 16) {
                // For example, a decrypted "060201A1B2C3D4..." stores tokenBytes {A1, B2, C3, D4};
                // message 1 is still sent if the check fails, carrying the previous token.
                if (decryptData[0] == 0x06 && decryptData[1] == 0x02) {
                    tokenBytes[0] = decryptData[3];
                    tokenBytes[1] = decryptData[4];
                    tokenBytes[2] = decryptData[5];
                    tokenBytes[3] = decryptData[6];
                }
            }
            handler.sendEmptyMessage(1);
        } else if (decryptString.startsWith("0202")) {//查询电量
            // A "0202" reply ends the connect dialog; unless the fourth byte is FF, hex chars 6–8
            // are parsed, so "02020132..." logs 0x32 = 50, and FingerOpeActivity is opened.
            progressDialog.dismiss();
            if (decryptString.startsWith("020201FF")) {
                LogUtil.e("获取电量失败");
            } else {
                String hexV = decryptString.substring(6, 8);
                Intent intent1 = new Intent(mContext, FingerOpeActivity.class);
                intent1.putExtra("token_bytes", tokenBytes);
                intent1.putExtra("keys", lockKey);
                startActivity(intent1);
                LogUtil.e("当前电量：" + Integer.parseInt(hexV, 16));
            }
        } else if (decryptString.startsWith("0502")) {//开锁
            // The 05xx replies are only logged; per the log text, "0101" after the two-byte prefix
            // marks failure and anything else success.
            if (decryptString.startsWith("05020101")) {
                //开锁失败
                LogUtil.e("开锁失败");
            } else {
                //开锁成功
                LogUtil.e("开锁成功");
            }
        } else if (decryptString.startsWith("050F")) {//查询锁显状态
            if (decryptString.startsWith("050F0101")) {
                LogUtil.e("当前操作：锁已关闭");
            } else {
                LogUtil.e("当前操作：锁已开启");
            }
        } else if (decryptString.startsWith("050D")) {//复位操作
            if (decryptString.startsWith("050D0101")) {
                LogUtil.e("当前操作：复位失败");
            } else {
                LogUtil.e("当前操作：复位成功");
            }
        } else if (decryptString.startsWith("0508")) {//上锁
            if (decryptString.startsWith("05080101")) {
                LogUtil.e("当前操作：上锁失败");
            } else {
                LogUtil.e("当前操作：上锁成功");
            }
        } else if (decryptString.startsWith("0505")) {//修改连接密码
            if (decryptString.startsWith("05050101")) {
                LogUtil.e("当前操作：修改密码失败");
            } else {
                LogUtil.e("当前操作：修改密码成功");
            }
        } else if (decryptString.startsWith("CB0503")) {
            // A CB0503 reply is answered with a frame of the same layout as authCommand but with
            // 05 04 06 as its first bytes.
            byte[] byps = new byte[]{0x05, 0x04, 0x06,
                    SampleGattAttributes.password[0], SampleGattAttributes.password[1],
                    SampleGattAttributes.password[2], SampleGattAttributes.password[3],
                    SampleGattAttributes.password[4], SampleGattAttributes.password[5],
                    tokenBytes[0], tokenBytes[1], tokenBytes[2], tokenBytes[3],
                    0x00, 0x00, 0x00};
            CowApplication.getInstance().getBluetoothLeService().writeCharacteristic(byps, lockKey);
        } else if (decryptString.startsWith("F00301")) {
            // Finger replies are republished as FingerOpeEvent, which FingerOpeActivity handles
            // for types 1, 3 and 4.
            FingerOpeEvent event = new FingerOpeEvent();
            event.type = 1;
            EventBusUtil.post(event);
        } else if (decryptString.startsWith("F00202")) {
            FingerOpeEvent event = new FingerOpeEvent();
            // For example, "F0020200" followed by "64" (0x64 = 100) sets registerSuccess, state
            // "01" shows a timeout toast, and type 2 is posted either way.
            String state = decryptString.substring(6, 8);
            LogUtil.e("state:" + state);
            if (state.equals("00")) {
                String value = decryptString.substring(8, 10);
                LogUtil.e("state:" + value);
                if (value.equals("64")) {
                    event.registerSuccess = true;
                }
            } else if (state.equals("01")) {
                ToastUtil.showToast("已超时,录入失败");
            }
            event.type = 2;
            EventBusUtil.post(event);
        } else if (decryptString.startsWith("F10201")) {
            FingerOpeEvent event = new FingerOpeEvent();
            String state = decryptString.substring(6, 8);
            event.type = 3;
            // The fourth byte is read as a hex count, so "F102010A..." gives fingerNum 10.
            event.fingerNum = Integer.parseInt(state,16);
            EventBusUtil.post(event);
        } else if (decryptString.startsWith("F40201")) {
            FingerOpeEvent event = new FingerOpeEvent();
            event.type = 4;
            EventBusUtil.post(event);
        } else if (decryptString.startsWith("F40201")) {
            FingerOpeEvent event = new FingerOpeEvent();
            event.type = 5;
            EventBusUtil.post(event);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_left_rl:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Nulling the connection after unbinding makes sure unbinding happens at most once.
        if (serviceConnection != null) {
            waveView.stop();
            unbindService(serviceConnection);
            serviceConnection = null;
        }
        if (gattUpdateReceiver != null) {
            unregisterReceiver(gattUpdateReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void getFingerPasswordSuccess(FingerPasswordInfoBean bean) {
        // A null bean leaves this screen as it is: no dialog and no connection.
        if (bean == null) {
            return;
        }
        String lockPassword = bean.lockPassword;
        if (lockPassword != null) {
            // Expects at least 16 comma-separated decimal values in -128..127; for example "200"
            // throws NumberFormatException, and fewer than 16 entries throw
            // ArrayIndexOutOfBoundsException.
            String[] strings = lockPassword.split(",");
            lockKey = new byte[]{
                    Byte.parseByte(strings[0]),
                    Byte.parseByte(strings[1]),
                    Byte.parseByte(strings[2]),
                    Byte.parseByte(strings[3]),
                    Byte.parseByte(strings[4]),
                    Byte.parseByte(strings[5]),
                    Byte.parseByte(strings[6]),
                    Byte.parseByte(strings[7]),
                    Byte.parseByte(strings[8]),
                    Byte.parseByte(strings[9]),
                    Byte.parseByte(strings[10]),
                    Byte.parseByte(strings[11]),
                    Byte.parseByte(strings[12]),
                    Byte.parseByte(strings[13]),
                    Byte.parseByte(strings[14]),
                    Byte.parseByte(strings[15]),
            };
        }
        // A non-cancelable dialog is shown before connecting; the GATT broadcasts then drive the
        // command sequence.
        progressDialog = ProgressDialog.show(mActivity, null, "正在连接...");
        progressDialog.setCancelable(false);
        CowApplication.getInstance().getBluetoothLeService().connect(deviceAddress);
    }
}
