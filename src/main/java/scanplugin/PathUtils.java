package scanplugin;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public final class PathUtils {

    /**
     * The file path of the picked photo: a file: Uri's path, or the MediaStore DATA column of a
     * content: Uri's row. Null when there is none.
     */
    public static String getImagePath(Activity activity, Intent data) {
        Uri uri = data.getData();
        if (uri == null) return null;
        if ("file".equals(uri.getScheme())) return uri.getPath();
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
