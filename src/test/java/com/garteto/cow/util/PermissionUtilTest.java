/*
 * Checks PermissionUtil's two steps. checkAndRequestMorePermissions requests only the permissions
 * not yet granted and runs its callback only when none are missing, while
 * onRequestMorePermissionsResult sorts the answer into granted, denied but askable, and denied
 * with don't-ask. Each callback appends a line to calls, so every assert compares the exact order
 * of calls.
 */
package com.garteto.cow.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private final List<String> calls = new ArrayList<>();

    /**
     * Denied permissions arrive as varargs and are formatted with Arrays.toString, so the recorded
     * text shows which group each permission fell into.
     */
    private final PermissionUtil.PermissionCheckCallBack check = new PermissionUtil.PermissionCheckCallBack() {
        @Override
        public void onHasPermission() {
            calls.add("granted");
        }

        @Override
        public void onUserHasAlreadyTurnedDown(String... p) {
            calls.add("denied " + Arrays.toString(p));
        }

        @Override
        public void onUserHasAlreadyTurnedDownAndDontAsk(String... p) {
            calls.add("dontAsk " + Arrays.toString(p));
        }
    };

    @Test
    public void asksOnlyForMissingPermissionsAndSortsTheAnswer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        String[] all = {CAMERA, STORAGE, PHONE};

        // With CAMERA already granted, the request covers only the other two, and the has-callback
        // does not run.
        PermissionUtil.checkAndRequestMorePermissions(activity, all, 1, () -> calls.add("has"));
        assertEquals(List.of(), calls);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{STORAGE, PHONE}, request.requestedPermissions);
        assertEquals(1, request.requestCode);

        // A rationale of true marks STORAGE as denied but still askable, while PHONE, ungranted
        // with no rationale, counts as denied with don't-ask.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        PermissionUtil.onRequestMorePermissionsResult(activity, all, check);
        assertEquals(List.of("denied [" + STORAGE + "]", "dontAsk [" + PHONE + "]"), calls);

        calls.clear();
        shadowOf(activity.getApplication()).grantPermissions(STORAGE, PHONE);
        PermissionUtil.onRequestMorePermissionsResult(activity, all, check);
        assertEquals(List.of("granted"), calls);

        calls.clear();
        PermissionUtil.checkAndRequestMorePermissions(activity, all, 1, () -> calls.add("has"));
        // With all three granted the callback runs at once and no new request is made, so the last
        // request is the same object as before.
        assertEquals(List.of("has"), calls);
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
    }
}
