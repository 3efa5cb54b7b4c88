/*
 * Decodes image files scaled down by a power-of-two sample size, and writes bitmaps to disk as
 * JPEG, creating missing parent directories first.
 */
package com.dream.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具
 */
public class BitmapUtil {

    /**
     * 按最长边 maxSide 采样解码图片（inSampleSize 取2的幂），解码失败返回null
     */
    public static Bitmap decodeFile(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only pass: fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeFile(path, options);
        int side = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        // Doubles while the halved side still reaches maxSide, e.g. a 4000 px side with maxSide
        // 1000 gives 2, then 4, and stops because 4000 / 8 = 500, so the longer side stays at or
        // above maxSide.
        while (side / (sampleSize * 2) >= maxSide) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 以JPEG保存图片到 path，成功返回 path，失败返回null
     */
    public static String SaveBitMap(Context context, String path, Bitmap bitmap) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // compress returning false is reported as null, the same as an I/O error.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return null;
            }
            out.flush();
            return path;
        } catch (IOException e) {
            LogUtil.e("SaveBitMap failed: " + e);
            return null;
        }
    }
}
