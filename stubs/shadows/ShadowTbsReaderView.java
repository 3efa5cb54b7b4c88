package shadows;

import android.content.Context;

import com.tencent.smtt.sdk.TbsReaderView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the constructor of the X5 file reader view: tbssdk 44286 ships TbsReaderView
 * with a constructor that only throws ("Current SDK not support TbsReaderView"). This one keeps
 * the context and callback, so the SDK's own preOpen/openFile/onStop run and ask the X5 core,
 * which can't be had here, whether it can open a file. Listed in robolectric.properties.
 */
@Implements(TbsReaderView.class)
public class ShadowTbsReaderView extends org.robolectric.shadows.ShadowViewGroup {
    @RealObject
    private TbsReaderView view;

    @Implementation
    protected void __constructor__(Context context, TbsReaderView.ReaderCallback callback) {
        ReflectionHelpers.setField(view, "a", context);
        ReflectionHelpers.setField(view, "d", callback);
    }
}
