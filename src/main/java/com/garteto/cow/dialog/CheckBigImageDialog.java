/*
 * Shows one image full screen in a zoomable view inside a dialog, which closes when the back icon
 * is tapped. The URL constructor chains to the theme constructor with the dialog style and then
 * stores the URL. onCreate later parses that URL into a Uri and passes it to the zoom view.
 */
package com.garteto.cow.dialog;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.garteto.cow.R;
import com.garteto.cow.zoom_draweeview.ZoomableDraweeView;

public class CheckBigImageDialog extends Dialog{
    private Context context;
    private String imageUrl;

    public CheckBigImageDialog(@NonNull Context context, String imageUrl) {
        // Fields are set after delegating, which works because onCreate only runs later, when the
        // dialog is created or shown.
        this(context,R.style.DialogStyle);
        this.context = context;
        this.imageUrl = imageUrl;
    }

    /**
     * Used on its own, this leaves imageUrl unset, yet onCreate parses it. Callers should use the
     * constructor that takes the URL.
     */
    public CheckBigImageDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_check_big_image);
        Window dialogWindow = this.getWindow();
        // The attributes are changed after setContentView and written back with setAttributes.
        // MATCH_PARENT on both sides plus zero decor padding lets the image fill the window edge
        // to edge.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.getDecorView().setPadding(0,0,0,0);
        ZoomableDraweeView zoomDrawView = findViewById(R.id.dialog_image_sdv);
        zoomDrawView.setPhotoUri(Uri.parse(imageUrl),getContext());
        findViewById(R.id.dialog_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }
}
