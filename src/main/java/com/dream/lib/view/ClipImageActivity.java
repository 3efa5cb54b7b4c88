/*
 * onCreate decodes the picture in two passes over the content resolver and, if decoding fails for
 * any reason, shows a toast and finishes. onClick either saves the clipped bitmap and returns its
 * path or, for cancel, finishes with no result set. A failed save keeps the screen open.
 */
package com.dream.lib.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.dream.lib.R;
import com.dream.lib.constant.Constant;
import com.dream.lib.util.BitmapUtil;
import com.dream.lib.util.ToastUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * Crop screen: shows the picture of the intent's data uri under a ClipView window; confirm saves
 * the square under the window to ROOT_DIR and returns RESULT_OK with its path in "value".
 */
public class ClipImageActivity extends Activity implements View.OnClickListener {
    private CommonClipImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_image);
        imageView = findViewById(R.id.clip_image_view);
        findViewById(R.id.clip_ok_tv).setOnClickListener(this);
        findViewById(R.id.clip_cancel_tv).setOnClickListener(this);
        Bitmap bitmap = null;
        try {
            // Failure shows up either as an exception or as a null bitmap; both end in the same
            // toast-and-finish path below.
            bitmap = load(getIntent().getData());
        } catch (IOException | RuntimeException e) {
            // reported below
        }
        if (bitmap == null) {
            ToastUtil.showToast("图片加载失败");
            finish();
            return;
        }
        imageView.setImageBitmap(bitmap);
    }

    /** Decodes the picture, sampled down to at most about 1600 px on its longer side. */
    private Bitmap load(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The stream is opened twice because the bounds pass consumes it; each try closes its own
        // stream.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        // Integer division, e.g. a 4000 px longer side gives 4000 / 1600 = 2; any side under 3200
        // px gives 1, so no sampling.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 1600);
        options.inJustDecodeBounds = false;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.clip_ok_tv) {
            // The millisecond timestamp gives each saved crop its own file rather than overwriting
            // the last one.
            String path = Constant.OPE_PICTURE_CODE.ROOT_DIR + "clip_" + System.currentTimeMillis() + ".jpg";
            // On a failed save the activity stays open, so the user can try again or cancel.
            if (BitmapUtil.SaveBitMap(this, path, imageView.clip()) == null) {
                ToastUtil.showToast("图片保存失败");
                return;
            }
            setResult(RESULT_OK, new Intent().putExtra("value", path));
        }
        // Cancel, or any other clicked view, finishes without a result, so the caller receives
        // RESULT_CANCELED.
        finish();
    }
}
