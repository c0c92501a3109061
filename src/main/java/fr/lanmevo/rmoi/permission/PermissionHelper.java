/*
 * Checks runtime permissions and, in the same call, requests any that are missing. A false result
 * means a system request was started, and its answer reaches the activity's
 * onRequestPermissionsResult later under the given code.
 */
package fr.lanmevo.rmoi.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    /**
     * True only if the permission is already granted; otherwise the request is started and false
     * is returned at once.
     */
    public static boolean checkPermission (@NonNull Activity activity, String permission, int code) {
        // Checkpermission
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {

            //demande permission
            ActivityCompat.requestPermissions(activity, new String[]{ permission }, code);

            return false;
        }

        return true;
    }

    /**
     * Requests only the ungranted subset. For example, with camera granted and storage not, only
     * storage is requested and false is returned; an empty array returns true with no request.
     */
    public static boolean checkPermission (@NonNull Activity activity, String[] permissions, int code) {
        List<String> permissionsToRequest = new ArrayList<>();

        for(String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(p);
            }
        }

        if(permissionsToRequest.isEmpty()) {
            return true;
        } else {
            //demande permission
            ActivityCompat.requestPermissions(activity, permissionsToRequest.toArray(new String[permissionsToRequest.size()]), code);

            return false;
        }
    }
}
