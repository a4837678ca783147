/*
 * Bridges the Flutter method channel "hanzoscanplugin" to native scanning. "scan" opens the
 * capture screen, "scanPhotoAlbum" opens the gallery picker and decodes the chosen image, and
 * "getQrCode" renders a code as JPEG bytes. Each call stores its Result in one field, and the
 * reply comes later from onActivityResult or the background decode, so a new call made before the
 * last one answers replaces the pending reply. Request codes 1 (scan) and 2 (gallery) link
 * launches to results, and result code 3 hands off to the gallery picker. registerWith wires the
 * handler, the result listener and the event channel together.
 */
package scanplugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;

import com.xsyx.scanlibrary.CaptureActivity;
import com.xsyx.scanlibrary.ScanParam;
import com.xsyx.scanlibrary.util.QrCodeUtils;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public class ScanPlugin implements MethodChannel.MethodCallHandler, PluginRegistry.ActivityResultListener {
    private Activity activity;
    /**
     * Pending reply for the latest method call, written by onMethodCall and read by the delayed
     * paths; null before the first call.
     */
    private MethodChannel.Result result = null;

    public ScanPlugin(Activity activity) {
        this.activity = activity;
        // Missing permissions are requested as soon as the plugin is built, without waiting for
        // the user's answer.
        Permissions.requestPermissions(this.activity);
    }

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Request code 2 sends the picked image to the gallery branch of onActivityResult.
        activity.startActivityForResult(intent, 2);
    }

    private void handlePickedImage(Intent data) {
        String path = PathUtils.getImagePath(activity, data);
        Log.d("HanzoscanpluginPlugin", "path:" + path);
        // With no usable path the reply is null, as for a photo with no code.
        if (TextUtils.isEmpty(path)) {
            result.success(null);
            return;
        }
        // Each pick starts a new plain thread for decoding, and the reply and toast are posted
        // back to the UI thread.
        runInBackground(() -> {
            String msg = QrCodeUtils.parseImage(path);
            activity.runOnUiThread(() -> {
                Log.d("HanzoscanpluginPlugin", "result:" + msg);
                result.success(msg);
                // A toast with no text throws on Android 11 and later, so a photo with no code shows none.
                if (msg != null) Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            });
        });
    }

    /**
     * Renders the code through QrCodeUtils and replies with the bitmap as JPEG bytes.
     */
    private void generateQrCode(MethodCall call) {
        String code = call.argument("code");
        Number size = call.argument("size");
        // An empty or missing code logs and replies null.
        if (TextUtils.isEmpty(code)) {
            Log.e("HanzoscanpluginPlugin", "code cannot be empty");
            result.success(null);
            return;
        }
        // size can arrive as any Number from Dart; intValue truncates, so 250.7 becomes 250, and a
        // missing size falls back to 200.
        Bitmap bitmap = QrCodeUtils.createQrCode(code, size == null ? 200 : size.intValue(), null);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();//字节数组输出流
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);//将Bitmap压缩成JPEG编码，质量为100%
        byte[] bytes = bos.toByteArray();
        result.success(bytes);
    }

    /**
     * One plugin instance serves both method calls and activity results for the registrar's
     * activity, and the event channel singleton shares the same messenger.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "hanzoscanplugin");
        ScanPlugin plugin = new ScanPlugin(registrar.activity());
        channel.setMethodCallHandler(plugin);
        registrar.addActivityResultListener(plugin);
        ScanEventChannel.getInstance().registerChannel(registrar.messenger());
    }

    private void runInBackground(Runnable runnable) {
        new Thread(runnable).start();
    }

    private void startScan(MethodCall call) {
        HashMap map = (HashMap) call.arguments;
        // These casts unbox, so a missing flag throws NullPointerException and a value that is not
        // a boolean throws ClassCastException; the button text may be null.
        boolean isFlashLightOpened = (boolean) map.get("isFlashLight");
        boolean isPhotoAlbumOpened = (boolean) map.get("isPhotoAlbum");

        String navBarRightBtnText = (String) map.get("navBarRightBtnText");
        boolean isBarcode = (boolean) map.get("isBarcode");
        boolean isQrCode = (boolean) map.get("isQrCode");

        ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeCustomAnimation(activity, AnimIds.enter, AnimIds.exit);
        Intent intent = new Intent(activity, CaptureActivity.class);
        Bundle bundle = new Bundle();
        // All five options travel as one Parcelable under the key "key_scan_param".
        bundle.putParcelable("key_scan_param", new ScanParam(
                isFlashLightOpened,
                isPhotoAlbumOpened,
                navBarRightBtnText,
                isBarcode,
                isQrCode));
        intent.putExtras(bundle);
        // Request code 1 marks the returning result as a scan in onActivityResult.
        ActivityCompat.startActivityForResult(activity, intent, 1, optionsCompat.toBundle());
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Successful results that carry data are handled and consumed here only for request codes 1
        // and 2, which match startScan and pickImage; a cancelled one of them replies null.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 1:
                    // The scanned text is read from the SCAN_RESULT extra and is null if that
                    // extra is absent.
                    String scanResult = data.getStringExtra("SCAN_RESULT");
                    result.success(scanResult);
                    break;
                case 2:
                    handlePickedImage(data);
                    break;
                default:
                    return false;
            }
            return true;
        }
        // Result code 3 opens the gallery picker whatever the request code, and the pending reply
        // stays open until that pick returns.
        if (resultCode == 3) {
            pickImage();
            return true;
        }
        if (resultCode == Activity.RESULT_CANCELED && (requestCode == 1 || requestCode == 2)) {
            result.success(null);
            return true;
        }
        // A RESULT_OK with no data matches none of the branches and returns false without
        // replying.
        return false;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // The Result is kept for the delayed replies and replaces any earlier one still waiting.
        this.result = result;
        switch (call.method) {
            case "scan":
                startScan(call);
                break;
            case "scanPhotoAlbum":
                pickImage();
                break;
            case "getQrCode":
                generateQrCode(call);
                break;
            default:
                result.notImplemented();
                break;
        }
    }
}
