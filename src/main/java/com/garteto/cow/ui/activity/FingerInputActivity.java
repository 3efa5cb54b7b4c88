/*
 * Screen for fingerprint enrolment that listens on the event bus for FingerOpeEvent and animates a
 * finger image as each step arrives. initData registers the activity and reads two byte arrays
 * from the launching intent, then initVectorDrawable loads six animated drawables keyed 1 to 6.
 * Each type 2 event either ends enrolment with a toast, RESULT_OK and finish, or plays the next
 * animation in the cycle. The bus registration lasts until onDestroy.
 */
package com.garteto.cow.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.view.View;
import android.widget.ImageView;

import com.dream.lib.base.BaseActivity;
import com.dream.lib.helper.TitleBarHelper;
import com.dream.lib.presenter.CommonPresenter;
import com.dream.lib.util.ToastUtil;
import com.dream.lib.view.CommonView;
import com.garteto.cow.R;
import com.garteto.cow.event.FingerOpeEvent;
import com.garteto.cow.util.EventBusUtil;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 指纹录入
 */

public class FingerInputActivity extends BaseActivity<CommonView, CommonPresenter> implements View.OnClickListener{
    private ImageView fingerImage;
    public AnimatedVectorDrawable bezierAnimator;
    /**
     * Keys 1 to 6 match the range animIndex cycles through.
     */
    public HashMap<Integer, AnimatedVectorDrawable> vectorDrawableHashMap = new HashMap<>();
    /**
     * Key of the animation to play next; it starts at 1 and wraps after 6.
     */
    private int animIndex = 1;
    private byte[] tokenBytes;
    private byte[] keyBytes;

    @Override
    protected void init() {
        initData();
        initVectorDrawable();
    }

    @Override
    protected void initTitle() {
        new TitleBarHelper(mActivity).setMiddleTitleText("指纹录入")
                .setLeftImageRes(R.mipmap.back)
                .setLeftClickListener(this);
    }


    @Override
    protected int setContentLayout() {
        return R.layout.activity_finger_input;
    }

    @Override
    protected void findView(View view) {
        fingerImage = (ImageView) view.findViewById(R.id.iv_finger);
    }

    @Override
    public CommonPresenter createPresenter() {
        // This screen has no presenter; its progress comes from bus events.
        return null;
    }

    @SuppressLint("NewApi")
    public void initVectorDrawable() {
        // getDrawable with a theme argument needs API 21, which the NewApi suppression on this
        // method covers; the null theme loads each drawable without one.
        vectorDrawableHashMap.put(1, (AnimatedVectorDrawable) this.getResources().getDrawable(R.drawable.bezier_anim01, null));
        vectorDrawableHashMap.put(2, (AnimatedVectorDrawable) this.getResources().getDrawable(R.drawable.bezier_anim02, null));
        vectorDrawableHashMap.put(3, (AnimatedVectorDrawable) this.getResources().getDrawable(R.drawable.bezier_anim03, null));
        vectorDrawableHashMap.put(4, (AnimatedVectorDrawable) this.getResources().getDrawable(R.drawable.bezier_anim04, null));
        vectorDrawableHashMap.put(5, (AnimatedVectorDrawable) this.getResources().getDrawable(R.drawable.bezier_anim05, null));
        vectorDrawableHashMap.put(6, (AnimatedVectorDrawable) this.getResources().getDrawable(R.drawable.bezier_anim06, null));
    }

    // Plays the next of the six finger animations, cycling back to the first
    @SuppressLint("NewApi")
    private void playNextFingerAnimation() {
        // While an animation is still running the call does nothing, so events arriving
        // mid-animation neither restart it nor advance animIndex.
        if(bezierAnimator != null && bezierAnimator.isRunning()) return;
        bezierAnimator = vectorDrawableHashMap.get(animIndex);
        fingerImage.setImageDrawable(bezierAnimator);
        bezierAnimator.start();
        animIndex++;
        // After animation 6 plays, animIndex becomes 7 and is reset to 1.
        if(animIndex > 6)  animIndex = 1;
    }

    private void initData() {
        // Registration here pairs with the unregister in onDestroy.
        EventBusUtil.register(this);
        Intent intent = getIntent();
        tokenBytes = intent.getByteArrayExtra("token_bytes");
        keyBytes = intent.getByteArrayExtra("keys");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.titlebar_left_rl:
                finish();
                break;
        }
    }


    /**
     * Delivered on the main thread, so the toast, the animation and finish all run on the UI
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fingerOnEvent(FingerOpeEvent fingerOpeEvent){
        // Events of any other type are ignored.
        if(fingerOpeEvent.type == 2) {
            if(fingerOpeEvent.registerSuccess){
                ToastUtil.showToast("恭喜您,录入成功");
                // RESULT_OK tells the calling screen that enrolment succeeded before this one
                // closes.
                setResult(RESULT_OK);
                finish();
            }else{
                playNextFingerAnimation();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtil.unregister(this);
    }
}
