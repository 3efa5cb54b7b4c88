/*
 * Home screen with four image tiles, plus static helpers that launch another installed app by its
 * package name. All tile clicks go through one onClick switch. The cow tile opens CowActivity, the
 * safety course tile opens WebViewActivity2 with a "url" extra, and the other two tiles only show
 * a toast. The helpers meet in openPackage, which needs both a context for the target package and
 * its resolved launcher intent. The back key is taken over, so leaving the app takes two presses
 * close together.
 */
package com.garteto.cow.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dream.lib.base.BaseActivity;
import com.dream.lib.helper.TitleBarHelper;
import com.dream.lib.presenter.CommonPresenter;
import com.dream.lib.util.ActivityManager;
import com.dream.lib.util.ToastUtil;
import com.dream.lib.view.CommonView;
import com.garteto.cow.R;

import java.util.List;

public class MainActivity extends BaseActivity<CommonView, CommonPresenter> implements View.OnClickListener {

    private ImageView cowImage, electricBoxImage, safetyCourseImage, jobControlImage;
    /**
     * Time in milliseconds of the last back press that showed the exit hint. It is zero until
     * then, so the first press always shows the hint.
     */
    private long lastBackPressTime;

    @Override
    protected void init() {
        // This dereferences the tile fields, so findView must already have filled them before init
        // runs.
        bindRefreshListener();
    }

    @Override
    protected void initTitle() {
        new TitleBarHelper(mActivity).setHideTitleBar();
    }

    @Override
    protected int setContentLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void findView(View rootView) {
        cowImage = (ImageView) rootView.findViewById(R.id.iv_cow);
        electricBoxImage = (ImageView) rootView.findViewById(R.id.iv_intelligent_electric_box);
        safetyCourseImage = (ImageView) rootView.findViewById(R.id.iv_safety_course);
        jobControlImage = (ImageView) rootView.findViewById(R.id.iv_job_control);
    }

    private void bindRefreshListener() {
        cowImage.setOnClickListener(this);
        electricBoxImage.setOnClickListener(this);
        safetyCourseImage.setOnClickListener(this);
        jobControlImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The electric box and job control tiles open nothing; any id not listed falls through
        // with no action.
        switch (v.getId()) {
            case R.id.iv_cow:
                startActivity(new Intent(mContext, CowActivity.class));
                break;
            case R.id.iv_intelligent_electric_box:
                ToastUtil.showToast("暂未开放");
                break;
            case R.id.iv_safety_course:
                Intent intent = new Intent(this, WebViewActivity2.class);
                intent.putExtra("url", "https://course.example/");
                startActivity(intent);
                break;
            case R.id.iv_job_control:
                ToastUtil.showToast("暂未开放");
                break;
        }
    }

    /**
     * 根据包名获得该App的启动Intent
     */
    public static Intent getAppOpenIntentByPackageName(Context context, String packageName) {
        // Returns null when no launcher activity of the given package is found, so callers must
        // check the result, as openPackage does.
        PackageManager mPackageManager = context.getPackageManager();
        Intent mainIntent =new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Lists the launcher activities of every installed app. The loop keeps the first entry
        // whose package matches, so a package with several launcher entries opens the one listed
        // first.
        List<ResolveInfo> resolveInfoList = mPackageManager .queryIntentActivities(mainIntent, 1);
        String className = null;
        for (int i =0; i < resolveInfoList.size(); i++) {
            ResolveInfo resolveInfo = resolveInfoList.get(i);
            // 这里的packageName参数为需要开启的应用包名
            if (resolveInfo.activityInfo.packageName.equals(packageName)) {
                className = resolveInfo.activityInfo.name;
                break;
            }
        }
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        // Pinning the component makes the MAIN/LAUNCHER intent, with its new-task flags, open
        // exactly the matched activity.
        ComponentName componentName = new ComponentName(packageName, className);
        mainIntent.setComponent(componentName);
        return mainIntent;
    }

    /**
     * 获取另一个app的Context
     */
    public static Context getPackageContext(Context context, String packageName) {
        Context pkgContext = null;
        if (context.getPackageName().equals(packageName)) {
            pkgContext = context;
        } else {
            // 创建第三方应用的上下文环境
            try {
                // If the package is not installed, the exception is caught and logged, and null is
                // returned.
                pkgContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE );
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return pkgContext;
    }

    /**
     * 开始（打开）App
     */
    public static boolean openPackage(Context context, String packageName) {
        Context pkgContext = getPackageContext(context, packageName);
        Intent intent = getAppOpenIntentByPackageName(context, packageName);
        // Returns false and starts nothing when either lookup failed; for example, an uninstalled
        // package gives both a null context and a null intent.
        if (pkgContext != null && intent != null) {
            pkgContext.startActivity(intent);
            return true;
        }
        return false;
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key stops the default handling from closing the screen. Every other
        // key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void handleBackPress() {
        // Example: a press at 10000 ms, with the stored time at 0, shows the hint and stores
        // 10000. A second press at 11500 is 1500 ms later, so the app exits. A press at 12500
        // would show the hint again. A gap of exactly 2000 ms still exits.
        if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            ActivityManager.getAppManager().AppExit(this);
        }
    }

    /**
     * This screen uses no presenter.
     */
    @Override
    public CommonPresenter createPresenter() {
        return null;
    }

}
