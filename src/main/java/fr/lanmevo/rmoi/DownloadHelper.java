package fr.lanmevo.rmoi;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

import fr.lanmevo.rmoi.main.MainActivity;
import fr.lanmevo.rmoi.permission.PermissionHelper;

public final class DownloadHelper {

    /**
     * Request code of the storage permission, answered in MainActivity.onRequestPermissionsResult.
     */
    public static final int PERMISSION_CODE = 2;

    private DownloadHelper() {
    }

    /**
     * Downloads uri into the public Downloads folder. Without the storage permission, the uri is
     * kept by MainActivity, which downloads it once the permission is granted.
     */
    public static void download(Activity activity, Uri uri) {
        if (PermissionHelper.checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSION_CODE)) {
            DownloadManager.Request request = new DownloadManager.Request(uri)
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(uri.toString(), null, null));
            ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        } else if (activity instanceof MainActivity) {
            ((MainActivity) activity).setDownloadFileUri(uri);
        }
    }
}
