/*
 * Drives the drawer's support, repair and parameters screens under Robolectric against a freshly
 * restarted test backend, and checks both what the screens show and what the backend stored. Each
 * test reaches its screen through open, which clicks a drawer item on a new CowActivity and builds
 * the target from the intent that click recorded. Choices in list dialogs go through pick, which
 * lays out the latest dialog's list so its rows exist before one is tapped. Results are read back
 * from toasts, dialogs and the server's stored records.
 */
package com.garteto.cow.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dream.lib.view.ClipImageActivity;
import com.garteto.cow.R;
import com.garteto.cow.TestBackend;
import com.garteto.cow.config.Constant;
import com.garteto.cow.dialog.CheckBigImageDialog;
import com.garteto.cow.update.UpdateDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/** The drawer's technical support, repair report and parameters screens. */
@RunWith(RobolectricTestRunner.class)
public class SupportRepairParamsTest {
    /**
     * Handle on the backend restarted for each test; tests read stored support requests and alarms
     * from it and change its version data.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // The restart comes before login because login goes through the backend. A new backend per
        // test keeps one test's submissions out of the next, which is what lets the asserts read
        // the first stored record as this test's own.
        server = TestBackend.restart();
        TestBackend.login("zhangsan", "123456");
    }

    /** Opens a drawer item of CowActivity and the screen it starts. */
    private <T extends Activity> T open(int item, Class<T> screen) {
        // setup() carries the activity through create, start and resume, so the drawer's views
        // exist and accept clicks.
        CowActivity cow = Robolectric.buildActivity(CowActivity.class).setup().get();
        cow.findViewById(item).performClick();
        // Under Robolectric the click only records the intent on the shadow. It is checked by
        // class name, then used to build the real screen, so any extras CowActivity put on it
        // reach that screen.
        Intent next = shadowOf(cow).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Taps the row of the latest CustomDialog whose text is name. */
    private static void pick(String name) {
        // Polls until a dialog exists and is showing, because the list dialog may appear only
        // after the click's work has run on the looper.
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_rcv);
        // A RecyclerView has no child rows until it is measured and laid out; the fixed 1000 x
        // 2000 box gives it room to bind rows, and rows that fall outside it would not exist as
        // children.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = (TextView) list.getChildAt(i);
            // Every row whose text matches is clicked, and the loop continues after a match. If
            // nothing matches, nothing is clicked and the caller's next assert is the one that
            // fails.
            if (row.getText().toString().equals(name)) row.performClick();
        }
    }

    @Test
    public void aSupportRequestWithItsCompanyIsStoredAndTheEmptyChecksSpeak() {
        TechnologyZActivity a = open(R.id.rl_technology_z, TechnologyZActivity.class);
        // The company field opens a list dialog, and picking a row writes the chosen name back
        // into the field.
        a.findViewById(R.id.tv_company_name).performClick();
        pick("安宁智能锁具有限公司");
        assertEquals("安宁智能锁具有限公司", ((TextView) a.findViewById(R.id.tv_company_name)).getText().toString());
        // Commit with both the phone and the description empty: the phone check runs first, so its
        // prompt is the toast seen.
        a.findViewById(R.id.tv_commit).performClick();
        assertEquals("请输入联系电话", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_tel)).setText(" 13800000000 ");
        // The phone was typed with surrounding spaces; the stored tel checked below is trimmed,
        // and the description check now gives its prompt.
        a.findViewById(R.id.tv_commit).performClick();
        assertEquals("请输入问题描述", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_question_desc)).setText("锁打不开");
        a.findViewById(R.id.tv_commit).performClick();
        // Submission goes through the backend asynchronously; the screen finishing signals that
        // the reply has arrived.
        TestBackend.idleUntil(a::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> req = server.techSupports().get(0);
        // The stored request carries the picked company's id, c2, rather than its displayed name.
        assertEquals("c2", req.get("companyId"));
        assertEquals("13800000000", req.get("tel"));
        assertEquals("锁打不开", req.get("questionDesc"));
    }

    /** The repair screen's photo strip, laid out. */
    private static RecyclerView strip(RepairActivity a) {
        // Each call measures and lays the strip out again, 2000 px wide, so callers always see the
        // rows for the adapter's current contents and findViewById can reach the add-photo cell.
        RecyclerView strip = a.findViewById(R.id.rcv_photo);
        strip.measure(0, 0);
        strip.layout(0, 0, 2000, 300);
        return strip;
    }

    @Test
    public void aRepairWithAGalleryPhotoCroppedAndUploadedIsStored() throws Exception {
        RepairActivity a = open(R.id.rl_repair, RepairActivity.class);
        // Picks an alarm type from a list dialog; its id, at2, is what the stored report must
        // carry.
        a.findViewById(R.id.tv_alarm_type).performClick();
        pick("钥匙丢失");
        // Tapping the add-photo cell opens a bottom sheet with gallery, camera and cancel entries.
        strip(a).findViewById(R.id.photograph_iv).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("相册", ((TextView) sheet.findViewById(com.dream.lib.R.id.first)).getText().toString());
        assertEquals("拍照", ((TextView) sheet.findViewById(com.dream.lib.R.id.second)).getText().toString());
        assertEquals("取消", ((TextView) sheet.findViewById(com.dream.lib.R.id.cancel)).getText().toString());
        sheet.findViewById(com.dream.lib.R.id.first).performClick();
        // The first tap asks for the permissions; once granted, a tap opens the gallery.
        shadowOf(a.getApplication()).grantPermissions(shadowOf(a).getLastRequestedPermission().requestedPermissions);
        sheet.findViewById(com.dream.lib.R.id.first).performClick();
        // The gallery request is recorded rather than run; its intent is the key used to deliver a
        // result back to the screen.
        ShadowActivity.IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());

        // A 300 x 200 PNG is served for this content Uri, so the screen can open the picked image
        // through its ContentResolver.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(a.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));
        // Delivering the pick makes the screen start the crop screen; that recorded intent is then
        // used to build ClipImageActivity directly.
        shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class, crop.intent).setup().get();
        // Dragged left, the picture (330 x 220 on screen) stops where its right edge meets the square's.
        ImageView image = clip.findViewById(com.dream.lib.R.id.clip_image_view);
        // Each pair is an action and an x at y 0: a press at 200 and moves to 150 and then 40 ask
        // for a 160 px drag, well past the stop, so the assert checks the clamp and not the raw
        // drag.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 200}, {MotionEvent.ACTION_MOVE, 150}, {MotionEvent.ACTION_MOVE, 40}, {MotionEvent.ACTION_UP, 40}}) {
            image.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], e[1], 200, 0));
        }
        // MTRANS_X of the image matrix is the picture's horizontal offset on screen; half a pixel
        // of tolerance absorbs float rounding.
        float[] m = new float[9];
        image.getImageMatrix().getValues(m);
        assertEquals(-60, m[Matrix.MTRANS_X], 0.5);
        clip.findViewById(com.dream.lib.R.id.clip_ok_tv).performClick();
        // The two activities were built separately, so the crop screen's result code and intent
        // are handed back to RepairActivity by hand.
        shadowOf(a).receiveResult(crop.intent, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        // The adapter counts the add-photo cell as an item, so one photo gives a count of two.
        TestBackend.idleUntil(() -> strip(a).getAdapter().getItemCount() == 2);

        ((EditText) a.findViewById(R.id.et_question_desc)).setText("  钥匙在现场丢失  ");
        // The description was typed with leading and trailing spaces, and the stored questionDesc
        // is expected trimmed.
        a.findViewById(R.id.tv_commit).performClick();
        TestBackend.idleUntil(a::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> report = server.alarms().get(0);
        assertEquals("at2", report.get("alarmTypeId"));
        assertEquals("钥匙在现场丢失", report.get("questionDesc"));
        List<?> ids = (List<?>) report.get("photosIds");
        // Only the single uploaded photo's id is sent; the add-photo cell contributes none.
        assertEquals(1, ids.size());
    }

    @Test
    public void aPhotoShowsLargeAndALongPressDeletesIt() throws Exception {
        RepairActivity a = open(R.id.rl_repair, RepairActivity.class);
        // As the crop screen answers, nine times.
        File cropped = new File(a.getCacheDir(), "clip.jpg");
        try (OutputStream out = new FileOutputStream(cropped)) {
            // A 220 x 220 JPEG is written into the cache dir, and the same path is reported on
            // every pass.
            Bitmap.createBitmap(220, 220, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        for (int n = 1; n <= 9; n++) {
            // onActivityResult is called directly with the clip request code and the path in the
            // value extra. Each call must add one row before the next starts, hence the wait for n
            // + 1 items.
            a.onActivityResult(Constant.OPE_PICTURE_CODE.CLIP_CODE, Activity.RESULT_OK, new Intent().putExtra("value", cropped.getPath()));
            // A fresh local per pass, because the lambda can only capture an effectively final
            // variable and n changes.
            int rows = n + 1;
            TestBackend.idleUntil(() -> strip(a).getAdapter().getItemCount() == rows);
        }
        // With nine photos the add-photo cell is hidden but still counted, as the item count of 10
        // before the delete and 9 after shows.
        assertEquals(View.GONE, strip(a).findViewById(R.id.photograph_iv).getVisibility());

        // A tap on a photo opens the large-image dialog, while a long press asks whether to delete
        // it.
        strip(a).getChildAt(0).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CheckBigImageDialog);
        strip(a).getChildAt(0).performLongClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("是否删除？", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The removal runs on the main looper after the button click, so the looper is idled
        // before counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(9, strip(a).getAdapter().getItemCount());
        // Dropping to eight photos brings the add-photo cell back into view.
        assertEquals(View.VISIBLE, strip(a).findViewById(R.id.photograph_iv).getVisibility());
    }

    @Test
    public void theParametersShowTheImeiAndVersionName() {
        // Both permissions are granted before the screen opens so it can read the device id
        // without prompting; the shadow TelephonyManager returns the id set here.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId("861234567890123");
        ParamsActivity a = open(R.id.rl_params, ParamsActivity.class);
        assertEquals("861234567890123", ((TextView) a.findViewById(R.id.tv_identify_code)).getText().toString());
        // The field with the version-code id shows the version name string, 1.0.
        assertEquals("1.0", ((TextView) a.findViewById(R.id.tv_version_code)).getText().toString());
    }

    @Test
    public void theUpdateCheckSaysCurrentOrOffersTheNewerVersion() {
        ParamsActivity a = open(R.id.rl_params, ParamsActivity.class);
        a.findViewById(R.id.tv_check_update).performClick();
        // The first check against the server's version reports that the app is current; the wait
        // loops because the check is asynchronous.
        TestBackend.idleUntil(() -> "当前已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // Raising the server's version number to 2 makes the next check find a newer build and
        // show UpdateDialog instead of a toast.
        server.data().version.version = 2;
        a.findViewById(R.id.tv_check_update).performClick();
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        Dialog update = ShadowDialog.getLatestDialog();
        // The dialog's text joins the version name 1.0 with the new number 2.
        assertEquals("新版本：1.0（2）", ((TextView) update.findViewById(R.id.update_version_tv)).getText().toString());
    }
}
