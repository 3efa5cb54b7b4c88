/*
 * Drives a Bluetooth LE key through BleManager for scanning and links, and through the native
 * jblesdk library for commands and replies. Each public command records its operation in mStatus,
 * sends a request through a jni call and arms a one-second timeout. Every notification cancels
 * that timeout and is handed to jniNotifyData. Connecting is staged: a delayed connect,
 * notifications enabled on UUIDs that native code supplies, then jniConnect repeated until the key
 * answers, with failed links retried up to MAX_CONNECT_TIMES. mStatus decides which callback a
 * timeout reaches and whether the polling runnables go on, so checkStatus must see it before it is
 * replaced.
 */
package com.fennoto.blekey.keysdk;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.os.Handler;

import com.fennoto.blekey.BleManager;
import com.fennoto.blekey.callback.BleGattCallback;
import com.fennoto.blekey.callback.BleNotifyCallback;
import com.fennoto.blekey.callback.BleScanCallback;
import com.fennoto.blekey.callback.BleWriteCallback;
import com.fennoto.blekey.data.BleDevice;
import com.fennoto.blekey.exception.BleException;
import com.fennoto.blekey.scan.BleScanRuleConfig;
import com.fennoto.blekey.utils.BleLog;
import com.fennoto.blekey.utils.HexUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * @description: ble key sdk for android
 */
public class KeySdk {

    // region 常量

    public static final int HANDLE_STATUS_SUCCESS = 0;
    /**
     * Negative codes report failures to BleKeyCallback. -1 comes from the command timeout and from
     * used-up connect retries, and -2 from a link drop after data. -3 and -4 come from parameter
     * checks, before anything is sent.
     */
    public static final int HANDLE_STATUS_TIMEOUT = -1;
    public static final int HANDLE_STATUS_DISCONNECT = -2;
    public static final int HANDLE_STATUS_PARAMS_ERROR = -3;
    public static final int HANDLE_STATUS_LOCK_PARAMS_ERROR = -4;

    // endregion

    // region 单例

    private static final KeySdk ourInstance = new KeySdk();

    static {
        // Runs after ourInstance is built, since static initialisers run in text order; the
        // constructor makes no native call, so the library only has to be loaded before the first
        // command.
        System.loadLibrary("jblesdk");
    }

    /**
     * The field Handlers are built with no Looper argument, so they bind to the thread that first
     * loads this class, and that thread must have a Looper.
     */
    public static KeySdk getInstance() {
        return ourInstance;
    }

    // endregion

    // region 属性

    final int MAX_CONNECT_TIMES = 5;

    /**
     * May stay null; every report checks it first, so results are dropped until setBleKeyCallback
     * is called.
     */
    private BleKeyCallback bleKeyCallback;
    /**
     * Assigned only in onConnectSuccess; most commands send nothing while it is null, and both
     * polling runnables stop once they find it null.
     */
    private BleDevice m_bleDevice;
    /**
     * Kept from connect so that onConnectFail can retry by address.
     */
    private String mac;
    /**
     * The operation in progress, read by the timeout runnable, the notify callback, the lock-id
     * poller and the disconnect handler.
     */
    private Status mStatus;
    private KeyVersion keyVersion;
    /**
     * Lock ids staged for the key, with lockIndex as the entry setLockIds sends next; initLocks
     * resets both.
     */
    private List<String> lockList;
    private int lockIndex;
    /**
     * Holds the authority id, password string, work mode and time window that setAuthor sends; the
     * lockBy methods fill it first.
     */
    private KeyAuthority keyAuthority;

    /**
     * Each delayed or repeating runnable has its own Handler, so removeCallbacks can cancel one
     * without touching the others.
     */
    private Handler m_get_lock_id_handler = new Handler();
    private Handler m_hartbeat_handler = new Handler();
    private Handler m_timeout_handler = new Handler();
    /**
     * Failed or dropped links since connect reset it; both failure paths compare it with
     * MAX_CONNECT_TIMES.
     */
    private int m_connect_times = 0;

    /**
     * Set by the first notification after connect; once true, failed or dropped links are no
     * longer retried.
     */
    private boolean m_received_data;

    // endregion

    // region 构造方法

    private KeySdk() {
        mStatus = Status.NONE;
        // With the default version the lockBy methods call emptyLocks before anything else, until
        // setKeyVersion picks v1.
        keyVersion = KeyVersion.defaule;
        lockList = new ArrayList<>();
        lockIndex = 0;
        keyAuthority = new KeyAuthority();
    }

    // endregion

    // region 方法结构

    public void setKeyVersion(KeyVersion keyVersion) {
        // Only getV() == 1 changes behaviour: the lockBy methods then send the authority at once
        // instead of calling emptyLocks first.
        this.keyVersion = keyVersion;
    }

    /**
     * 初始化配置
     *
     * @param application 应用Application
     */
    public void init(Application application) {
        // Must run before scanning or connecting: BleManager gets the Application, then its
        // logging, reconnect, connect-timeout and operation-timeout settings.
        BleManager.getInstance().init(application);
        BleManager.getInstance()
                .enableLog(false)
                .setReConnectCount(3, 1000)
                .setConnectOverTime(5000)
                .setOperateTimeout(500);
    }

    /**
     * 开始扫描
     *
     * @param scanTimeOut       扫描时间
     * @param bleScanCallback   扫描回调
     */
    public void startScan(int scanTimeOut, BleScanCallback bleScanCallback) {
        // Filters results to the three listed device names and applies the caller's timeout; the
        // rule is installed before the scan starts, so it governs this scan.
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setDeviceName(true, "USR-BLE101", "WH-BLE 103", "WM-2000SY2")
                .setAutoConnect(true)
                .setScanTimeOut(scanTimeOut)
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);
        BleManager.getInstance().scan(bleScanCallback);
    }

    /**
     * 停止扫描
     */
    public void stopScan() {
        BleManager.getInstance().cancelScan();
    }

    /**
     * 连接蓝牙
     *
     * @param bleDevice 蓝牙设备
     */
    public void connect(final BleDevice bleDevice) {
        // Cancels any lock-id or heartbeat polling; it must run before mStatus is overwritten,
        // because checkStatus keys off the old status.
        checkStatus();
        // Resets the per-connection flag and counter, so retries and reply tracking start fresh
        // for this device.
        m_received_data = false;
        mStatus = Status.CONNECTKEY;
        m_connect_times = 0;
        mac = bleDevice.getMac();

        // The connect runs two seconds later on this thread's Looper, and its results arrive in
        // bleGattCallback.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BleManager.getInstance().connect(bleDevice, bleGattCallback);
            }
        }, 2000);

    }

    /**
     * 设置结果返回的回调
     *
     * @param callback 回调
     */
    public void setBleKeyCallback(BleKeyCallback callback) {
        bleKeyCallback = callback;
    }

    /**
     * 断开连接
     */
    public void disConnect() {
        checkStatus();
        mStatus = Status.DISCONNECTKEY;
        // The native disconnect goes out only if a link was ever made; BleManager then drops every
        // device 200 ms later.
        if (m_bleDevice != null)
            jniDisconnect();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BleManager.getInstance().disconnectAllDevice();
            }
        }, 200);
    }

    /**
     * 设置蓝牙匙的时间
     *
     * @param date 需要设置的时间
     */
    public void setDateTime(Date date) {
        checkStatus();
        mStatus = Status.SETTIME;
        // Calendar.MONTH counts from 0, hence the +1: March is 2 and is sent as 3. Fields come
        // from the default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        if (m_bleDevice != null)
            jniSetDateTime(
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    calendar.get(Calendar.SECOND)
            );
        // Armed even when there is no device, so with no link the caller gets setDateTime(-1)
        // after one second.
        testTimeOut();
    }

    /**
     * 设置超时监听
     */
    private void testTimeOut() {
        // One second after posting, m_timeout_ruannable reports a timeout for whatever mStatus is
        // by then, unless a notification removes it first.
        m_timeout_handler.postDelayed(m_timeout_ruannable, 1000);
    }

    /**
     * 获取蓝牙匙的id
     */
    public void getKeyId() {
        checkStatus();
        mStatus = Status.GETKEYID;
        if (m_bleDevice != null) {
            jniGetKeyId();
            testTimeOut();
        }
    }

    /**
     * 设置蓝牙匙的id
     *
     * @param keyId 需要设置的id
     */
    public void setKeyId(String keyId) {
        checkStatus();
        mStatus = Status.SETKEYID;
        if (m_bleDevice != null) {
            jniSetKeyId(keyId);
            testTimeOut();
        }
    }

    /**
     * 获取锁id
     */
    public void getLockId() {
        checkStatus();
        mStatus = Status.GETLOCKID;
        // post runs the poller at once; it then repeats every second until the status changes or
        // there is no device.
        m_get_lock_id_handler.post(runnableGetLockId);
    }

    /**
     * 设置密码（管理员锁，开锁密码，解锁密码）
     *
     * @param password_all  管理员锁 6位16进制
     * @param password_lock 开锁密码 6位16进制
     * @param password_ulock    解锁密码 6位16进制
     */
    public void setLockPassword(String password_all, String password_lock, String password_ulock) {
        checkStatus();
        // All three must be exactly six hex digits; on failure nothing is sent and mStatus keeps
        // its old value.
        if (!(verifyParam(password_all, 6) && verifyParam(password_lock, 6) && verifyParam(password_ulock, 6))) {
            if (bleKeyCallback != null)
                bleKeyCallback.setLockPassword(HANDLE_STATUS_PARAMS_ERROR);
            return;
        }
        mStatus = Status.SETLOCKPWD;
        if (m_bleDevice != null) {
            // Authority id 7 carries the three passwords joined by commas, such as
            // "A1B2C3,000000,FFFFFF", with work mode 0 and empty times.
            jniSetKeyAuthority(7, password_all + "," + password_lock + "," + password_ulock, 0, "", "");
            testTimeOut();
        }
    }

    /**
     * 清空密码
     *
     * @param password  需要设置的密码
     */
    public void emptyLockPassword(String password) {
        checkStatus();
        // A bad password is reported through setLockPassword, the same callback the password
        // setters use.
        if (!(verifyParam(password, 6))) {
            if (bleKeyCallback != null)
                bleKeyCallback.setLockPassword(HANDLE_STATUS_PARAMS_ERROR);
            return;
        }
        // Sends authority id 1 with the password. No timeout is armed for this step, and
        // EMPTYLOCKPWD1 has no case in the timeout runnable.
        mStatus = Status.EMPTYLOCKPWD1;
        jniSetKeyAuthority(1, password, 0, "", "");
    }

    /**
     * 设置清空密码权限
     */
    private void setEmptyAuthor() {
        // Authority id 6 goes with no password; a timeout here is reported through
        // emptyLockPassword.
        mStatus = Status.EMPTYLOCKPWD2;
        jniSetKeyAuthority(6, "", 0, "", "");
        testTimeOut();
    }

    /**
     * 密码策略
     *
     * @param passwordAll   管理员锁 6位16进制
     * @param passwordLock  开锁密码 6位16进制
     * @param passwordUlock 解锁密码 6位16进制
     */
    public void lockByPassword(String passwordAll, String passwordLock, String passwordUlock) {
        if (!(verifyParam(passwordAll, 6) && verifyParam(passwordLock, 6) && verifyParam(passwordUlock, 6))) {
            if (bleKeyCallback != null)
                bleKeyCallback.setLockPassword(HANDLE_STATUS_PARAMS_ERROR);
            return;
        }
        // Authority id 3 goes with three comma-joined passwords; the two- and one-password
        // overloads use ids 2 and 1.
        keyAuthority.setAuthorityID(3);
        keyAuthority.setPassword(passwordAll + "," + passwordLock + "," + passwordUlock);
        // Keys other than v1 go through emptyLocks(""), which sends the twelve-zero id; v1 keys
        // get the authority at once. keyAuthority keeps the staged values for setAuthor either
        // way.
        if (keyVersion.getV() != 1)
            emptyLocks("");
        else
            setAuthor();
    }

    /**
     * 密码策略
     *
     * @param passwordLock  开锁密码 6位16进制
     * @param passwordUlock 解锁密码 6位16进制
     */
    public void lockByPassword(String passwordLock, String passwordUlock) {
        if (!(verifyParam(passwordLock, 6) && verifyParam(passwordUlock, 6))) {
            if (bleKeyCallback != null)
                bleKeyCallback.setLockPassword(HANDLE_STATUS_PARAMS_ERROR);
            return;
        }
        keyAuthority.setAuthorityID(2);
        keyAuthority.setPassword(passwordLock + "," + passwordUlock);
        if (keyVersion.getV() != 1)
            emptyLocks("");
        else
            setAuthor();
    }

    /**
     * 密码策略
     *
     * @param passwordAll  管理员锁 6位16进制
     */
    public void lockByPassword(String passwordAll) {
        if (!(verifyParam(passwordAll, 6))) {
            if (bleKeyCallback != null)
                bleKeyCallback.setLockPassword(HANDLE_STATUS_PARAMS_ERROR);
            return;
        }
        keyAuthority.setAuthorityID(1);
        keyAuthority.setPassword(passwordAll);
        if (keyVersion.getV() != 1)
            emptyLocks("");
        else
            setAuthor();
    }

    /**
     * 设置权限
     */
    private void setAuthor() {
        // Sends whatever keyAuthority holds. Work mode and times keep the values of earlier calls
        // when the current lockBy method did not set them.
        checkStatus();
        mStatus = Status.SETAUTHOR;
        jniSetKeyAuthority(keyAuthority.getAuthorityID(), keyAuthority.getPassword(), keyAuthority.getWorkmode(), keyAuthority.getStarttime(), keyAuthority.getEndtime());
        testTimeOut();
    }

    /**
     * 清空锁列表
     *
     * @param lockId	锁ID
     */
    private void emptyLocks(String lockId) {
        mStatus = Status.EMPTYLOCKS;
        if (m_bleDevice != null) {
            // A null or empty id becomes twelve zeros, so emptyLocks("") sends size 0, index 0 and
            // "000000000000".
            if (lockId == null || lockId.length() <= 0)
                lockId = "000000000000";
            jniSetLock500Ids(0, 0, lockId);
            testTimeOut();
        }
    }

    /**
     * 设置使用权限列表
     */
    private void setLockIds() {
        // Sends one entry: the list size, the current lockIndex and the id at that index.
        // lockIndex must be below lockList.size() or get throws; lockIndex is not advanced here.
        if (m_bleDevice != null) {
            jniSetLock500Ids(lockList.size(), lockIndex, lockList.get(lockIndex));
            testTimeOut();
        }
    }

    /**
     * 设置某些锁在一段时间段内可用
     *
     * @param passwordAll   管理员锁 6位16进制
     * @param passwordLock  开锁密码 6位16进制
     * @param passwordUlock 解锁密码 6位16进制
     * @param lockId		锁ID
     * @param start_time	开始时间
     * @param end_time		结束时间
     */
    public void lockByTimeRange(String passwordAll, String passwordLock, String passwordUlock, String lockId, Date start_time, Date end_time) {
        // The time type formats the window as HH:mm.
        lockByRange(passwordAll, passwordLock, passwordUlock, lockId, start_time, end_time, false);
    }

    /**
     * 锁时间段为所有锁
     *
     * @param passwordAll   管理员锁 6位16进制
     * @param passwordLock  开锁密码 6位16进制
     * @param passwordUlock 解锁密码 6位16进制
     * @param start_time	开始时间
     * @param end_time		结束时间
     */
    public void lockByTimeRange(String passwordAll, String passwordLock, String passwordUlock, Date start_time, Date end_time) {
        // An empty lock id adds nothing to lockList and leads to work mode 0.
        lockByTimeRange(passwordAll, passwordLock, passwordUlock, "", start_time, end_time);
    }

    /**
     * 设置某些锁在一段日期内可用
     *
     * @param passwordAll   管理员锁 6位16进制
     * @param passwordLock  开锁密码 6位16进制
     * @param passwordUlock 解锁密码 6位16进制
     * @param lockId		锁ID
     * @param start_date	开始日期
     * @param end_date		结束日期
     */
    public void lockByDateRange(String passwordAll, String passwordLock, String passwordUlock, String lockId, Date start_date, Date end_date) {
        lockByRange(passwordAll, passwordLock, passwordUlock, lockId, start_date, end_date, true);
    }

    /**
     * 锁日期段为所有锁
     *
     * @param passwordAll   管理员锁 6位16进制
     * @param passwordLock  开锁密码 6位16进制
     * @param passwordUlock 解锁密码 6位16进制
     * @param start_date	开始日期
     * @param end_date		结束日期
     */
    public void lockByDateRange(String passwordAll, String passwordLock, String passwordUlock, Date start_date, Date end_date) {
        lockByDateRange(passwordAll, passwordLock, passwordUlock, "", start_date, end_date);
    }

    private void lockByRange(String passwordAll, String passwordLock, String passwordUlock, String lockId, Date range_start, Date range_end, boolean isDayType) {
        // Clears the staged lock list first, so ids from an earlier call never carry over, even
        // when validation below fails.
        initLocks();
        if (!(verifyParam(passwordAll, 6) && verifyParam(passwordLock, 6) && verifyParam(passwordUlock, 6))) {
            if (bleKeyCallback != null)
                bleKeyCallback.setLockPassword(HANDLE_STATUS_PARAMS_ERROR);
            return;
        }
        // A non-empty id must be exactly twelve hex digits, and it becomes the only entry in
        // lockList.
        if (lockId != null && lockId.length() > 0) {
            if (verifyParam(lockId, 12)) {
                lockList.add(lockId);
            } else {
                if (bleKeyCallback != null)
                    bleKeyCallback.setLockPassword(HANDLE_STATUS_PARAMS_ERROR);
                return;
            }
        }
        // Only two fields of each date are kept. The time type gives hours and minutes, so a start
        // at 14:05 becomes "14:05"; the day type gives month and day, so the 7th of March becomes
        // "03:07". The default locale and time zone apply.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        if (isDayType)
            sdf = new SimpleDateFormat("MM:dd");
        keyAuthority.setStarttime(sdf.format(range_start));
        keyAuthority.setEndtime(sdf.format(range_end));
        keyAuthority.setAuthorityID(4);
        // Work mode is 2 for any date range, 3 for a time range with a lock id and 0 for a time
        // range on all locks. The id was already validated, so length >= 12 here means exactly 12.
        if (isDayType)
            keyAuthority.setWorkmode(2);
        else {
            if (lockId != null && lockId.length() >= 12)
                keyAuthority.setWorkmode(3);
            else
                keyAuthority.setWorkmode(0);
        }

        keyAuthority.setPassword(passwordAll + "," + passwordLock + "," + passwordUlock);
        // On non-v1 keys emptyLocks sends this lock id, or twelve zeros when none was given.
        if (keyVersion.getV() != 1)
            emptyLocks(lockId);
        else
            setAuthor();
    }

    /**
     * 设置日期时间段
     *
     * @param passwordAll   管理员锁 6位16进制
     * @param passwordLock  开锁密码 6位16进制
     * @param passwordUlock 解锁密码 6位16进制
     * @param lockList		锁ID列表
     * @param range_start	时间段开始时间
     * @param range_end		时间段结束时间
     */
    public void lockByDateTimeRange(String passwordAll, String passwordLock, String passwordUlock, List<String> lockList, Date range_start, Date range_end) {
        initLocks();
        // The caller's list object itself is stored, not a copy. It is stored before validation,
        // so even a rejected call replaces lockList.
        if (lockList == null)
            this.lockList = new ArrayList<String>();
        else
            this.lockList = lockList;
        if (!(verifyParam(passwordAll, 6) && verifyParam(passwordLock, 6) && verifyParam(passwordUlock, 6))) {
            if (bleKeyCallback != null)
                bleKeyCallback.setLockPassword(HANDLE_STATUS_PARAMS_ERROR);
            return;
        }
        if (lockList != null && lockList.size() > 0) {
            for (String str : lockList) {
                // Each id must be non-null with at least 12 characters and then pass the exact
                // 12-hex check; any failure reports -4 and stops.
                if (str != null && str.length() >= 12) {
                    if (!verifyParam(str, 12)) {
                        if (bleKeyCallback != null)
                            bleKeyCallback.setLockPassword(HANDLE_STATUS_LOCK_PARAMS_ERROR);
                        return;
                    }
                } else {
                    if (bleKeyCallback != null)
                        bleKeyCallback.setLockPassword(HANDLE_STATUS_LOCK_PARAMS_ERROR);
                    return;
                }
            }
        }
        // keyAuthority gets a full-day window, authority id 8 and mode 0, but only the date-time
        // range is sent here; the staged values stay for setAuthor.
        keyAuthority.setStarttime("00:00");
        keyAuthority.setEndtime("23:59");
        keyAuthority.setAuthorityID(8);
        keyAuthority.setWorkmode(0);
        keyAuthority.setPassword(passwordAll + "," + passwordLock + "," + passwordUlock);
        // One Calendar is read for the start and then the end; months get +1 because Calendar
        // counts them from 0.
        Calendar c = Calendar.getInstance();
        c.setTime(range_start);
        int startyear = c.get(Calendar.YEAR);
        int startmonth = c.get(Calendar.MONTH) + 1;
        int startday = c.get(Calendar.DAY_OF_MONTH);
        int startHour = c.get(Calendar.HOUR_OF_DAY);
        int startMinute = c.get(Calendar.MINUTE);
        int startSecond = c.get(Calendar.SECOND);

        c.setTime(range_end);
        int endyear = c.get(Calendar.YEAR);
        int endmonth = c.get(Calendar.MONTH) + 1;
        int endday = c.get(Calendar.DAY_OF_MONTH);
        int endHour = c.get(Calendar.HOUR_OF_DAY);
        int endMinute = c.get(Calendar.MINUTE);
        int endSecond = c.get(Calendar.SECOND);

        mStatus = Status.TIMERANGE;
        if (m_bleDevice != null) {
            jniSetDateTimeRange(startyear, startmonth, startday, startHour, startMinute, startSecond, endyear, endmonth, endday, endHour, endMinute, endSecond);
            testTimeOut();
        }

    }

    /**
     * 清空记录
     */
    public void emptyRecords() {
        checkStatus();
        mStatus = Status.EMPTYLOGS;
        if (m_bleDevice != null) {
            jniEmptyRecords();
            testTimeOut();
        }
    }

    /**
     * 获取记录
     */
    public void getRecords() {
        checkStatus();
        mStatus = Status.READLOGS;
        if (m_bleDevice != null) {
            // Asks only for the record count; a timeout reports getRecords(-1, 0, 0, 0, "", "").
            jniGetRecordCount();
            testTimeOut();
        }
    }

    /**
     * 查询蓝牙连接状态
     *
     * @param bleDevice 设备
     * @return true为已经连接设备
     */
    public boolean isConnected(BleDevice bleDevice) {
        return BleManager.getInstance().isConnected(bleDevice);
    }

    /**
     * 获取链库的版本
     *
     * @return 库的版本
     */
    public String getSoVersion() {
        return jniGetSoVersion();
    }

    // endregion

    // region 方法体

    /**
     * 检查参数
     *
     * @param param     待检查的参数
     * @param lenght    参数位数
     * @return true为合法参数
     */
    private boolean verifyParam(String param, int lenght) {
        // True only for a non-null string of exactly the given length that HexUtil.isHexString
        // accepts; with length 6, "0A1B2C" can pass and "0A1B2" fails on length.
        return !(param == null || param.length() != lenght) && HexUtil.isHexString(param);
    }

    /**
     * Removes a poller only when the current status owns it. Callers run this before assigning
     * mStatus, because once the old status is gone the heartbeat would keep reposting.
     */
    private void checkStatus() {
        if (mStatus == Status.GETLOCKID)
            m_get_lock_id_handler.removeCallbacks(runnableGetLockId);
        if (mStatus == Status.HARTBEAT)
            m_hartbeat_handler.removeCallbacks(runnableHartBeat);
    }

    private void initLocks() {
        // A new list rather than clear(), so a list handed in by lockByDateTimeRange's caller is
        // left untouched.
        lockList = new ArrayList<String>();
        lockIndex = 0;
    }

    private void hartBeat() {
        // Sets HARTBEAT so checkStatus can cancel it later; the first tick comes one second after
        // this.
        mStatus = Status.HARTBEAT;
        m_hartbeat_handler.postDelayed(runnableHartBeat, 1000);
    }

    public String getJarVersion() {
        return "1.0.2";
    }
    // endregion

    // region jni方法

    private native String jniServerUUID();
    /**
     * Command calls return void; the two UUID calls supply the service and characteristic that are
     * subscribed in onConnectSuccess and unsubscribed in onDisConnected.
     */
    private native String jniNotifyUUID();
    private native int jniNotifyData(byte[] arr);

    private native void jniGetKeyId();
    private native void jniSetKeyId(String keyId);
    private native void jniGetLockId();
    private native void jniSetDateTime(int year, int month, int day, int hour, int minute, int second);

    private native void jniSetKeyAuthority(int authorityId, String password, int workMode, String startTime, String endTime);
    private native void jniGetRecordCount();
    private native void jniGetRecordByIndex(int index);
    private native void jniEmptyRecords();
    private native void jniSetLock500Ids(int size, int index, String lockid);
    private native void jniSetDateTimeRange(int startYear, int startMonth, int startDay, int startHour, int startMinute, int startSecond,
                                            int endYear, int endMonth, int endDay, int endHour, int endMinute, int endSecond);
    private native void jniDisconnect();
    private native void jniConnect();

    private native String jniGetSoVersion();

    // endregion

    // region 回调

    private BleWriteCallback bleWriteCallback = new BleWriteCallback() {
        @Override
        public void onWriteSuccess(int current, int total, byte[] justWrite) {
            // Logs each written chunk as spaced hex; write failures are ignored.
            BleLog.w("w:" + HexUtil.formatHexString(justWrite, true));
        }

        @Override
        public void onWriteFailure(BleException exception) {

        }
    };

    private Runnable runnableGetLockId = new Runnable() {
        @Override
        public void run() {
            // Stops on its own once the status changes or there is no device; otherwise it asks
            // for the lock id every second.
            if (m_bleDevice != null && mStatus == Status.GETLOCKID) {
                jniGetLockId();
                m_get_lock_id_handler.postDelayed(this, 1000);
            }

        }
    };

    private Runnable runnableHartBeat = new Runnable() {
        @Override
        public void run() {
            // Checks only the device, not mStatus, so the loop ends only when checkStatus removes
            // it or the device is null; each tick asks for the record count.
            if (m_bleDevice != null) {
                jniGetRecordCount();
                m_hartbeat_handler.postDelayed(this, 1000);
            }

        }
    };

    private BleNotifyCallback bleNotifyCallback = new BleNotifyCallback() {
        @Override
        public void onCharacteristicChanged(byte[] value) {
            BleLog.w(HexUtil.formatHexString(value, true));
            // Any notification counts as a reply. It marks the link as live, ends the jniConnect
            // loop and its deadline while connecting, and cancels the pending command timeout
            // before the bytes reach native code.
            m_received_data = true;
            if (mStatus == Status.CONNECTKEY) {
                m_connect_write_timeout_handler.removeCallbacks(m_connect_write_timeout_runnable);
                m_write_connnect_handler.removeCallbacks(m_write_connect_runnable);
            }
            m_timeout_handler.removeCallbacks(m_timeout_ruannable);
            jniNotifyData(value);
        }

        @Override
        public void onNotifySuccess() {
        }

        @Override
        public void onNotifyFailure(BleException exception) {
        }
    };

    private Handler m_connect_write_timeout_handler = new Handler();

    /**
     * Fires two seconds after a connect succeeds: the jniConnect loop stops, and if no
     * notification has arrived the device is disconnected 500 ms later.
     */
    private Runnable m_connect_write_timeout_runnable =new Runnable() {
        @Override
        public void run() {
            m_write_connnect_handler.removeCallbacks(m_write_connect_runnable);
            if (!m_received_data) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BleManager.getInstance().disconnect(m_bleDevice);
                    }
                }, 500);
            }
        }
    };

    private Handler m_write_connnect_handler = new Handler();

    /**
     * Repeats jniConnect every 200 ms until a notification, the two-second deadline or a
     * disconnect while connecting removes it.
     */
    private Runnable m_write_connect_runnable = new Runnable() {
        @Override
        public void run() {
            jniConnect();
            m_write_connnect_handler.postDelayed(this, 200);
        }
    };

    private Runnable m_timeout_ruannable = new Runnable() {
        @Override
        public void run() {
            // Maps the current status to its callback with code -1. Statuses without a case, such
            // as CONNECTKEY, GETLOCKID or EMPTYLOCKPWD1, report nothing; EMPTYLOCKS and SETAUTHOR
            // both report canLocked.
            if (KeySdk.this.bleKeyCallback != null) {
                switch (mStatus) {
                    case READLOGS:
                        KeySdk.this.bleKeyCallback.getRecords(HANDLE_STATUS_TIMEOUT, 0, 0, 0, "", "");
                        break;
                    case EMPTYLOGS:
                        KeySdk.this.bleKeyCallback.emptyRecords(HANDLE_STATUS_TIMEOUT);
                        break;
                    case SETKEYID:
                        KeySdk.this.bleKeyCallback.setKeyId(HANDLE_STATUS_TIMEOUT);
                        break;
                    case SETLOCKPWD:
                        KeySdk.this.bleKeyCallback.setLockPassword(HANDLE_STATUS_TIMEOUT);
                        break;
                    case GETKEYID:
                        KeySdk.this.bleKeyCallback.getKeyId(HANDLE_STATUS_TIMEOUT, "");
                        break;
                    case SETTIME:
                        KeySdk.this.bleKeyCallback.setDateTime(HANDLE_STATUS_TIMEOUT);
                        break;
                    case EMPTYLOCKPWD2:
                        KeySdk.this.bleKeyCallback.emptyLockPassword(HANDLE_STATUS_TIMEOUT);
                        break;
                    case EMPTYLOCKS:
                    case SETAUTHOR:
                        KeySdk.this.bleKeyCallback.canLocked(HANDLE_STATUS_TIMEOUT);
                        break;
                    case TIMERANGE:
                        KeySdk.this.bleKeyCallback.lockByDateTimeRange(HANDLE_STATUS_TIMEOUT);
                        break;
                }
            }

        }
    };

    private BleGattCallback bleGattCallback = new BleGattCallback() {

        @Override
        public void onStartConnect() {

        }

        @Override
        public void onConnectFail(BleDevice bleDevice, BleException exception) {
            // Retries by the saved address while the key is silent and fewer than five failures
            // are counted. Counts 0 to 4 retry; at 5 the retry stops and connect(-1) is reported,
            // and later failures below 1000 report it again.
            if (!m_received_data && m_connect_times < MAX_CONNECT_TIMES) {
                BleManager.getInstance().connect(mac, bleGattCallback);
            }

            if (m_connect_times >= MAX_CONNECT_TIMES && m_connect_times < 1000) {
                if (bleKeyCallback != null)
                    bleKeyCallback.connect(HANDLE_STATUS_TIMEOUT);
            }

            m_connect_times += 1;
        }

        @Override
        public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
            // The device is recorded first, because the commands, the pollers and the disconnect
            // path all read it.
            m_bleDevice = bleDevice;
            // Removes any loop left from an earlier success, so only one jniConnect loop runs.
            m_write_connnect_handler.removeCallbacks(m_write_connect_runnable);
            BleManager.getInstance().notify(
                    bleDevice,
                    jniServerUUID(),
                    jniNotifyUUID(),
                    bleNotifyCallback
            );

            // Starts the handshake: jniConnect every 200 ms, and a two-second deadline that stops
            // it and drops the link if the key stays silent.
            m_connect_write_timeout_handler.postDelayed(m_connect_write_timeout_runnable, 2000);
            m_write_connnect_handler.postDelayed(m_write_connect_runnable, 200);
        }

        @Override
        public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
            // Unsubscribes from the same native-supplied UUIDs before any retry.
            BleManager.getInstance().stopNotify(device, jniServerUUID(), jniNotifyUUID());
            // Only while connecting: a silent key is reconnected after 500 ms until five attempts
            // are counted, then connect(-1) is reported. The count grows even when data has
            // arrived.
            if (mStatus == Status.CONNECTKEY) {
                m_write_connnect_handler.removeCallbacks(m_write_connect_runnable);
                if (!m_received_data) {

                    if (m_connect_times < MAX_CONNECT_TIMES) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BleManager.getInstance().connect(m_bleDevice, bleGattCallback);
                            }
                        }, 500);
                    } else {
                        if (KeySdk.this.bleKeyCallback != null)
                            KeySdk.this.bleKeyCallback.connect(HANDLE_STATUS_TIMEOUT);
                    }
                }
                m_connect_times += 1;
            }

            // A drop with GATT status 8 after data was received reports disConnect(-2); other
            // drops report nothing here.
            if (status == 8 && m_received_data) {
                if (bleKeyCallback != null)
                    bleKeyCallback.disConnect(HANDLE_STATUS_DISCONNECT);
            }
        }
    };

    // endregion

}
