/*
 * Application class that sets up process-wide services once at startup. onCreate stores the
 * singleton, initializes JPush, sets the picture root directory, and starts Fresco setup on a
 * background thread. It then creates the OkHttpModel instance, the crash handler and the X5 web
 * core, and calls DncpControl.loadLibraries. The class also holds one BluetoothLeService reference
 * that other code sets and reads through getInstance.
 */
package com.garteto.cow.base;

import android.content.Context;

import androidx.multidex.MultiDex;

import cn.jpush.android.api.JPushInterface;

import com.dream.lib.base.BaseApplication;
import com.dream.lib.constant.Constant;
import com.dream.lib.crash.CrashHandler;
import com.dream.lib.helper.FrescoHelper;
import com.dream.lib.http.model.OkHttpModel;
import com.dream.lib.util.FileUtil;
import com.dream.lib.util.LogUtil;
import com.garteto.blefingerlib.service.BluetoothLeService;
import com.renmevex.segs.sterm.DncpControl;
import com.tencent.smtt.sdk.QbSdk;

import java.io.File;

public class CowApplication extends BaseApplication {
    /**
     * Assigned in onCreate; getInstance returns null if it is called before this application's
     * onCreate has run.
     */
    private static CowApplication instance;
    private BluetoothLeService bluetoothLeService;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        JPushInterface.init(this);
        // ROOT_DIR ends with the platform file separator, so a file name can be appended to it
        // directly.
        Constant.OPE_PICTURE_CODE.ROOT_DIR = FileUtil.getAbsRootDir(this) + File.separator;

        // 子线程初始化 fresco
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a new thread so onCreate does not wait for Fresco setup; nothing here
                // joins or waits on that thread.
                FrescoHelper.init(getApplicationContext(), 512);
            }
        }).start();
        // Called only for its side effect of creating the shared OkHttpModel instance during
        // startup.
        OkHttpModel.getInstance();// 初始化

        CrashHandler.getInstance().init(this);// 异常捕获

        initTbs();

        DncpControl.loadLibraries();
    }

    /**
     * Allows the X5 core download without Wi-Fi, then starts X5 initialization with a callback
     * that only logs whether the X5 core loaded.
     */
    private void initTbs() {
        QbSdk.setDownloadWithoutWifi(true);// 非wifi条件下允许下载X5内核
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean arg0) {
                // x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
                LogUtil.e("tbs:"+arg0);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        // x5内核初始化接口
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }



    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so MultiDex is installed before any onCreate
        // setup loads classes from secondary dex files.
        MultiDex.install(base);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();// 内存过低
    }

    public static CowApplication getInstance() {
        return instance;
    }

    /**
     * @return the bluetoothLeService
     */
    public BluetoothLeService getBluetoothLeService() {
        // Null until setBluetoothLeService is called.
        return bluetoothLeService;
    }

    /**
     * @param bluetoothLeService
     *            the bluetoothLeService to set
     */
    public void setBluetoothLeService(BluetoothLeService bluetoothLeService) {
        this.bluetoothLeService = bluetoothLeService;
    }

}
