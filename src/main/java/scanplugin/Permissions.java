/*
 * Asks the user at runtime for storage read, storage write and camera access that the app does not
 * yet hold. requestPermissions first collects the denied entries from the fixed list through
 * getDeniedPermissions. It calls the system request only when at least one entry remains, so once
 * all are granted further calls do nothing.
 */
package scanplugin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 检测权限
 */
public final class Permissions {
    private static String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    public static void requestPermissions(Activity activity) {
        String[] deniedPermissions = getDeniedPermissions(activity);
        if (deniedPermissions.length != 0) {
            ActivityCompat.requestPermissions(activity, deniedPermissions, 100);
        }
    }

    private static String[] getDeniedPermissions(Context context) {
        List<String> deniedPermissions = new ArrayList<>();
        for (String per : permissions) {
            if (ContextCompat.checkSelfPermission(context, per) == PackageManager.PERMISSION_DENIED) {
                deniedPermissions.add(per);
            }
        }
        // An empty array means every listed permission is already granted.
        return deniedPermissions.toArray(new String[0]);
    }
}
