/*
 * Connects to a Bluetooth lock at the address given in the launch intent and runs a command
 * exchange with it through the BluetoothLeService held by CowApplication. gattUpdateReceiver gets
 * the connection, service-discovery and data broadcasts. Service discovery schedules the init
 * command two seconds later. Each data reply is decrypted with lockPassword and dispatched on its
 * hex prefix in handleReceivedData. The init reply fills sessionKey, which is then placed into the
 * power, unlock and CB0503-answer commands, so until that reply arrives these commands carry
 * sessionKey's initial bytes. When UploadLockImageActivity returns OK, this screen also returns OK
 * and closes.
 */
package com.garteto.cow.ui.activity;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dream.lib.base.BaseActivity;
import com.dream.lib.helper.TitleBarHelper;
import com.dream.lib.presenter.CommonPresenter;
import com.dream.lib.util.LogUtil;
import com.dream.lib.view.CommonView;
import com.garteto.blefingerlib.service.BluetoothLeService;
import com.garteto.blefingerlib.utils.HexUtils;
import com.garteto.blefingerlib.utils.SampleGattAttributes;
import com.garteto.cow.R;
import com.garteto.cow.base.CowApplication;

/**
 * 指纹锁开锁或上锁操作页面：连接蓝牙锁后发送初始化命令，获取电量，点击 rl_btn 发送开锁命令，
 * 开锁成功后跳转上传锁图片页面。
 */
public class BleFingerLockOperateActivity extends BaseActivity<CommonView, CommonPresenter>
        implements View.OnClickListener {

    private TextView connectionStateView;        //已连接、已断开
    private TextView descriptionView;       //描述，如：56%
    private TextView lockStateView;        //锁状态

    private RelativeLayout operateLayout;
    private TitleBarHelper titleBarHelper;

    private String taskId;                  //任务id
    private String keyId;                   //钥匙id
    private String keyCode;                 //钥匙编码
    private int lockType;                  //锁类型
    private String lockId;                      //锁id
    private String lockCode;                    //锁编码
    /**
     * Built from the comma-separated "lock_password" extra. It is passed with every write and is
     * the key given to Decrypt.
     */
    private byte[] lockPassword;            //锁密码
    private String userId;              //用户id
    private String userName;            //用户姓名
    private ProgressDialog progressDialog;

    private String operationText;           //开锁或上锁
    /**
     * Read from the "state" extra. 0 selects the 开锁 title and any other value selects 上锁. The
     * value is forwarded unchanged to the upload page.
     */
    private int lockState;              //0-开锁 1-上锁

    /**
     * The 16-byte command that handler message 0 sends after service discovery. Its reply,
     * prefixed 0602, supplies the session key.
     */
    byte[] initCommand = new byte[]{0x06, 0x01, 0x01, 0x01, 0x00, 0x00, 0x00, 0x00, 0X00, 0X00, 0X00, 0X00, 0X00, 0X00, 0X00, 0X00};
    /**
     * Holds the most recent unlock command, built by a tap on rl_btn or by handler message 2.
     */
    byte[] commandBytes = null;
    /**
     * Four bytes copied from a decrypted 0602 reply. They go into every command that follows.
     */
    private byte[] sessionKey = new byte[4];

    @Override
    protected void init() {
        bindRefreshListener();
        initData();
    }

    @Override
    protected void initTitle() {
        titleBarHelper = new TitleBarHelper(mActivity)
                .setLeftImageRes(R.mipmap.back)
                .setLeftClickListener(this);
    }

    @Override
    protected void findView(View view) {
        connectionStateView = (TextView) view.findViewById(R.id.tv_connection_state);
        descriptionView = (TextView) view.findViewById(R.id.tv_des);
        lockStateView = (TextView) view.findViewById(R.id.tv_lock_state);
        operateLayout = (RelativeLayout) view.findViewById(R.id.rl_btn);
    }

    @Override
    protected int setContentLayout() {
        return R.layout.activity_ble_finger_lock_operate;
    }

    @Override
    public CommonPresenter createPresenter() {
        return new CommonPresenter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_btn:
                // Each command here is 16 bytes: three leading bytes, six from
                // SampleGattAttributes.password, the four session-key bytes, then three zero
                // bytes. This matches handler case 2 byte for byte.
                commandBytes = new byte[]{
                        (byte) 0x05, (byte) 0x01, (byte) 0x06, SampleGattAttributes.password[0],
                        SampleGattAttributes.password[1], SampleGattAttributes.password[2],
                        SampleGattAttributes.password[3], SampleGattAttributes.password[4],
                        SampleGattAttributes.password[5], sessionKey[0], sessionKey[1], sessionKey[2],
                        sessionKey[3], (byte) 0x00, (byte) 0x00, (byte) 0x00};
                CowApplication.getInstance().getBluetoothLeService().
                        writeCharacteristic(commandBytes, lockPassword);
                break;
            case R.id.titlebar_left_rl:
                finish();
                break;
        }
    }

    private void bindRefreshListener() {
        operateLayout.setOnClickListener(this);
    }

    private void initData() {
        // Registered before connect is called, so the connection broadcasts are not missed.
        // onDestroy unregisters it.
        registerReceiver(gattUpdateReceiver, SampleGattAttributes.makeGattUpdateIntentFilter());

        Intent dataIntent = getIntent();
        String address = dataIntent.getStringExtra("address");

        taskId = dataIntent.getStringExtra("task_id");              //任务id
        userId = dataIntent.getStringExtra("user_id");              //用户id
        userName = dataIntent.getStringExtra("user_name");          //用户姓名
        keyId = dataIntent.getStringExtra("key_id");                //钥匙id
        keyCode = dataIntent.getStringExtra("key_code");            //钥匙编码
        lockId = dataIntent.getStringExtra("lock_id");              //锁id
        lockType = dataIntent.getIntExtra("lock_type", 0);        //锁类型
        lockCode = dataIntent.getStringExtra("lock_code");          //锁编码
        String password = dataIntent.getStringExtra("lock_password");        //锁密码

        lockState = dataIntent.getIntExtra("state", 0);

        if (lockState == 0) {
            operationText = "开锁";
        } else {
            operationText = "上锁";
        }
        titleBarHelper.setMiddleTitleText(operationText);

        // Logs only whether a password was supplied, never its value.
        LogUtil.e("lockPassword:" + (password != null ? "***" : null));

        if (password != null) {
            // Expects at least 16 comma-separated decimal values, each between -128 and 127. Fewer
            // pieces throw ArrayIndexOutOfBoundsException, and a value such as "200" makes
            // Byte.parseByte throw NumberFormatException.
            String[] strings = password.split(",");
            lockPassword = new byte[]{
                    Byte.parseByte(strings[0]), Byte.parseByte(strings[1]), Byte.parseByte(strings[2])
                    , Byte.parseByte(strings[3]), Byte.parseByte(strings[4]), Byte.parseByte(strings[5])
                    , Byte.parseByte(strings[6]), Byte.parseByte(strings[7]), Byte.parseByte(strings[8])
                    , Byte.parseByte(strings[9]), Byte.parseByte(strings[10]), Byte.parseByte(strings[11])
                    , Byte.parseByte(strings[12]), Byte.parseByte(strings[13]), Byte.parseByte(strings[14])
                    , Byte.parseByte(strings[15])};
        }

        // With a null or empty address there is no dialog and no connection attempt, so no
        // broadcasts drive the rest of the exchange.
        if (!TextUtils.isEmpty(address)) {
            progressDialog = ProgressDialog.show(this, null, "正在连接...");
            CowApplication.getInstance().getBluetoothLeService().connect(address);
        }
    }

    //定时任务
    private Handler commandHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what picks the command to write; each command is encrypted with lockPassword by
            // the service call.
            switch (msg.what) {
                //发送初始化命令
                case 0:
                    CowApplication.getInstance().getBluetoothLeService().writeCharacteristic(initCommand, lockPassword);
                    break;
                //发送获取电量命令
                case 1:
                    byte[] getPowerBytes = new byte[]{
                            (byte) 0x02, (byte) 0x01, (byte) 0x01, (byte) 0x01, sessionKey[0], sessionKey[1],
                            sessionKey[2], sessionKey[3], (byte) 0x00, (byte) 0x00, (byte) 0x00,
                            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00};
                    CowApplication.getInstance().getBluetoothLeService().writeCharacteristic(getPowerBytes, lockPassword);
                    break;
                //开锁
                case 2:
                    commandBytes = new byte[]{
                            (byte) 0x05, (byte) 0x01, (byte) 0x06, SampleGattAttributes.password[0],
                            SampleGattAttributes.password[1], SampleGattAttributes.password[2],
                            SampleGattAttributes.password[3], SampleGattAttributes.password[4],
                            SampleGattAttributes.password[5], sessionKey[0], sessionKey[1], sessionKey[2],
                            sessionKey[3], (byte) 0x00, (byte) 0x00, (byte) 0x00};
                    CowApplication.getInstance().getBluetoothLeService().
                            writeCharacteristic(commandBytes, lockPassword);
                    break;
            }
        }
    };

    private void handleReceivedData(String receivedData) {
        // The reply arrives as a hex string. Only its first 16 bytes, one block, are decrypted.
        byte[] bytes = HexUtils.hexStringToBytes(receivedData);
        byte[] temp = new byte[16];
        System.arraycopy(bytes, 0, temp, 0, 16);

        byte[] decryptionData = BluetoothLeService.Decrypt(temp, lockPassword);

        // Upper-cased so that prefixes containing letters, such as "050F", "050D" and "CB0503",
        // match no matter what case the hex arrives in.
        String decryptString = HexUtils.bytesToHexString(decryptionData).toUpperCase();
        LogUtil.e("decryptString:" + decryptString);

        if (decryptString.startsWith("0602")) {
            //成功
            if (decryptionData != null && decryptionData.length == 16 && decryptionData[0] == 0x06
                    && decryptionData[1] == 0x02) {
                // Bytes 3 to 6 of the 16-byte init reply become the session key, but only after
                // the length and leading bytes are checked again.
                sessionKey[0] = decryptionData[3];
                sessionKey[1] = decryptionData[4];
                sessionKey[2] = decryptionData[5];
                sessionKey[3] = decryptionData[6];
            }
            // Follows the 0602 reply with one power request, message 1.
           commandHandler.sendEmptyMessage(1);


        } else if (decryptString.startsWith("0202")) {
            // The power reply is the point where the "正在连接..." dialog closes on the normal path.
            progressDialog.dismiss();

            //获取电量
            //失败
            if (decryptString.startsWith("020201FF")) {
                LogUtil.e("获取电量失败");
            }
            //成功
            else {
                // Characters 6 and 7 are reply byte 3, read as hex. For example, "02020138..."
                // gives "38", which is 56, shown as "56%".
                String power = decryptString.substring(6, 8);
                descriptionView.setText(Integer.parseInt(power, 16) + "%");
                LogUtil.e("当前电量：" + Integer.parseInt(power, 16));
            }

        } else if (decryptString.startsWith("0502")) {
            //开锁
            //失败
            if (decryptString.startsWith("05020101")) {
                LogUtil.e("开锁失败");
            }
            //成功
            else {
                LogUtil.e("开锁成功");

                Intent intent = new Intent(mContext, UploadLockImageActivity.class);
                intent.putExtra("task_id", taskId);
                intent.putExtra("user_id", userId);
                intent.putExtra("user_name", userName);
                intent.putExtra("key_id", keyId);
                intent.putExtra("key_code", keyCode);
                intent.putExtra("lock_id", lockId);
                intent.putExtra("lock_code", lockCode);
                intent.putExtra("state", lockState);
                // Request code 1 is the case that onActivityResult handles.
                startActivityForResult(intent, 1);
            }
        } else if (decryptString.startsWith("050F")) {
            //锁开启情况
            if (decryptString.startsWith("050F0101")) {
                // 050F replies are only logged. 050F0101 is read as closed, and anything else as
                // open.
                LogUtil.e("当前操作：锁已关闭");
            }
            else {
                LogUtil.e("当前操作：锁已开启");
            }
        } else if (decryptString.startsWith("050D")) {
            //复位
            //失败
            if (decryptString.startsWith("050D0101")) {
                LogUtil.e("当前操作：复位失败");
            }
            //成功
            else {
                LogUtil.e("当前操作：复位成功");
                // After a successful reset the status text offers to unlock again.
                lockStateView.setText("点击可再次开锁");
            }
        } else if (decryptString.startsWith("0508")) {
            //上锁
            //失败
            if (decryptString.startsWith("05080101")) {
                LogUtil.e("当前操作：上锁失败");
            }
            //成功
            else {
                LogUtil.e("当前操作：上锁成功");
            }
        } else if (decryptString.startsWith("0505")) {
            //修改密码
            //失败
            if (decryptString.startsWith("05050101")) {
                LogUtil.e("当前操作：修改密码失败");
            }
            //成功
            else {
                LogUtil.e("当前操作：修改密码成功");
            }
        } else if (decryptString.startsWith("CB0503")) {
            // A CB0503 reply is answered at once with a command laid out like the unlock command,
            // with 0x04 as its second byte.
            CowApplication.getInstance().getBluetoothLeService().writeCharacteristic(
                    new byte[]{(byte) 0x05, (byte) 0x04, (byte) 0x06, SampleGattAttributes.password[0],
                            SampleGattAttributes.password[1], SampleGattAttributes.password[2],
                            SampleGattAttributes.password[3], SampleGattAttributes.password[4],
                            SampleGattAttributes.password[5], sessionKey[0], sessionKey[1], sessionKey[2],
                            sessionKey[3], (byte) 0x00, (byte) 0x00, (byte) 0x00}, lockPassword);
        }
    }

    // Handles connection, service discovery and data events fired by the Service.
    private final BroadcastReceiver gattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Switches on the actions from the intent filter that initData registered.
            switch (intent.getAction()) {
                case BluetoothLeService.ACTION_GATT_CONNECTED:
                    connectionStateView.setText("已连接");
                    LogUtil.e("连接状态：已连接");
                    break;
                case BluetoothLeService.ACTION_GATT_DISCONNECTED:
                    // Disconnecting also closes the connecting dialog, so a failed connection does
                    // not leave it showing.
                    progressDialog.dismiss();
                    connectionStateView.setText("已断开");
                    LogUtil.e("连接状态：已断开");
                    break;
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    break;
                case BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED:
                    //延时发送初始化命令
                    commandHandler.sendEmptyMessageDelayed(0, 2000);
                    break;
                case BluetoothLeService.ACTION_BLE_REAL_DATA:
                    //回传的数据
                    String extraData = intent.getStringExtra("data");
                    // The "data" extra carries the reply as a hex string.
                    handleReceivedData(extraData);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A cancelled or failed upload goes to super and this screen stays open, so the user can
        // operate the lock again.
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 1:
                // Passes the upload's OK result back to whichever screen opened this one.
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in initData.
        unregisterReceiver(gattUpdateReceiver);
    }
}
