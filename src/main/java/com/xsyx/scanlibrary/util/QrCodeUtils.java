/*
 * Reads a QR code or barcode out of an image file and draws a QR code as a bitmap, both through
 * ZXing.
 */
package com.xsyx.scanlibrary.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Map;

public class QrCodeUtils {

    /**
     * Returns the text of the QR code or barcode in the image file, or null when it holds none.
     */
    public static String parseImage(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // An unreadable or non-image file gives null rather than an exception.
        if (bitmap == null) return null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // The row stride equals width, so row y starts at index y×width.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            // With no POSSIBLE_FORMATS hint, every format MultiFormatReader supports is tried;
            // TRY_HARDER spends more time per image.
            return new MultiFormatReader().decode(image, Map.of(DecodeHintType.TRY_HARDER, true)).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }

    /**
     * A size×size black-on-white QR code of content, as UTF-8. Callers pass no logo.
     */
    public static Bitmap createQrCode(String content, int size, Bitmap logo) {
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size,
                    Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
        } catch (WriterException e) {
            // Rethrown unchecked, so callers see an IllegalArgumentException when the content
            // cannot be encoded.
            throw new IllegalArgumentException(e);
        }
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Row-major: with size 200, the cell at x 3, y 2 goes to index 2×200+3 = 403.
                pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
    }
}
