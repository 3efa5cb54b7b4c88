/*
 * Main screen that shows work orders in three pages (waiting, in progress and finished). It also
 * has a tab header, a side drawer of navigation entries and an unread-message badge. findView must
 * fill every view field before init runs, because init binds listeners on those fields and then
 * loads data. init asks the presenter for user info and version info, and the answers come back
 * through getUserInfoSuccess and versionUpdateSuccess. The shared unreadMessageCount is changed
 * only on the main thread, from three sources: the database load, push events on the event bus and
 * the result from the message list screen. Task counts and push notices arrive as event-bus events
 * between register in initData and unregister in onDestroy.
 */
package com.garteto.cow.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.jpush.android.api.JPushInterface;

import com.dream.lib.base.BaseActivity;
import com.dream.lib.base.BaseApplication;
import com.dream.lib.factory.ThreadPoolProxyFactory;
import com.dream.lib.helper.TitleBarHelper;
import com.dream.lib.util.AppUtil;
import com.dream.lib.util.SharedPreferencesUtil;
import com.dream.lib.util.ToastUtil;
import com.dream.lib.util.UIUtil;
import com.garteto.cow.R;
import com.garteto.cow.adapter.MainFragmentAdapter;
import com.garteto.cow.bean.UserInfoBean;
import com.garteto.cow.bean.VersionInfoBean;
import com.garteto.cow.config.Constant;
import com.garteto.cow.event.JpushMessageEvent;
import com.garteto.cow.event.RefreshWaitHandleEvent;
import com.garteto.cow.event.TaskCountEvent;
import com.garteto.cow.jpush.bean.MessageBean;
import com.garteto.cow.jpush.dao.MessageDao;
import com.garteto.cow.presenter.MainPresenter;
import com.garteto.cow.ui.fragment.AlreadyFinishTaskFragment;
import com.garteto.cow.ui.fragment.HandingTaskFragment;
import com.garteto.cow.ui.fragment.WaitHandleTaskFragment;
import com.garteto.cow.update.UpdateDialog;
import com.garteto.cow.util.EventBusUtil;
import com.garteto.cow.util.PermissionUtil;
import com.garteto.cow.view.MainView;
import com.garteto.cow.view.MyDrawLayout;
import com.fennoto.blekey.keysdk.KeySdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主界面
 */
public class CowActivity extends BaseActivity<MainView, MainPresenter> implements View.OnClickListener, ViewPager.OnPageChangeListener, MainView {

    /**
     * Side drawer; the slide button opens it from the left edge.
     */
    private MyDrawLayout drawerLayout;
    /**
     * Page order is fixed: index 0 is waiting, 1 in progress, 2 finished. The same indices are
     * used by setCurrentItem in onClick, by onPageSelected and by TaskCountEvent.index.
     */
    private List<Fragment> fragments;

    /************** 头部 **************/
    private RelativeLayout waitHandleLayout, handingLayout, alreadyFinishLayout;
    private TextView waitHandleText, handingText, alreadyFinishText;
    private RelativeLayout messageLayout;
    /**
     * Unread badge; it is hidden whenever the count drops below 1 and shown again when a push or
     * the database load makes it positive.
     */
    private TextView unreadMessageText;

    /****************** 中间的工单数量 ***************/
    private TextView waitHandleCountText, handingCountText, alreadyFinishCountText;       //待处理的工单数,处理中的工单数,已完成的工单数量

    /*************** 左侧侧滑菜单 *****************/
    private RelativeLayout slideLayout;                  //点击滑动打开的按钮
    private TextView userNameText, officeText;          //用户名称|办公室
    private RelativeLayout technologyZLayout, onlineMarketLayout,
            myRankingLayout, todayWorkOrderLayout, areaStatisticsLayout,
            onlineCoursesLayout, documentCheckLayout;
    private RelativeLayout repairLayout, paramsLayout, fingerLayout, logoutLayout;      //侧滑菜单中的维修工单,系统参数,指纹解锁,退出登录
    /**
     * Built on the first logout click and reused on later clicks, so its button handlers are
     * created only once.
     */
    private AlertDialog logoutDialog;

    private ViewPager viewPager;


    @Override
    protected int setContentLayout() {
        return R.layout.activity_cow;
    }

    /**
     * Listeners are bound before data loads, so the tabs and pager respond as soon as the
     * fragments are attached.
     */
    @Override
    protected void init() {
        bindRefreshListener();
        initData();
    }

    @Override
    protected void initTitle() {
        // Hides the shared title bar; this screen draws its own header from the layout.
        new TitleBarHelper(mActivity).setHideTitleBar();
    }

    @Override
    protected void findView(View view) {
        // Each lookup depends on the id existing in activity_cow. A missing id leaves the field
        // null, and bindRefreshListener or the event handlers would then throw.
        drawerLayout = view.findViewById(R.id.drawer_layout);

        /****************** 头部控件 ******************/
        waitHandleLayout = view.findViewById(R.id.rl_wait_handle);
        handingLayout = view.findViewById(R.id.rl_handing);
        alreadyFinishLayout = view.findViewById(R.id.rl_already_finsih);
        waitHandleText = view.findViewById(R.id.tv_wait_handle);
        handingText = view.findViewById(R.id.tv_handing);
        alreadyFinishText = view.findViewById(R.id.tv_already_finish);

        /***************** ViewPager ********************/
        viewPager = view.findViewById(R.id.viewpager);

        /*********************** 工单数量 ************************/
        waitHandleCountText = view.findViewById(R.id.tv_wait_handle_count);
        handingCountText = view.findViewById(R.id.tv_handing_count);
        alreadyFinishCountText = view.findViewById(R.id.tv_already_finish_count);

        /**************** 左侧菜单 ****************/
        userNameText = view.findViewById(R.id.tv_user_name);
        officeText = view.findViewById(R.id.tv_office);
        repairLayout = view.findViewById(R.id.rl_repair);
        paramsLayout = view.findViewById(R.id.rl_params);
        fingerLayout = view.findViewById(R.id.rl_finger);
        logoutLayout = view.findViewById(R.id.rl_logout);
        slideLayout = view.findViewById(R.id.rl_slide);

        technologyZLayout = view.findViewById(R.id.rl_technology_z);
        onlineMarketLayout = view.findViewById(R.id.rl_online_market);
        myRankingLayout = view.findViewById(R.id.rl_my_ranking);
        todayWorkOrderLayout = view.findViewById(R.id.rl_today_work_order);
        areaStatisticsLayout = view.findViewById(R.id.rl_area_statistics);
        onlineCoursesLayout = view.findViewById(R.id.rl_online_courses);
        documentCheckLayout = view.findViewById(R.id.rl_document_check);

        /****************  消息 ****************/
        messageLayout = view.findViewById(R.id.rl_message);
        unreadMessageText = view.findViewById(R.id.tv_message);
    }

    /**
     * Every clickable view is routed to this activity's onClick, which branches on the view id.
     * Page swipes go to onPageSelected instead.
     */
    private void bindRefreshListener() {
        messageLayout.setOnClickListener(this);
        waitHandleLayout.setOnClickListener(this);
        handingLayout.setOnClickListener(this);
        alreadyFinishLayout.setOnClickListener(this);
        repairLayout.setOnClickListener(this);
        paramsLayout.setOnClickListener(this);
        fingerLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        slideLayout.setOnClickListener(this);
        myRankingLayout.setOnClickListener(this);
        todayWorkOrderLayout.setOnClickListener(this);
        areaStatisticsLayout.setOnClickListener(this);
        onlineCoursesLayout.setOnClickListener(this);
        documentCheckLayout.setOnClickListener(this);
        viewPager.addOnPageChangeListener(this);
        technologyZLayout.setOnClickListener(this);
        onlineMarketLayout.setOnClickListener(this);
    }

    private void initData() {
        // Tags this device with the current user id as its push alias, so pushes can target the
        // user; 10000 is the sequence number passed with the request.
        JPushInterface.setAlias(mContext, 10000, Constant.USER_ID);

        // Runs on a worker thread. Its result is added to unreadMessageCount later on the main
        // thread, after initData has returned.
        loadUnreadMessageCount();
        // The answers arrive through getUserInfoSuccess and versionUpdateSuccess.
        getPresenter().getUserInfo();
        getPresenter().checkUpdateVersion();

        fragments = new ArrayList<>();
        fragments.add(new WaitHandleTaskFragment());
        fragments.add(new HandingTaskFragment());
        fragments.add(new AlreadyFinishTaskFragment());

        MainFragmentAdapter adapter = new MainFragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // A limit of 2 with three pages keeps every fragment alive, so a page not on screen is not
        // destroyed or rebuilt when the user switches pages.
        viewPager.setOffscreenPageLimit(2);

        // Enables the two @Subscribe handlers below; it is paired with unregister in onDestroy.
        EventBusUtil.register(this);
        KeySdk.getInstance().init(getApplication());

        checkPermissions();
    }

    /**
     * 动态权限申请
     */
    private void checkPermissions() {
        // Runtime permission requests exist only from API 23. Older systems grant at install time,
        // so the IMEI is read directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 1 must match the check in onRequestPermissionsResult. The success
            // callback reads the IMEI, and a shown request reports back through that method.
            PermissionUtil.checkAndRequestMorePermissions(this, new String[]{
                            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1, new PermissionUtil.PermissionRequestSuccessCallBack() {
                        @Override
                        public void onHasPermission() {
                            loadDeviceImei();
                        }
                    });
        } else {
            loadDeviceImei();
        }
    }

    /**
     * 获取设备的IMEI
     */
    private void loadDeviceImei() {
        // 获取设备IMEI码
        TelephonyManager telephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        // Checked again because this method is reached from three paths. Without the permission it
        // returns and leaves Constant.PHONE_IMEI unchanged.
        if (ActivityCompat.checkSelfPermission(CowActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Stored in a static on Constant, so other code can read the IMEI without access to this
        // activity.
        Constant.PHONE_IMEI = telephonyManager.getDeviceId();
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Push lifecycle hooks are paired: onPause here and onResume below.
        JPushInterface.onPause(mContext);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(mContext);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops event delivery to the destroyed activity and its views.
        EventBusUtil.unregister(this);
    }

    /**
     * Starts at 0 and is changed only on the main thread: in the handler post of
     * loadUnreadMessageCount, in the MAIN-mode push subscriber and in onActivityResult.
     */
    private int unreadMessageCount;   //未读消息个数

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_slide:
                // Gravity.LEFT selects the drawer attached to the left edge.
                drawerLayout.openDrawer(Gravity.LEFT);
                break;
            case R.id.rl_message:
                //我的消息
                startActivityForResult(new Intent(mContext, MessageListActivity.class), 1);
                break;
            case R.id.rl_wait_handle:
                // Clicking a tab switches the page and applies the selected styling.
                // onPageSelected applies the same styling for swipes, so both paths leave the
                // header the same.
                viewPager.setCurrentItem(0);
                waitHandleText.setTextColor(UIUtil.getColor(R.color.white));
                alreadyFinishText.setTextColor(UIUtil.getColor(R.color.color_111111));
                waitHandleLayout.setBackgroundResource(R.mipmap.wait_select);
                handingLayout.setBackgroundResource(R.mipmap.task_normal);
                alreadyFinishLayout.setBackgroundResource(R.mipmap.task_normal);
                break;
            case R.id.rl_handing:
                viewPager.setCurrentItem(1);
                waitHandleText.setTextColor(UIUtil.getColor(R.color.color_111111));
                alreadyFinishText.setTextColor(UIUtil.getColor(R.color.color_111111));
                waitHandleLayout.setBackgroundResource(R.mipmap.task_normal);
                handingLayout.setBackgroundResource(R.mipmap.handing_select);
                alreadyFinishLayout.setBackgroundResource(R.mipmap.task_normal);
                break;
            case R.id.rl_already_finsih:
                viewPager.setCurrentItem(2);
                waitHandleText.setTextColor(UIUtil.getColor(R.color.color_111111));
                alreadyFinishText.setTextColor(UIUtil.getColor(R.color.white));
                waitHandleLayout.setBackgroundResource(R.mipmap.task_normal);
                handingLayout.setBackgroundResource(R.mipmap.task_normal);
                alreadyFinishLayout.setBackgroundResource(R.mipmap.finish_select);
                break;
            case R.id.rl_repair:
                //维修工单
                startActivity(new Intent(mContext, RepairActivity.class));
                break;
            case R.id.rl_params:
                //系统参数
                startActivity(new Intent(mContext, ParamsActivity.class));
                break;
            case R.id.rl_finger:
                //指纹 | 解锁
                startActivity(new Intent(mContext, FingerLockConnectionActivity.class));
                break;
            case R.id.rl_logout:
                // The dialog is created lazily on the first logout and shown again on later
                // clicks.
                if (null == logoutDialog) {
                    logoutDialog = new AlertDialog.Builder(mContext)
                            .setMessage("是否退出登录?")
                            .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Clears the stored user id, then opens the login screen with
                                    // is_logout set to true. This activity is not finished here.
                                    SharedPreferencesUtil.putString(mContext, "user_id", null);
                                    Intent intent1 = new Intent(mContext, LoginActivity.class);
                                    intent1.putExtra("is_logout", true);
                                    startActivity(intent1);
                                    logoutDialog.dismiss();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    logoutDialog.dismiss();
                                }
                            }).create();
                }
                logoutDialog.show();
                break;

            case R.id.rl_area_statistics:
                //区域统计
                startActivity(new Intent(mContext, AreaStatisticsActivity.class));
                break;
            case R.id.rl_document_check:
                //文档检索
                startActivity(new Intent(mContext, DocumentCheckActivity.class));
                break;
            case R.id.rl_online_courses:
                //在线课程
                startActivity(new Intent(mContext, OnlineCoursesActivity.class));
                break;
            case R.id.rl_today_work_order:
                //今日工单
                startActivity(new Intent(mContext, TodayWorkOrderActivity.class));
                break;
            case R.id.rl_my_ranking:
                //我的排名
                startActivity(new Intent(mContext, MyRankingActivity.class));
                break;
            case R.id.rl_online_market:
                //在线商城,微店
                Intent intent1 = new Intent(mContext, WebViewActivity2.class);
                intent1.putExtra("title", "在线商城");
                intent1.putExtra("url", "https://weidian.com/?userid=YOUR_SHOP_ID&wfr=c");
                startActivity(intent1);
                break;
            case R.id.rl_technology_z:
                //科技z
                startActivity(new Intent(mContext, TechnologyZActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only RESULT_OK is handled here; other result codes go to super. A RESULT_OK with a
        // request code other than 1 matches no case and is dropped.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // A missing extra counts as 0 and changes nothing. Example: badge 5 and 3 read
                    // gives 2 shown; badge 5 and 5 read gives 0, and the badge is hidden.
                    int readCount = data.getIntExtra("read_count", 0);
                    if (readCount > 0) {
                        unreadMessageCount -= readCount;
                        if (unreadMessageCount < 1) {
                            unreadMessageText.setVisibility(View.GONE);
                        } else {
                            unreadMessageText.setText(unreadMessageCount + "");
                        }
                    }
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    //收到极光推送的消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void jpushMessageEvent(JpushMessageEvent messageEvent) {
        // At 0 the badge is hidden, so it is shown before the first increment.
        if (unreadMessageCount == 0) {
            unreadMessageText.setVisibility(View.VISIBLE);
        }
        unreadMessageCount++;
        unreadMessageText.setText(unreadMessageCount + "");

        //发送刷新待处理工单的通知
        EventBusUtil.post(new RefreshWaitHandleEvent());
    }

    //获取各个不同种类任务数的通知
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void taskCountEvent(TaskCountEvent countEvent) {
        // Index 0, 1 and 2 map to the waiting, in-progress and finished count labels. A count of 0
        // hides the label, and any index outside 0 to 2 is ignored.
        if (countEvent.index == 0) {
            if (countEvent.count == 0) {
                waitHandleCountText.setVisibility(View.GONE);
            } else {
                waitHandleCountText.setVisibility(View.VISIBLE);
                waitHandleCountText.setText(countEvent.count + "");
            }
        } else if (countEvent.index == 1) {
            if (countEvent.count == 0) {
                handingCountText.setVisibility(View.GONE);
            } else {
                handingCountText.setVisibility(View.VISIBLE);
                handingCountText.setText(countEvent.count + "");
            }
        } else if (countEvent.index == 2) {
            if (countEvent.count == 0) {
                alreadyFinishCountText.setVisibility(View.GONE);
            } else {
                alreadyFinishCountText.setVisibility(View.VISIBLE);
                alreadyFinishCountText.setText(countEvent.count + "");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 1 is the code used by checkPermissions. Other codes skip the helper but still reach
        // super.
        if (requestCode == 1) {
            PermissionUtil.onRequestMorePermissionsResult(this, permissions, new PermissionUtil.PermissionCheckCallBack() {
                @Override
                public void onHasPermission() {
                    loadDeviceImei();
                }

                @Override
                public void onUserHasAlreadyTurnedDown(String... permission) {
                    // Denied but still askable: shows a toast naming the denied permissions.
                    ToastUtil.showToast(Arrays.toString(permission) + "的权限被拒绝");
                }

                @Override
                public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                    // Denied with "don't ask again": the dialog offers the system settings page,
                    // because the app can no longer show the request.
                    new AlertDialog.Builder(CowActivity.this).setMessage("申请权限异常，将影响App正常运作，点击确定进入权限管理").setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        Intent intent = new Intent();
                                        // Opens this app's details page in system settings,
                                        // addressed by a package: URI built from getPackageName().
                                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                        intent.setData(uri);
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        dialog.dismiss();
                                    }
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ToastUtil.showToast("权限被拒绝");
                        }
                    }).create().show();
                }
            });
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Empty body, required by ViewPager.OnPageChangeListener.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Applies the same header styling as the matching tab click in onClick, so swipes and taps
        // leave the header in the same state.
        if (position == 0) {
            waitHandleText.setTextColor(UIUtil.getColor(R.color.white));
            alreadyFinishText.setTextColor(UIUtil.getColor(R.color.color_111111));
            waitHandleLayout.setBackgroundResource(R.mipmap.wait_select);
            handingLayout.setBackgroundResource(R.mipmap.task_normal);
            alreadyFinishLayout.setBackgroundResource(R.mipmap.task_normal);
        } else if (position == 1) {
            waitHandleText.setTextColor(UIUtil.getColor(R.color.color_111111));
            alreadyFinishText.setTextColor(UIUtil.getColor(R.color.color_111111));
            waitHandleLayout.setBackgroundResource(R.mipmap.task_normal);
            handingLayout.setBackgroundResource(R.mipmap.handing_select);
            alreadyFinishLayout.setBackgroundResource(R.mipmap.task_normal);
        } else if (position == 2) {
            waitHandleText.setTextColor(UIUtil.getColor(R.color.color_111111));
            alreadyFinishText.setTextColor(UIUtil.getColor(R.color.white));
            waitHandleLayout.setBackgroundResource(R.mipmap.task_normal);
            handingLayout.setBackgroundResource(R.mipmap.task_normal);
            alreadyFinishLayout.setBackgroundResource(R.mipmap.finish_select);
        }
    }

    /**
     * Empty body, required by the listener interface.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Counts unread stored messages for Constant.USER_ID off the main thread, so the database
     * query does not block the UI.
     */
    private void loadUnreadMessageCount() {
        ThreadPoolProxyFactory.createCommonThreadPoolProxy().executor(new Runnable() {
            @Override
            public void run() {
                MessageDao messageDao = new MessageDao(CowActivity.this);
                List<MessageBean> beans = messageDao.queryAllMessageForUserId(Constant.USER_ID);
                int unread = 0;
                // A null or empty result leaves unread at 0.
                if (beans != null && beans.size() > 0) {
                    for (int i = 0; i < beans.size(); i++) {
                        MessageBean bean = beans.get(i);
                        boolean read = bean.isRead();
                        //未读消息
                        if (!read) {
                            unread++;
                        }
                    }
                }

                // The count is added on the main thread, where pushes also change it.
                final int count = unread;
                // Views may only be touched on the main thread, so the update is posted there. +=
                // keeps any pushes that arrived during the query. Example: 2 pushes arrive
                // meanwhile and the database finds 5 unread, so the badge shows 7.
                BaseApplication.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        unreadMessageCount += count;
                        // With a total of 0 the badge keeps its current state.
                        if (unreadMessageCount > 0) {
                            unreadMessageText.setVisibility(View.VISIBLE);
                            unreadMessageText.setText(unreadMessageCount + "");
                        }
                    }
                });
            }
        });
    }

    @Override
    public void versionUpdateSuccess(VersionInfoBean bean) {
        // A null bean is ignored. The dialog opens only when the server version number exceeds the
        // installed version code: installed 12 with server 13 shows it, while server 12 does not.
        if (null != bean) {
            int versionCode = AppUtil.getVersionCode();
            if (versionCode < (bean.version)) {
                UpdateDialog dialog = new UpdateDialog(mContext);
                // The dialog is shown first and then filled with the remark, version name, version
                // number as text and package URL.
                dialog.show();
                dialog.setData(bean.remark, bean.versionName, bean.version + "", bean.packageUrl);
            }
        }
    }

    @Override
    public void getUserInfoSuccess(UserInfoBean bean) {
        // Fills the drawer header: realName goes to the name label and the mobile field goes to
        // the office label. The bean is dereferenced without a null check.
        userNameText.setText(bean.realName);
        officeText.setText(bean.mobile);
    }
}
