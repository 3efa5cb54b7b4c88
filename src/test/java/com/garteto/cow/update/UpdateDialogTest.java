/*
 * Checks the update flow end to end: version info comes from the restarted backend through
 * UserModel, UpdateDialog's confirm starts a DownloadDialog, and once the download's install
 * button shows, tapping it should start a package-install view intent. The intent must carry a
 * content Uri under the app's authority with read permission granted, and the file in the cache
 * dir must hold exactly the bytes the server serves at the package url.
 */
package com.garteto.cow.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dream.lib.dialog.DownloadDialog;
import com.dream.lib.util.FileUtil;
import com.garteto.cow.R;
import com.garteto.cow.TestBackend;
import com.garteto.cow.bean.VersionInfoBean;
import com.garteto.cow.model.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {

    @Test
    public void downloadsTheServersPackageAndHandsItToTheInstaller() throws Exception {
        TestBackend.restart();
        VersionInfoBean version = (VersionInfoBean) TestBackend.await(cb -> new UserModel().checkUpdateVersion(cb)).res;
        // A bare Activity hosts the dialog so the started intent is recorded on its shadow.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        UpdateDialog dialog = new UpdateDialog(host);
        dialog.show();
        // The version number is passed as text by concatenating it with an empty string.
        dialog.setData(version.remark, version.versionName, version.version + "", version.packageUrl);
        dialog.findViewById(R.id.update_ok_tv).performClick();

        Dialog download = ShadowDialog.getLatestDialog();
        assertTrue(download instanceof DownloadDialog);
        View install = download.findViewById(R.id.dialog_rightbtn);
        // The install button is expected to become visible once the download ends; isShown also
        // needs every parent to be visible.
        TestBackend.idleUntil(() -> install.isShown());
        install.performClick();

        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // Without the read-grant flag, the installer could not open a content Uri served by this
        // app's provider.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = intent.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("com.garteto.cow", uri.getAuthority());
        byte[] expected;
        try (InputStream in = new URL(version.packageUrl).openStream()) {
            expected = in.readAllBytes();
        }
        // The file name is the url's last path segment, so a url ending in /app.apk gives app.apk,
        // both in the Uri and in the cache dir.
        String name = version.packageUrl.substring(version.packageUrl.lastIndexOf('/') + 1);
        assertEquals(name, uri.getLastPathSegment());
        // getCacheDir and the name are joined by plain concatenation, so the directory string must
        // already end with a separator.
        assertArrayEquals(expected, Files.readAllBytes(new File(FileUtil.getCacheDir() + name).toPath()));
    }
}
