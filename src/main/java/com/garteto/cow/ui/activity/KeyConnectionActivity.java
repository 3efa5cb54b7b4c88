/*
 * Searches for Bluetooth keys and connects to the one the user picks, handing it back to the
 * caller. init closes at once if the "ble_device" extra is already connected; otherwise
 * checkBluetoothAndScan sends the user to Bluetooth settings, requests location permission, or
 * checks location services before the scan starts with a wave animation. Each found device joins a
 * list; tapping one drops the current connection and connects to the choice, and the KeySdk
 * callback registered in onResume reports the outcome. On success the device goes back as the
 * "ble_device" result extra and the screen closes; after a failure one retry is made.
 */
package com.garteto.cow.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dream.lib.base.BaseActivity;
import com.dream.lib.dialog.LoadingProgressDialog;
import com.dream.lib.helper.TitleBarHelper;
import com.dream.lib.intf.OnItemClickListener;
import com.dream.lib.presenter.CommonPresenter;
import com.dream.lib.util.LogUtil;
import com.dream.lib.util.ToastUtil;
import com.dream.lib.view.CommonView;
import com.garteto.cow.R;
import com.garteto.cow.adapter.KeyListAdapter;
import com.garteto.cow.view.WaveView;
import com.fennoto.blekey.callback.BleScanCallback;
import com.fennoto.blekey.data.BleDevice;
import com.fennoto.blekey.keysdk.BleKeyCallback;
import com.fennoto.blekey.keysdk.KeySdk;

import java.util.ArrayList;
import java.util.List;

/**
 * No presenter is used here: createPresenter returns null and all work goes through KeySdk
 * directly.
 */
public class KeyConnectionActivity extends BaseActivity<CommonView, CommonPresenter> implements View.OnClickListener {

    private ImageView centerImage;
    private WaveView waveView;
    private RecyclerView deviceList;

    /**
     * Gets one entry per onScanning call and is shared with deviceAdapter, so positions in the
     * list match positions here.
     */
    private List<BleDevice> devices = new ArrayList<>();
    private KeyListAdapter deviceAdapter;

    /**
     * Set on the first failed connect and never cleared, so at most one automatic retry happens in
     * the screen's life, whichever device is chosen.
     */
    private boolean reconnecting;
    /**
     * Starts as the device from the intent and is replaced by each tapped device; connect
     * callbacks retry with it and return it.
     */
    private BleDevice selectedDevice;
    /**
     * Created on the first device tap and reused; every connect outcome dismisses it.
     */
    private LoadingProgressDialog progressDialog;

    @Override
    protected void init() {
        // If a "ble_device" extra is passed and that device is still connected, the screen toasts
        // and closes; otherwise it searches.
        selectedDevice = getIntent().getParcelableExtra("ble_device");
        //判断是否连接
        if (selectedDevice != null && KeySdk.getInstance().isConnected(selectedDevice)) {
            ToastUtil.showToast("已配对成功");
            finish();
        } else {
            checkBluetoothAndScan();
        }
    }

    @Override
    protected void initTitle() {
        TitleBarHelper helper = new TitleBarHelper(mActivity);
        helper.setMiddleTitleText("搜索钥匙")
                .setLeftImageRes(R.mipmap.back)
                .setLeftClickListener(this);
    }

    @Override
    protected void findView(View view) {
        deviceList = view.findViewById(R.id.device_rcv);
        waveView = findViewById(R.id.wave);
        centerImage = findViewById(R.id.iv_center);
    }

    @Override
    public CommonPresenter createPresenter() {
        return null;
    }

    @Override
    protected int setContentLayout() {
        return R.layout.activity_key_connection;
    }

    @Override
    protected void onResume() {
        // Registering on every resume points the SDK's callback back at this screen after
        // returning from the settings screens or any other screen.
        super.onResume();
        //蓝牙钥匙回调
        KeySdk.getInstance().setBleKeyCallback(keyCallback);
    }

    /**
     * Only connect and disConnect change anything; the other callbacks are empty or just log.
     */
    private BleKeyCallback keyCallback = new BleKeyCallback() {
        @Override
        public void emptyLockPassword(int i) {

        }

        @Override
        public void emptyRecords(int i) {

        }

        @Override
        public void getKeyId(int i, String s) {

        }

        @Override
        public void getLockId(String s) {

        }

        @Override
        public void lockByDateTimeRange(int i) {

        }

        @Override
        public void setDateTime(int i) {

        }

        @Override
        public void setKeyId(int i) {

        }

        @Override
        public void setLockPassword(int i) {

        }

        @Override
        public void connect(final int status) {
            // Moved to the UI thread because the handler touches the wave view, the dialog and the
            // activity result.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    waveView.stop();

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    //连接成功
                    if (status == KeySdk.HANDLE_STATUS_SUCCESS) {
                        Intent intent = new Intent();
                        intent.putExtra("ble_device", selectedDevice);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        // The first failure reconnects to the same device without the loading
                        // dialog, which was just dismissed; the retry's outcome comes back here,
                        // and if it also fails it is only logged.
                        if (!reconnecting) {
                            reconnecting = true;
                            KeySdk.getInstance().connect(selectedDevice);
                        }

                        LogUtil.e("连接超时");
                    }


                }
            });

        }

        @Override
        public void disConnect(int status) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Only HANDLE_STATUS_DISCONNECT shows a toast; other status values just close the
            // dialog.
            if (status == KeySdk.HANDLE_STATUS_DISCONNECT) {
                ToastUtil.showToast("钥匙断开连接");
            }
        }

        @Override
        public void canLocked(int status) {
            LogUtil.e("请连接锁，进行开关锁:" + status);
        }

        @Override
        public void getRecords(int i, int i1, int i2, int i3, String s, String s1) {
            LogUtil.e("3333333333333333333");
        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The image's width is known only once it is laid out, and this runs on each focus change;
        // a 120-pixel-wide image gives the wave a radius of 60.
        int width = centerImage.getWidth();
        //设置中心图大小
        waveView.setImageRadius(width / 2);
    }

    @SuppressLint("MissingPermission")
    private void checkBluetoothAndScan() {
        if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            //扫描蓝牙需要定位权限
            String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
            // Only permissions not yet granted are requested; a granted one is handled at once, so
            // with the single location permission the scan path starts either here or in
            // onRequestPermissionsResult.
            List<String> needRequestPermissionList = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    needRequestPermissionList.add(permission);
                } else {
                    handlePermission(permission);
                }
            }
            if (!needRequestPermissionList.isEmpty()) {
                // Request code 2 is the only one onRequestPermissionsResult acts on.
                ActivityCompat.requestPermissions(this, needRequestPermissionList.toArray(new String[needRequestPermissionList.size()]), 2);
            }
        } else {
            ToastUtil.showToast("请先打开蓝牙");
            Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            // Request code 1 is handled in onActivityResult, which checks Bluetooth again.
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes are not this screen's location request.
        if (requestCode != 2) {
            return;
        }

        // Only granted entries go on; a denied permission leaves the screen idle with no scan and
        // no message.
        if (grantResults.length > 0) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    handlePermission(permissions[i]);
                }
            }
        }
    }

    private void handlePermission(String permission) {
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                // From API 23 the scan also needs location services, judged here by the GPS
                // provider only. Cancel closes the screen, and Settings returns through request
                // code 1, which starts the checks again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isLocationEnabled()) {
                    new AlertDialog.Builder(this)
                            .setTitle("提示")
                            .setMessage("当前手机扫描蓝牙需要打开定位功能。")
                            .setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    })
                            .setPositiveButton("设置",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // 转到手机设置界面，用户设置GPS
                                            Intent intent = new Intent(
                                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            startActivityForResult(intent, 1); // 设置完成后返回到原来的界面
                                        }
                                    })
                            .setCancelable(false).show();
                } else {
                    // Shows and starts the wave animation before the scan; the first device found
                    // hides it again.
                    waveView.setVisibility(View.VISIBLE);
                    centerImage.setVisibility(View.VISIBLE);
                    waveView.start();
                    scanDevices();
                }
                break;
        }
    }

    /**
     * 检测GPS是否开启
     *
     * @return true 表示开启
     */
    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // A missing LocationManager counts as location being off, which leads to the settings
        // prompt.
        if (locationManager == null)
            return false;
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 comes back from both the Bluetooth and the location settings screens,
        // whatever resultCode is. With Bluetooth on, the permission and location checks run again
        // before the scan; with it still off, the user is told again.
        if (requestCode == 1) {
            if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                checkBluetoothAndScan();
            } else {
                ToastUtil.showToast("请先打开蓝牙");
            }
        }
    }

    private void scanDevices() {
        // The scan runs with a timeout of 10 * 1000 passed to the SDK; each found device arrives
        // in onScanning.
        KeySdk.getInstance().startScan(10 * 1000, new BleScanCallback() {
            @Override
            public void onScanStarted(boolean b) {

            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                LogUtil.e("金万马:" + bleDevice.getName());
                devices.add(bleDevice);
                // The first device hides the animation and builds the list and adapter once; later
                // devices only refresh the adapter.
                if (deviceAdapter == null) {
                    waveView.setVisibility(View.GONE);
                    centerImage.setVisibility(View.GONE);
                    deviceList.setVisibility(View.VISIBLE);
                    deviceList.setLayoutManager(new LinearLayoutManager(mContext));
                    deviceList.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
                    deviceAdapter = new KeyListAdapter(mActivity, devices, R.layout.item_key_list_layout);
                    deviceList.setAdapter(deviceAdapter);
                    deviceAdapter.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            if (progressDialog == null) {
                                progressDialog = new LoadingProgressDialog(mActivity);
                            }
                            progressDialog.show();

                            // The current key is disconnected before connecting, so each tap
                            // leaves one connect in progress, whose outcome goes to
                            // keyCallback.connect.
                            KeySdk.getInstance().disConnect();
                            selectedDevice = devices.get(position);
                            KeySdk.getInstance().connect(selectedDevice);
                        }
                    });
                } else {
                    deviceAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onLeScan(BleDevice bleDevice) {
                super.onLeScan(bleDevice);
            }

            @Override
            public void onScanFinished(List<BleDevice> list) {
                // The end of the scan is only logged; if nothing was found the wave animation
                // stays on screen.
                LogUtil.e(list.size() + "---");
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.titlebar_left_rl) {
            // Leaves without setting a result.
            finish();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A search still running would keep reporting to this screen and block the next one.
        KeySdk.getInstance().stopScan();
    }
}
