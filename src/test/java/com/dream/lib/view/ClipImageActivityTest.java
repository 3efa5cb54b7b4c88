/*
 * Runs the crop flow end to end. A 600 by 400 solid red PNG is written to the host's cache,
 * FilePickHelper.startPhotoZoom is asked to crop it in custom mode, and the intent it starts is
 * fed to a real ClipImageActivity. Pressing the confirm view must finish that activity with
 * RESULT_OK and a "value" extra. That extra must name a file under ROOT_DIR that decodes to a
 * square bitmap that is still red.
 */
package com.dream.lib.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.dream.lib.R;
import com.dream.lib.constant.Constant;
import com.garteto.cow.util.FilePickHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ClipImageActivityTest {

    @Test
    public void cropsTheFilePickHelpersPictureToASquareFileReturnedUnderValue() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // ROOT_DIR is a static the returned path is checked against; pointing it at the host's
        // files directory gives the output a writable place that the assertion can match.
        Constant.OPE_PICTURE_CODE.ROOT_DIR = host.getFilesDir() + File.separator;
        File picture = new File(host.getCacheDir(), "picked.png");
        Bitmap source = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        FilePickHelper.startPhotoZoom(host, Uri.fromFile(picture), Constant.CORP_MODE.CUSTOM_CROP, false);
        // The request code ties the started activity to the clip flow; the same intent is then
        // handed to buildActivity, so ClipImageActivity sees exactly what the helper put in it.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Constant.OPE_PICTURE_CODE.CLIP_CODE, started.requestCode);

        ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class, started.intent).setup().get();
        clip.findViewById(R.id.clip_ok_tv).performClick();

        assertTrue(clip.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
        String path = shadowOf(clip).getResultIntent().getStringExtra("value");
        assertTrue(path.startsWith(Constant.OPE_PICTURE_CODE.ROOT_DIR));
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertTrue(saved.getWidth() > 0);
        assertEquals(saved.getWidth(), saved.getHeight());
        int middle = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        // The centre pixel must be strongly red with little green, so the saved square came from
        // the red source and not from an empty bitmap.
        assertTrue(Color.red(middle) > 200 && Color.green(middle) < 60);
    }
}
