package com.garteto.cow.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dream.lib.util.SharedPreferencesUtil;
import com.dream.lib.util.UIUtil;
import com.garteto.cow.R;
import com.garteto.cow.TestBackend;
import com.garteto.cow.config.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Logging in from the launcher screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        // Restarted before each test but, unlike the other test classes, not logged in, because
        // logging in is what is under test.
        TestBackend.restart();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void fill(String name, String password, boolean agree) {
        ((EditText) activity.findViewById(R.id.et_user_name)).setText(name);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        ((CheckBox) activity.findViewById(R.id.cb_is_agree)).setChecked(agree);
        // The tap runs the local checks at once; network work only finishes when a test idles
        // through TestBackend.
        activity.findViewById(R.id.tv_login).performClick();
    }

    @Test
    public void aSampleUserLogsInAndMainActivityOpens() {
        fill("zhangsan", "123456", true);
        // Waits for either a started activity or the finish, and the asserts below require the
        // finish.
        TestBackend.idleUntil(() -> shadowOf(activity).getNextStartedActivity() != null || activity.isFinishing());
        assertTrue(activity.isFinishing());
        // The sample user zhangsan has id u1, both in the static Constant and in shared
        // preferences.
        assertEquals("u1", Constant.USER_ID);
        assertEquals("u1", SharedPreferencesUtil.getString(UIUtil.getContext(), "user_id"));
        assertTrue(SharedPreferencesUtil.getString(UIUtil.getContext(), "token").length() > 0);
        // The name and the agreement are restored on the next start.
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("zhangsan", ((EditText) next.findViewById(R.id.et_user_name)).getText().toString());
        assertTrue(((CheckBox) next.findViewById(R.id.cb_is_agree)).isChecked());
    }

    @Test
    public void theChecksShowTheirMessagesAndSendNothing() {
        // Each call breaks exactly one of name, password or agreement, so each toast shows the
        // check under test.
        fill("", "123456", true);
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        fill("zhangsan", "", true);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        fill("zhangsan", "123456", false);
        assertEquals("请同意本软件使用协议后再登录", ShadowToast.getTextOfLatestToast());
        // No token was stored, so none of these taps logged in.
        assertNull(SharedPreferencesUtil.getString(UIUtil.getContext(), "token"));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        fill("zhangsan", "000000", true);
        // The server's error text arrives only after the request, so the test waits for it, then
        // checks that the screen stays open.
        TestBackend.idleUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void forgotPasswordDialsTheNumberAndBackTwiceExits() {
        activity.findViewById(R.id.tv_forgot_password).performClick();
        // The tap opens an alert dialog; its positive button starts the dial intent once the
        // looper has run.
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());

        android.view.KeyEvent back = new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK);
        // The first back press only toasts; a second press with no clock moved in between finishes
        // the screen.
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theEyeTogglesThePasswordAndTheAgreementLinkOpensItsPage() {
        EditText password = activity.findViewById(R.id.et_password);
        activity.findViewById(R.id.iv_password_is_visible).performClick();
        // Each tap flips the input type between the raw values 144 and 128, so both directions are
        // pinned.
        assertEquals(144, password.getInputType());
        activity.findViewById(R.id.iv_password_is_visible).performClick();
        assertEquals(128, password.getInputType());
        activity.findViewById(R.id.tv_exemption).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity2.class.getName(), page.getComponent().getClassName());
        // The agreement page's URL begins with the server address from the cow.server system
        // property.
        assertTrue(page.getStringExtra("url").startsWith(System.getProperty("cow.server")));
    }
}
