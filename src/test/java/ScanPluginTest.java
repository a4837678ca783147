/*
 * Drives the scan plug-in through PluginHost lines. QR codes are made with getQrCode, whose bytes
 * the host saves to target/getQrCode.bin, and are then fed back as a camera frame or a picked
 * photo. Each test starts from a fresh registration, and the screen, camera and result flow are
 * those of CaptureActivity.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import scanplugin.ScanPlugin;

/** The scanner jobs, each through the example host's line runner. */
@RunWith(RobolectricTestRunner.class)
public class ScanPluginTest {
    /**
     * The two %s slots fill isBarcode and then isQrCode.
     */
    private static final String SCAN = "hanzoscanplugin scan {\"isFlashLight\":true,\"isPhotoAlbum\":true,"
            + "\"navBarRightBtnText\":\"Manual\",\"isBarcode\":%s,\"isQrCode\":%s}";
    private static final String EAN = "src/test/resources/ean13.png";
    private final PluginHost host = new PluginHost();
    private List<String> started;

    @Before
    public void register() {
        // Keeps start's output, which holds the permission request line.
        started = host.start();
    }

    @Test
    public void permissionsAskedAtRegistration() {
        assertEquals(List.of("permissions: android.permission.WRITE_EXTERNAL_STORAGE, "
                + "android.permission.READ_EXTERNAL_STORAGE, android.permission.CAMERA"), started);
    }

    @Test
    public void scanFromCameraAnswersTheCode() throws Exception {
        host.run("hanzoscanplugin getQrCode {\"code\":\"hello scanner\",\"size\":300}");
        // The scan line opens CaptureActivity; the frame decodes, the screen finishes with
        // RESULT_OK, and settle hands its text to the plug-in's reply.
        assertEquals(List.of("reply scan: hello scanner"),
                host.run(String.format(SCAN, true, true), "camera target/getQrCode.bin"));
    }

    @Test
    public void scanLooksOnlyForTheChosenFormats() throws Exception {
        host.run("hanzoscanplugin getQrCode {\"code\":\"hello scanner\"}");
        // With isQrCode false the reader is hinted only barcode formats, so the QR frame finds
        // nothing and the screen stays open for the EAN frame that follows.
        assertEquals(List.of(), host.run(String.format(SCAN, true, false), "camera target/getQrCode.bin"));
        assertEquals(List.of("reply scan: 5901234123457"), host.run("camera " + EAN));
    }

    @Test
    public void albumButtonOpensThePicker() throws Exception {
        // Tapping the album button finishes the screen with code 3; the plug-in then starts the
        // picker, and the picked EAN image is decoded, replied and shown as a toast.
        assertEquals(List.of("reply scan: 5901234123457", "toast: 5901234123457"),
                host.run(String.format(SCAN, true, true), "tap iv_image_btn", "pick " + EAN));
    }

    @Test
    public void customTextButtonSendsAnEvent() throws Exception {
        assertEquals(List.of("event: onClickCustomTextBtn"), host.run(String.format(SCAN, true, true), "tap tv_text_btn"));
    }

    @Test
    public void backClosesTheScreenAndRepliesNull() throws Exception {
        // Back finishes without a result, so the reply is null and the host has dropped the
        // screen.
        assertEquals(List.of("reply scan: null"), host.run(String.format(SCAN, true, true), "tap scan_back"));
        assertNull(host.screen);
    }

    @Test
    public void torchTurnsOnAndOff() throws Exception {
        host.run(String.format(SCAN, true, true), "tap ivTorch");
        Camera camera = ReflectionHelpers.getField(host.screen.get(), "camera");
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        host.run("tap ivTorch");
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
    }

    @Test
    public void scanWithAMissingKeyAnswersAnError() throws Exception {
        // Only one line, an error reply, is printed.
        List<String> out = host.run("hanzoscanplugin scan {\"isFlashLight\":true}");
        assertEquals(1, out.size());
        assertTrue(out.get(0), out.get(0).startsWith("error scan: error "));
    }

    @Test
    public void getQrCodeAnswersJpegBytes() throws Exception {
        // Without a size the image is 200 by 200; an empty code answers null.
        assertTrue(host.run("hanzoscanplugin getQrCode {\"code\":\"abc\"}").get(0).matches("reply getQrCode: \\d+ bytes"));
        Bitmap image = BitmapFactory.decodeFile("target/getQrCode.bin");
        assertEquals(200, image.getWidth());
        assertEquals(200, image.getHeight());
        assertEquals(List.of("reply getQrCode: null"), host.run("hanzoscanplugin getQrCode {\"code\":\"\"}"));
    }

    @Test
    public void scanPhotoAlbumDecodesThePickedPhoto() throws Exception {
        // Non-ASCII content survives the UTF-8 encoding and the decoding.
        host.run("hanzoscanplugin getQrCode {\"code\":\"二维码 ok\",\"size\":300}");
        assertEquals(List.of("reply scanPhotoAlbum: 二维码 ok", "toast: 二维码 ok"),
                host.run("hanzoscanplugin scanPhotoAlbum", "pick target/getQrCode.bin"));
        assertEquals(List.of("reply scanPhotoAlbum: null"),
                host.run("hanzoscanplugin scanPhotoAlbum", "pick src/test/resources/blank.png"));
        // A content: URI with no matching row yields no path, so the reply is null, as for the
        // blank image and the cancelled picker.
        assertEquals(List.of("reply scanPhotoAlbum: null"),
                host.run("hanzoscanplugin scanPhotoAlbum", "pick content://media/external/images/media/9"));
        assertEquals(List.of("reply scanPhotoAlbum: null"), host.run("hanzoscanplugin scanPhotoAlbum", "pick"));
    }

    @Test
    public void anotherRequestsResultIsLeftToItsOwner() {
        // Request code 7 is not the plug-in's, so it returns false and leaves the result to other
        // listeners.
        assertFalse(new ScanPlugin(host.activity()).onActivityResult(7, Activity.RESULT_OK, new Intent()));
    }

    @Test
    public void unknownMethodIsNotImplemented() throws Exception {
        assertEquals(List.of("notImplemented scanNfc"), host.run("hanzoscanplugin scanNfc"));
    }
}
