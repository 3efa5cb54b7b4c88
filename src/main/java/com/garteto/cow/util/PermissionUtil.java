/*
 * Pairs a check-and-request step with a later re-check of the same permissions once the system
 * dialog has answered. The first call reports success at once when nothing is missing and
 * otherwise only asks. The second sorts what is still missing by whether the system would show a
 * rationale.
 */
package com.garteto.cow.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: asks only for those not yet granted, and sorts a request's outcome into
 * granted, denied, and denied with "don't ask again".
 */
public class PermissionUtil {

    public interface PermissionRequestSuccessCallBack {
        void onHasPermission();
    }

    public interface PermissionCheckCallBack {
        void onHasPermission();

        void onUserHasAlreadyTurnedDown(String... permission);

        void onUserHasAlreadyTurnedDownAndDontAsk(String... permission);
    }

    /** The context must be an Activity when some permission is missing. */
    public static void checkAndRequestMorePermissions(Context context, String[] permissions, int requestCode,
                                                      PermissionRequestSuccessCallBack callBack) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            // Only permissions not yet granted go into the request, so granted ones are never
            // asked again.
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        }
        if (missing.isEmpty()) {
            callBack.onHasPermission();
        } else {
            // No callback here; the outcome comes later, when the activity receives the request
            // result.
            ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[0]), requestCode);
        }
    }

    public static void onRequestMorePermissionsResult(Context context, String[] permissions, PermissionCheckCallBack callBack) {
        List<String> denied = new ArrayList<>();
        List<String> dontAsk = new ArrayList<>();
        for (String p : permissions) {
            // Reads the current grant state rather than the dialog's results, so any permission
            // granted by then is skipped.
            if (ContextCompat.checkSelfPermission(context, p) == PackageManager.PERMISSION_GRANTED) continue;
            // A rationale is offered after a plain refusal but not after "don't ask again", which
            // is what splits the two lists.
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, p)) denied.add(p);
            else dontAsk.add(p);
        }
        // Both refusal callbacks can fire in one call; success fires only when nothing is left,
        // which includes an empty array.
        if (!denied.isEmpty()) callBack.onUserHasAlreadyTurnedDown(denied.toArray(new String[0]));
        if (!dontAsk.isEmpty()) callBack.onUserHasAlreadyTurnedDownAndDontAsk(dontAsk.toArray(new String[0]));
        if (denied.isEmpty() && dontAsk.isEmpty()) callBack.onHasPermission();
    }
}
