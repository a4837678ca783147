/*
 * Stands in for the Flutter app and the device so the two plug-ins can be driven by text lines
 * under Robolectric. start registers both plug-ins against this Registrar. run turns each line
 * into a device action or a method call on a named channel, and settle runs after every line to
 * launch screens, route their results and print toasts and printer commands. run returns only the
 * lines that one call added, which is what the tests compare.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.sunmi.peripheral.printer.SunmiPrinterService;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import print.plugin.PrintPlugin;
import scanplugin.ScanPlugin;
import scanplugin.ViewIds;

/**
 * The example host: plays the Flutter app and the Android device. It registers both plug-ins on a
 * Robolectric activity and runs a file of calls, one a line (see README.md):
 * {@code mvn -q test -Dtest=PluginHost -Dcalls=FILE}.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginHost implements PluginRegistry.Registrar {
    /**
     * Carries method calls to the plug-ins and their events back to the listener set in start.
     */
    private final BinaryMessenger messenger = new BinaryMessenger();
    /**
     * Kept in registration order; deliver stops at the first listener that claims a result.
     */
    private final List<PluginRegistry.ActivityResultListener> listeners = new ArrayList<>();
    private final List<String> output = new ArrayList<>();
    private Activity activity;
    /** The screen that a plug-in started for a result, while it is open. */
    ActivityController<? extends Activity> screen;
    /**
     * Request codes of the last screen and photo picker started, used to route their results back.
     */
    private int screenRequestCode;
    private int pickRequestCode;
    /**
     * Counts already seen when start ran, so settle prints only newer toasts and printer commands.
     */
    private int toasts;
    private int printed;

    @Test
    public void runCalls() throws Exception {
        start();
        run(Files.readAllLines(Path.of(System.getProperty("calls", "src/test/java/example.calls"))).toArray(new String[0]));
    }

    @Override
    public Activity activity() {
        return activity;
    }

    @Override
    public BinaryMessenger messenger() {
        return messenger;
    }

    @Override
    public PluginRegistry.Registrar addActivityResultListener(PluginRegistry.ActivityResultListener listener) {
        listeners.add(listener);
        return this;
    }

    /** Registers both plug-ins, as the Flutter app does, and listens on the event channel. */
    public List<String> start() {
        activity = Robolectric.setupActivity(Activity.class);
        // Camera 0 is registered so the scan screen's Camera.open finds a camera.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        toasts = ShadowToast.shownToastCount();
        printed = SunmiPrinterService.received.size();
        PrintPlugin.registerWith(this);
        ScanPlugin.registerWith(this);
        // Registration asks for permissions; the last request is printed so a test can check it.
        print("permissions: " + String.join(", ", shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        messenger.listen("hanzoscanplugin_event", event -> print("event: " + event));
        return new ArrayList<>(output);
    }

    /** Runs lines of a calls file and returns what they printed. */
    public List<String> run(String... lines) throws Exception {
        int from = output.size();
        for (String line : lines) {
            // A line splits into at most three words, so JSON arguments may hold spaces:
            // xs_print_plugin printText {"text":"a b"} gives the channel, the method and the whole
            // JSON. Blank lines and lines starting with # are skipped.
            if (!line.isBlank() && !line.startsWith("#")) runLine(line.trim().split(" ", 3));
        }
        return new ArrayList<>(output.subList(from, output.size()));
    }

    private void runLine(String[] words) throws Exception {
        switch (words[0]) {
            case "brand":
                ShadowBuild.setBrand(words[1]);
                break;
            case "camera":
                showCamera(words[1]);
                break;
            case "tap":
                // The word names a ViewIds field, read by reflection to find the view on the open
                // screen.
                screen.get().findViewById(ViewIds.class.getField(words[1]).getInt(null)).performClick();
                break;
            case "pick":
                pick(words.length > 1 ? words[1] : null);
                break;
            default:
                // Any other first word is a channel name; the third word, if present, is parsed as
                // JSON and converted as Flutter's codec would.
                Object arguments = words.length > 2 ? fromJson(new JSONTokener(words[2]).nextValue()) : null;
                messenger.invokeMethod(words[0], new MethodCall(words[1], arguments), new Reply(words[1]));
        }
        settle();
    }

    private void print(String text) {
        System.out.println(text);
        output.add(text);
    }

    /** As Flutter's codec hands JSON values to Java; a string of 0x and hex digits is a byte[]. */
    private static Object fromJson(Object json) throws Exception {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) list.add(fromJson(array.get(i)));
            return list;
        }
        // Only an even number of hex digits after 0x qualifies: "0x1b40" has length 6, so 6/2-1 =
        // 2 bytes are filled from the digit pairs at 2..4 and 4..6, and a bare "0x" gives an empty
        // array.
        if (json instanceof String && ((String) json).matches("0x([0-9a-fA-F]{2})*")) {
            String hex = (String) json;
            byte[] bytes = new byte[hex.length() / 2 - 1];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i + 2, 2 * i + 4), 16);
            }
            return bytes;
        }
        return json == JSONObject.NULL ? null : json;
    }

    /** The camera of the open screen sees the picture as one preview frame of grey values (NV21). */
    private void showCamera(String file) {
        // The screen's private camera field is read by reflection; it is set only after settle has
        // called surfaceCreated.
        Camera camera = ReflectionHelpers.getField(screen.get(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        Bitmap picture = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(file), size.width, size.height, true);
        int[] pixels = new int[size.width * size.height];
        picture.getPixels(pixels, 0, size.width, 0, 0, size.width, size.height);
        // NV21 size: width×height grey bytes followed by half as many colour bytes.
        byte[] frame = new byte[pixels.length * 3 / 2];
        for (int i = 0; i < frame.length; i++) {
            // Grey comes from RGB with weights 299, 587 and 114 per thousand; the colour bytes use
            // 0x808080, whose channels are all 128, so they come out as 128×1000/1000 = 128.
            int c = i < pixels.length ? pixels[i] : 0x808080;
            frame[i] = (byte) ((Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000);
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }

    /** The open photo picker returns the file or URI, or is cancelled; then waits for the decoded reply. */
    private void pick(String file) throws InterruptedException {
        int replies = output.size();
        if (file == null) {
            deliver(pickRequestCode, Activity.RESULT_CANCELED, null);
            return;
        }
        // Text containing :// is taken as a URI as written, for example a content: URI; anything
        // else becomes a file: URI.
        Uri uri = file.contains("://") ? Uri.parse(file) : Uri.fromFile(new File(file));
        deliver(pickRequestCode, Activity.RESULT_OK, new Intent().setData(uri));
        // The decoded reply arrives later, so the main looper is idled every 20 ms until a new
        // line is printed or 5 seconds pass; on timeout the method returns without error.
        for (long end = System.currentTimeMillis() + 5000; output.size() == replies && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void deliver(int requestCode, int resultCode, Intent data) {
        for (PluginRegistry.ActivityResultListener listener : listeners) {
            // A listener returning true has claimed the result, so later listeners never see it.
            if (listener.onActivityResult(requestCode, resultCode, data)) break;
        }
    }

    /**
     * Runs the main looper, launches what a plug-in started for a result, hands a finished
     * screen's result to the listeners, and prints new toasts and printer commands.
     */
    private void settle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            ComponentName component = started.intent.getComponent();
            // An intent without a component is taken to be the photo picker: only its request code
            // is kept, and pick answers it later.
            if (component == null) {
                pickRequestCode = started.requestCode;
                continue;
            }
            screenRequestCode = started.requestCode;
            // The started screen is created and resumed, then each surface callback gets
            // surfaceCreated so the scan screen opens its camera.
            screen = Robolectric.buildActivity(Class.forName(component.getClassName()).asSubclass(Activity.class),
                    started.intent).setup();
            SurfaceView surfaceView = screen.get().findViewById(ViewIds.surfaceView);
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surfaceView).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        }
        // The shadow is kept before destroy so its result can still be read; destroying runs
        // onPause, which releases the camera.
        if (screen != null && screen.get().isFinishing()) {
            ShadowActivity finished = shadowOf(screen.get());
            screen.pause().stop().destroy();
            screen = null;
            deliver(screenRequestCode, finished.getResultCode(), finished.getResultIntent());
            // Settles again because handling the result can start another activity, such as the
            // photo picker; returning afterwards keeps toasts and printer lines from printing
            // twice.
            settle();
            return;
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            // Only the latest toast text is printed, even if several appeared since the last
            // check.
            print("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // printed indexes the stub service's received list, so each command is printed once.
        List<String> received = SunmiPrinterService.received;
        while (printed < received.size()) print("printer: " + received.get(printed++));
    }

    /** Prints the reply to a call; a byte[] is printed as its length and written to target/. */
    private class Reply implements MethodChannel.Result {
        private final String method;

        Reply(String method) {
            this.method = method;
        }

        @Override
        public void success(Object result) {
            // A byte array is written to target/<method>.bin, which later lines such as camera
            // target/getQrCode.bin and pick read back.
            if (result instanceof byte[]) {
                byte[] bytes = (byte[]) result;
                try {
                    Files.write(Path.of("target", method + ".bin"), bytes);
                } catch (java.io.IOException e) {
                    throw new java.io.UncheckedIOException(e);
                }
                result = bytes.length + " bytes";
            }
            print("reply " + method + ": " + result);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            print("error " + method + ": " + errorCode + " " + errorMessage);
        }

        @Override
        public void notImplemented() {
            print("notImplemented " + method);
        }
    }
}
