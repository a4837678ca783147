// Stand-in for Flutter's plug-in API (the host program), which no registry serves.
package io.flutter.plugin.common;

import android.app.Activity;
import android.content.Intent;

public interface PluginRegistry {
    interface Registrar {
        Activity activity();

        BinaryMessenger messenger();

        Registrar addActivityResultListener(ActivityResultListener listener);
    }

    interface ActivityResultListener {
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
