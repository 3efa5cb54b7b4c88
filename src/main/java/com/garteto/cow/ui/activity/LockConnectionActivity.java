/*
 * Finds nearby BLE lock devices and hands the chosen one to BleFingerLockOperateActivity. init
 * reads the task and lock extras, then binds BluetoothLeService. Once the service connects,
 * Bluetooth is set up, the user is asked to turn it on if it is off, and location permission is
 * requested before startScan runs. startScan runs a 5-second LE scan filtered by a service UUID,
 * and leScanCallback keeps devices whose advertisement passes isTargetAdvertisement, building the
 * list on the first match. Tapping a row forwards every extra plus the device address with request
 * code 2, and that screen's return closes this one with RESULT_OK.
 */
package com.garteto.cow.ui.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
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
import com.garteto.blefingerlib.utils.ParseLeAdvData;
import com.garteto.blefingerlib.utils.SampleGattAttributes;
import com.garteto.cow.R;
import com.garteto.cow.adapter.DeviceListAdapter;
import com.garteto.cow.base.CowApplication;
import com.garteto.cow.util.PermissionUtil;
import com.garteto.cow.view.WaveView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 锁连接界面
 */
public class LockConnectionActivity extends BaseActivity<CommonView, CommonPresenter> implements
		View.OnClickListener {

	private RecyclerView deviceList;
	private WaveView waveView;
	private ImageView centerImage;

	/**
	 * Guards startScan against overlapping scans. It is set when a scan starts, and cleared by the
	 * 5-second stop task or when no service or adapter is available.
	 */
	private boolean scanning = false;
	/**
	 * Created lazily on the first matching device, so null means the result list has not been
	 * shown yet on this screen.
	 */
	private DeviceListAdapter deviceAdapter;
	/**
	 * Every device reported during the current scan, matched or not. It is used only to drop
	 * repeat reports and is cleared at each scan start.
	 */
	private List<BluetoothDevice> scannedDevices = new ArrayList<>();
	/**
	 * Devices that passed the advertisement filter, in arrival order. Row positions in the adapter
	 * index into this list.
	 */
	private List<BleDevice> bleDevices = new ArrayList<>();

	/**
	 * Runs after bindService succeeds. If initBluetooth returns true, the service is published
	 * through CowApplication so startScan can reach it. A disabled adapter triggers the system
	 * enable request with code 1, and its result in onActivityResult starts the scan. If
	 * initBluetooth fails, the service is not stored, and startScan then relies on whatever
	 * CowApplication already holds.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			BluetoothLeService bluetoothLeService = ((BluetoothLeService.LocalBinder) service)
					.getService();
			// 初始化蓝牙
			if (bluetoothLeService.initBluetooth()) {
				CowApplication.getInstance().setBluetoothLeService(bluetoothLeService);
				BluetoothAdapter bluetoothAdapter = bluetoothLeService.getmBluetoothAdapter();
				if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, 1);
				} else {
					requestPermissionAndScan();
				}
			} else {
				requestPermissionAndScan();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	};

	/**
	 * Task, user, key and lock details copied from the launching intent and passed on unchanged to
	 * the operate screen.
	 */
	private String taskId;
	private String userId;
	private String userName;
	private String keyId;
	private String keyCode;
	private String lockId;
	private int lockType;
	private String lockCode;
	private String lockPassword;
	private int state; // 0：开锁 1:上锁

	@Override
	protected int setContentLayout() {
		return R.layout.activity_key_connection;
	}

	@Override
	protected void init() {
		loadIntentData();
		bindLeService(); // 绑定服务
	}

	private void loadIntentData() {
		Intent intent = getIntent();
		taskId = intent.getStringExtra("task_id");
		userId = intent.getStringExtra("user_id");
		userName = intent.getStringExtra("user_name");
		keyId = intent.getStringExtra("key_id");
		keyCode = intent.getStringExtra("key_code");
		lockId = intent.getStringExtra("lock_id");
		// lock_type and state default to 0 when absent; the string extras stay null.
		lockType = intent.getIntExtra("lock_type",0);
		lockCode = intent.getStringExtra("lock_code");
		lockPassword = intent.getStringExtra("lock_password");
		state = intent.getIntExtra("state", 0);
	}

	@Override
	protected void initTitle() {
		new TitleBarHelper(mActivity)
				.setMiddleTitleText("搜索设备")
				.setLeftImageRes(R.mipmap.back)
				.setLeftClickListener(this);
	}

	@Override
	public CommonPresenter createPresenter() {
		return null;
	}

	@Override
	protected void findView(View view) {
		deviceList = (RecyclerView) view.findViewById(R.id.device_rcv);
		waveView = (WaveView) findViewById(R.id.wave);
		centerImage = (ImageView) findViewById(R.id.iv_center);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void bindLeService() {
		Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
		// BIND_AUTO_CREATE creates the service if needed. A true return only means the bind was
		// accepted; onServiceConnected arrives later on the main thread.
		boolean ok = bindService(gattServiceIntent, serviceConnection, BIND_AUTO_CREATE);
		if (ok) {
			LogUtil.e("蓝牙初始化成功");
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs once the window has focus, when centerImage has been laid out and has a real width.
		// The wave radius is half that width, so 120 px wide gives 60.
		waveView.setImageRadius(centerImage.getWidth() / 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is the Bluetooth enable prompt, and the scan starts whatever the user chose.
		// Request 2 is the operate screen: returning from it with any result reports RESULT_OK to
		// this screen's caller and closes it.
		if (requestCode == 1) {
			requestPermissionAndScan();
		} else if (requestCode == 2) {
			setResult(RESULT_OK);
			finish();
		}
	}

	private void requestPermissionAndScan() {
		// The scan is started only from this callback's onHasPermission.
		PermissionUtil.checkAndRequestMorePermissions(mContext,
				new String[] { Manifest.permission.ACCESS_COARSE_LOCATION }, 1,
				new PermissionUtil.PermissionRequestSuccessCallBack() {
					@Override
					public void onHasPermission() {
						startScan();
					}
				});
	}

	private void startScan() {
		// The animation is shown and restarted before the scanning check, so a call during a
		// running scan only refreshes the visuals.
		waveView.setVisibility(View.VISIBLE);
		centerImage.setVisibility(View.VISIBLE);
		waveView.start();
		if (scanning) {
			return;
		}
		scanning = true;
		final BluetoothLeService bluetoothLeService = CowApplication.getInstance().getBluetoothLeService();
		if (bluetoothLeService != null) {
			final BluetoothAdapter bluetoothAdapter = bluetoothLeService.getmBluetoothAdapter();
			if (bluetoothAdapter == null) {
				scanning = false;
				return;
			}
			// Both lists are cleared so each scan starts with fresh duplicate tracking and a fresh
			// result list.
			scannedDevices.clear();
			bleDevices.clear();
			// Only advertisements carrying bltServerUUID are delivered to leScanCallback.
			bluetoothAdapter
					.startLeScan(new UUID[]{SampleGattAttributes.bltServerUUID},
							leScanCallback);
			// 扫描5秒钟
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// Runs 5000 ms after the scan starts. It clears scanning so a later startScan
					// can run, and it stops the scan on the adapter captured at start.
					scanning = false;
					bluetoothAdapter.stopLeScan(leScanCallback);
				}
			}, 5000);
		} else {
			scanning = false;
		}
	}

	/**
	 * 默认只获取KeyID为 0102
	 *
	 * @param scanRecord 广播内容
	 */
	private boolean isTargetAdvertisement(byte[] scanRecord) {
		// Extracts the advertisement field of type 0xff. The result is true only when that field
		// has at least two bytes and they are 1 then 2. For example, a field of 01 02 05 passes,
		// while 02 01 or a single byte fails.
		byte[] keyIds = ParseLeAdvData.adv_report_parse((short) 0xff,
				scanRecord);
		// 若没取到，则取下一个设备;否则获取广播中的02值
		if ((keyIds == null) || (keyIds.length < 2)) {
			return false;
		} else { // 若keyIds中有01 02,则为可操作的设备
			if (keyIds[0] == 1 && keyIds[1] == 2) {
				return true;
			} else {
				return false;
			}
		}
	}

	private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			// Deduplication happens before filtering, so a device's first report decides it for
			// the whole scan, and a later report with a matching record is ignored. contains
			// relies on BluetoothDevice equality, which compares hardware addresses.
			LogUtil.e("device:" + (device == null ? "为空" : device.getName()));
			//去重处理
			if (!scannedDevices.contains(device)) {
				scannedDevices.add(device);
			} else {
				return;
			}
			//解析出只有KeyID为 0102的设备
			if (scanRecord != null && isTargetAdvertisement(scanRecord)) {
				BleDevice bleDevice = new BleDevice(device, scanRecord, rssi);
				bleDevices.add(bleDevice);
				// On the first match, the animation is stopped and swapped for the list, and the
				// adapter and click handler are wired once. Later matches only refresh the
				// adapter.
				if (deviceAdapter == null) {
					waveView.stop();
					waveView.setVisibility(View.GONE);
					centerImage.setVisibility(View.GONE);
					deviceList.setVisibility(View.VISIBLE);
					deviceList.setLayoutManager(new LinearLayoutManager(mContext));
					deviceList.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
					deviceAdapter = new DeviceListAdapter(mActivity, bleDevices, R.layout.item_key_list_layout);
					deviceList.setAdapter(deviceAdapter);
					deviceAdapter.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(int position) {
							// position indexes bleDevices, the list the adapter was built from.
							BleDevice bleDevice = bleDevices.get(position);
							//连接蓝牙设备
							Intent intent = new Intent(mActivity,BleFingerLockOperateActivity.class);
							intent.putExtra("task_id",taskId);
							intent.putExtra("user_id",userId);
							intent.putExtra("user_name",userName);
							intent.putExtra("key_id",keyId);
							intent.putExtra("key_code",keyCode);
							intent.putExtra("lock_id",lockId);
							intent.putExtra("lock_type",lockType);
							intent.putExtra("lock_code",lockCode);
							intent.putExtra("lock_password",lockPassword);
							intent.putExtra("state",state); //0:开锁 1：关锁
							intent.putExtra("address",bleDevice.getDevice().getAddress());
							// Request code 2 makes onActivityResult finish this screen when the
							// operate screen returns.
							startActivityForResult(intent,2);
						}
					});
				} else {
					deviceAdapter.notifyDataSetChanged();
				}
			}
		}
	};


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.titlebar_left_rl:
				finish();
				break;
		}
	}

	@Override
	protected void onDestroy() {
		// The null check and reset keep unbindService to a single call for this connection.
		if (serviceConnection != null) {
			waveView.stop();
			unbindService(serviceConnection);
			serviceConnection = null;
		}
		super.onDestroy();
	}
}
