package com.garteto.cow.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.dream.lib.constant.Constant;
import com.dream.lib.view.ClipImageActivity;

import java.io.File;

/**
 * Picks a picture from the gallery or the camera and hands it to the crop screen. Files go under
 * Constant.OPE_PICTURE_CODE.ROOT_DIR, which the application sets.
 */
public class FilePickHelper {
    /** The file the last createPicture asked the camera to write. */
    private static String photoPath;

    public static void getPhotoByLocal(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, Constant.OPE_PICTURE_CODE.TAKE_LOCAL_PICTURE);
    }

    public static void createPicture(Activity activity) {
        File file = new File(Constant.OPE_PICTURE_CODE.ROOT_DIR, "IMG_" + System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();
        photoPath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriFor(activity, file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, Constant.OPE_PICTURE_CODE.TAKE_PHOTO);
    }

    /** A FileProvider uri (authority Constant.AUTHORITIES) from API 24 on, a file uri before. */
    public static Uri uriFor(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, com.garteto.cow.config.Constant.AUTHORITIES, file);
        }
        return Uri.fromFile(file);
    }

    /** Path of the last camera picture. */
    public static String startPhotoZoom(Activity activity) {
        return photoPath;
    }

    /**
     * Opens the crop screen for uri, or for the last camera picture when uri is null; it answers
     * CLIP_CODE with the cropped file's path in "value". Both callers pass false as the last
     * argument, which is not used.
     */
    public static void startPhotoZoom(Activity activity, Uri uri, int cropMode, boolean unused) {
        if (uri == null) uri = Uri.fromFile(new File(photoPath));
        if (cropMode == Constant.CORP_MODE.CUSTOM_CROP) {
            Intent intent = new Intent(activity, ClipImageActivity.class).setData(uri);
            activity.startActivityForResult(intent, Constant.OPE_PICTURE_CODE.CLIP_CODE);
        }
    }
}
