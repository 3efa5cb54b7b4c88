/*
 * Reads a task's key and lock details from the launching intent and binds BluetoothLeService. Once
 * the service is up it asks the user to turn Bluetooth on if needed, then asks for coarse location
 * permission, then scans for nearby devices and lists each one once. Tapping a device connects to
 * it through the shared BluetoothController. A successful connection opens TagLockOpeActivity with
 * the same extras under request code 2, and when that screen returns, this one finishes with
 * RESULT_OK. onDestroy unbinds the service and tears down the controller.
 */
package com.garteto.cow.ui.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dream.lib.base.BaseActivity;
import com.dream.lib.helper.TitleBarHelper;
import com.dream.lib.intf.OnItemClickListener;
import com.dream.lib.presenter.CommonPresenter;
import com.dream.lib.util.LogUtil;
import com.dream.lib.view.CommonView;
import com.garteto.blefingerlib.bean.BleDevice;
import com.garteto.blefingerlib.service.BluetoothLeService;
import com.garteto.cow.R;
import com.garteto.cow.adapter.DeviceListAdapter;
import com.garteto.cow.base.CowApplication;
import com.garteto.cow.util.PermissionUtil;
import com.garteto.cow.view.WaveView;
import com.stag.bluetooth.BluetoothController;
import com.stag.bluetooth.OnBluetoothConnectStateChangeListener;
import com.stag.bluetooth.OnBluetoothScanListener;
import com.renmevex.segs.sterm.bluetooth.protocol.dncp.DncpProtocol;
import com.renmevex.segs.sterm.bluetooth.protocol.dncp.OnDncpEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签连接蓝牙 界面
 */
public class TagKeyConnectionActivity extends BaseActivity<CommonView, CommonPresenter> implements View.OnClickListener,
    OnDncpEventListener {

    /**
     * Hidden until the first scan result arrives, then shown in place of the wave animation.
     */
    private RecyclerView deviceRecyclerView;
    private WaveView waveView;
    private ImageView centerImage;

    /**
     * Stays null until the first device is found; startDeviceScan uses that null to tell the first
     * scan result from later ones.
     */
    private DeviceListAdapter deviceListAdapter;
    // 蓝牙实例
    private BluetoothController bluetoothController;
    /**
     * 蓝牙列表
     */
    private List<BluetoothDevice> bluetoothDevices = new ArrayList<>();

    /**
     * Kept in step with bluetoothDevices: both lists get one entry per new device, in the same
     * order, so an adapter position indexes either list. Only bleDevices is passed to the adapter.
     */
    private List<BleDevice> bleDevices = new ArrayList<>();


    private String taskId;
    private String userId;
    private String userName;
    private String keyId;
    private String keyCode;
    private String lockId;
    private String lockCode;
    private int state;  //0:开锁 1:关锁
    private String lockPassword;

    @Override
    protected void init() {
        // Extras must be loaded and the controller set up before the service binds, because the
        // bind callback can start a scan that uses bluetoothController.
        loadIntentData();
        bindBleService();
    }

    private void loadIntentData() {
        Intent intent = getIntent();
        taskId = intent.getStringExtra("task_id");
        userId = intent.getStringExtra("user_id");
        userName = intent.getStringExtra("user_name");
        keyId = intent.getStringExtra("key_id");
        keyCode = intent.getStringExtra("key_code");
        lockId = intent.getStringExtra("lock_id");
        lockCode = intent.getStringExtra("lock_code");
        lockPassword = intent.getStringExtra("lock_password");
        state = intent.getIntExtra("state", 0);  //0:开锁  1:关锁

        // The connect-state listener and the DNCP protocol are registered on this controller, so
        // onDestroy has to unregister and disconnect them.
        bluetoothController = BluetoothController.getController(this);
        bluetoothController.registerConnectStateChangeListener(new OnBluetoothConnectStateChangeListener() {
            @Override
            public void onBluetoothConnect(BluetoothDevice device, boolean succeed) {
                // On success the same task, key and lock extras are passed on unchanged, so the
                // next screen gets exactly what this one received.
                if (succeed) {
                    Intent intent = new Intent(mContext, TagLockOpeActivity.class);
                    intent.putExtra("task_id", taskId);
                    intent.putExtra("user_id", userId);
                    intent.putExtra("user_name", userName);
                    intent.putExtra("key_id", keyId);
                    intent.putExtra("key_code", keyCode);
                    intent.putExtra("lock_id", lockId);
                    intent.putExtra("lock_code", lockCode);
                    intent.putExtra("lock_password", lockPassword);
                    intent.putExtra("state", state);
                    // Request code 2 is handled in onActivityResult, which finishes this screen
                    // whatever result comes back.
                    startActivityForResult(intent, 2);
                } else {
                    LogUtil.e("onBluetoothConnect: 蓝牙连接失败");
                }
            }

            @Override
            public void onBluetoothDisconnect(BluetoothDevice device) {
                LogUtil.e("onBluetoothDisconnect: 蓝牙已断开");
            }
        });

        // The activity itself is the DNCP event listener. Its onDncp callbacks below do nothing,
        // so protocol events have no effect on this screen.
        DncpProtocol protocol = new DncpProtocol(TagKeyConnectionActivity.this, this);
        bluetoothController.setProtocol(protocol);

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
        deviceRecyclerView = view.findViewById(R.id.device_rcv);
        waveView = (WaveView) findViewById(R.id.wave);
        centerImage = (ImageView) findViewById(R.id.iv_center);
    }

    @Override
    public CommonPresenter createPresenter() {
        return new CommonPresenter();
    }

    @Override
    protected int setContentLayout() {
        return R.layout.activity_key_connection;
    }

    /**
     * 绑定蓝牙服务
     */
    private void bindBleService() {
        // The binder is cast to BluetoothLeService.LocalBinder in onServiceConnected, so this
        // intent must point at that local service.
        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        // BIND_AUTO_CREATE creates the service if it is not already running. A false return is
        // only left unlogged, and the flow then never reaches the scan.
        boolean bound = bindService(gattServiceIntent, serviceConnection, BIND_AUTO_CREATE);
        if (bound) {
            LogUtil.e("蓝牙初始化成功");
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The wave is sized to the centre image, for example a 200 px wide image gives a radius of
        // 100. The width is read here because it can still be 0 before layout has finished.
        waveView.setImageRadius(centerImage.getWidth() / 2);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The service is stored on the application only when initBluetooth succeeds. Either
            // way the flow goes on to the permission request.
            BluetoothLeService bluetoothLeService = ((BluetoothLeService.LocalBinder) service)
                .getService();
            boolean init = bluetoothLeService.initBluetooth();
            if (init) {
                CowApplication.getInstance().setBluetoothLeService(bluetoothLeService);
                BluetoothAdapter bluetoothAdapter = bluetoothLeService.getmBluetoothAdapter();
                // A null adapter skips the enable prompt and goes straight to the permission
                // check, just like an adapter that is already on.
                if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
                    Intent enableBtIntent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // Request code 1 comes back to onActivityResult. That moves on to the
                    // permission request without checking whether the user actually turned
                    // Bluetooth on.
                    startActivityForResult(enableBtIntent, 1);
                } else {
                    requestLocationPermission();
                }
            } else {
                requestLocationPermission();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not looked at for either request. Request 1 always goes on to
        // scanning, and request 2 always finishes with RESULT_OK.
        if (requestCode == 1) {
            requestLocationPermission();
        } else if (requestCode == 2) {
            // Passing RESULT_OK back lets whoever started this screen know that the lock flow
            // reached its end.
            setResult(RESULT_OK);
            finish();
        }

    }

    private void requestLocationPermission() {
        // The scan starts only from onHasPermission. If permission is refused, no callback here
        // runs, and the wave stays hidden unless a scan has already started.
        PermissionUtil.checkAndRequestMorePermissions(mContext,
            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1, new PermissionUtil.PermissionRequestSuccessCallBack() {
                @Override
                public void onHasPermission() {
                    startDeviceScan();
                }
            });
    }

    /**
     * 开始扫描设备
     */
    private void startDeviceScan() {
        waveView.setVisibility(View.VISIBLE);
        centerImage.setVisibility(View.VISIBLE);
        waveView.start();
        // onBluetoothScanFinish is empty, so the wave animation keeps running when a scan finds
        // nothing.
        bluetoothController.startScan(new OnBluetoothScanListener() {
            @Override
            public void onBluetoothScanFinish() {

            }

            @Override
            public void onBluetoothScanFindDevice(BluetoothDevice device, int rssi) {
                // BluetoothDevice equality compares hardware addresses, so the same device found
                // again in a scan is skipped rather than listed twice.
                if (!bluetoothDevices.contains(device)) {
                    bluetoothDevices.add(device);
                    BleDevice dev = new BleDevice(device, null, rssi);
                    bleDevices.add(dev);
                    // Only the first found device sets up the list. It stops the wave, swaps the
                    // views, and adds the layout manager, divider and adapter once. Later devices
                    // are already in bleDevices, which the adapter shares, so they only need a
                    // refresh.
                    if (deviceListAdapter == null) {
                        waveView.stop();
                        waveView.setVisibility(View.GONE);
                        centerImage.setVisibility(View.GONE);
                        deviceRecyclerView.setVisibility(View.VISIBLE);
                        deviceRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                        deviceRecyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
                        deviceListAdapter = new DeviceListAdapter(mActivity, bleDevices, R.layout.item_key_list_layout);
                        deviceRecyclerView.setAdapter(deviceListAdapter);
                        deviceListAdapter.setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                // position indexes bleDevices, the list the adapter displays, so
                                // the tapped row gives the device whose address is connected.
                                BluetoothDevice device = bleDevices.get(position).getDevice();
                                String address = device.getAddress();
                                bluetoothController.connect(address);
                            }
                        });
                    } else {
                        // A new device has already been added to the shared list, so a full
                        // refresh is enough to show it.
                        deviceListAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    public void onDncpLowPower() {

    }

    @Override
    public void onDncpUnlock() {

    }

    @Override
    public void onDncpLock() {

    }

    @Override
    public void onDncpLockDisconnect() {

    }

    @Override
    public void onDncpLockConnect() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_left_rl:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Setting these fields to null makes the teardown run only once, and later calls skip the
        // unbind and the disconnect.
        if (serviceConnection != null) {
            waveView.stop();
            unbindService(serviceConnection);
            serviceConnection = null;
        }
        if (bluetoothController != null) {
            // The listener is unregistered before disconnecting, so the disconnect callback does
            // not reach this finishing activity.
            bluetoothController.unregisterConnectStateChangeListener();
            bluetoothController.disconnect();
            bluetoothController = null;
        }
        super.onDestroy();
    }

}
