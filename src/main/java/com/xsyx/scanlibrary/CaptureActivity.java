/*
 * Shows the camera preview, decodes each preview frame with ZXing and ends on the first code it
 * reads. onCreate takes a ScanParam from the launching intent, limits the reader to the formats it
 * asks for and wires the buttons; surfaceCreated then opens the camera and routes every frame to
 * onPreviewFrame. A decode beeps, sets the result and finishes, and onPause stops the frames and
 * releases the camera, so camera is usable only between those two calls.
 */
package com.xsyx.scanlibrary;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.xsyx.scanlibrary.util.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import scanplugin.BeepIds;
import scanplugin.ScanEventChannel;
import scanplugin.ViewIds;

/**
 * The scan screen: decodes the camera's preview frames and finishes with RESULT_OK and the text
 * under "SCAN_RESULT", or with result code 3 when the album button is tapped.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Shared by every frame: the hints are set once in onCreate, decodeWithState reuses them, and
     * reset clears the reader's state after each attempt.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Null until surfaceCreated and again after onPause; the torch button reads it without a
     * check.
     */
    private Camera camera;
    /**
     * Read once when the camera opens; onPreviewFrame takes every frame to be this size.
     */
    private Camera.Size previewSize;
    private boolean torchOn;
    private SoundPool soundPool;
    private int beep;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        // Required: without this extra, param is null and the flag reads below throw.
        ScanParam param = getIntent().getParcelableExtra("key_scan_param");

        // With both flags set the list holds ten formats, QR_CODE plus the nine barcode formats;
        // with only isQrCode it holds QR_CODE alone.
        List<BarcodeFormat> formats = new ArrayList<>();
        if (param.isQrCode) formats.add(BarcodeFormat.QR_CODE);
        if (param.isBarcode) {
            formats.addAll(List.of(BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A,
                    BarcodeFormat.UPC_E, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
                    BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR));
        }
        reader.setHints(Map.of(DecodeHintType.POSSIBLE_FORMATS, formats));

        // Finishing without setResult leaves the result at RESULT_CANCELED with no data.
        findViewById(ViewIds.scan_back).setOnClickListener(v -> finish());

        View torch = findViewById(ViewIds.ivTorch);
        torch.setVisibility(param.isFlashLight ? View.VISIBLE : View.GONE);
        torch.setOnClickListener(v -> {
            torchOn = !torchOn;
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(torchOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            v.setBackgroundColor(ContextCompat.getColor(this, torchOn ? R.color.torch_on : R.color.torch_off));
        });

        View album = findViewById(ViewIds.iv_image_btn);
        album.setVisibility(param.isPhotoAlbum ? View.VISIBLE : View.GONE);
        album.setOnClickListener(v -> {
            setResult(3);
            finish();
        });

        TextView textButton = findViewById(ViewIds.tv_text_btn);
        // A null or empty label hides the button, though its click listener is still set.
        if (TextUtils.isEmpty(param.navBarRightBtnText)) {
            textButton.setVisibility(View.GONE);
        } else {
            textButton.setText(param.navBarRightBtnText);
        }
        textButton.setOnClickListener(v -> ScanEventChannel.getInstance().sendCustomTextClick());

        ((SurfaceView) findViewById(ViewIds.surfaceView)).getHolder().addCallback(this);
        soundPool = new SoundPool.Builder().build();
        beep = soundPool.load(this, BeepIds.zxl_beep, 1);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Opens the first back-facing camera; its preview size is read before the preview starts
        // so every frame can be measured against it.
        camera = Camera.open();
        previewSize = camera.getParameters().getPreviewSize();
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            LogUtils.log("preview display: " + e);
        }
        // Every preview frame now reaches onPreviewFrame until onPause clears the callback.
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is cleared before stopping and releasing, so no frame arrives for a
            // released camera; nulling camera makes a second pause skip this block.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        soundPool.release();
    }

    /** The frame's first width×height bytes are its grey values (NV21). */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The crop is the whole frame, unmirrored; data must hold at least width×height bytes.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width,
                previewSize.height, 0, 0, previewSize.width, previewSize.height, false);
        try {
            // Throws NotFoundException when the frame holds none of the hinted formats; only then
            // does the screen stay open for the next frame.
            String text = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
            soundPool.play(beep, 1f, 1f, 0, 0, 1f);
            setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
            finish();
        } catch (NotFoundException e) {
            // No code in this frame: wait for the next.
        } finally {
            // Runs after both success and failure, so the next frame starts from a clean reader.
            reader.reset();
        }
    }
}
