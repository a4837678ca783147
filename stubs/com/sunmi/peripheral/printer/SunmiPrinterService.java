// Stand-in for Sunmi's printer SDK and the built-in printer (a device). The printer keeps every
// command that it receives, in order, in `received`; its state is 1 (normal) until a test sets
// another.
package com.sunmi.peripheral.printer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Records each command as text instead of printing it, and ignores every ICallback argument it is
 * given.
 */
public class SunmiPrinterService {
    public static final List<String> received = new ArrayList<>();
    public static int state = 1;

    private void receive(String command) {
        received.add(command);
    }

    public void printerInit(ICallback callback) {
        receive("printerInit");
    }

    public int updatePrinterState() {
        return state;
    }

    public void setPrinterStyle(int key, int value) {
        receive("setPrinterStyle " + key + " " + value);
    }

    public void setAlignment(int alignment, ICallback callback) {
        receive("setAlignment " + alignment);
    }

    public void setFontSize(float fontSize, ICallback callback) {
        receive("setFontSize " + fontSize);
    }

    public void sendRAWData(byte[] data, ICallback callback) {
        StringBuilder hex = new StringBuilder("sendRAWData ");
        for (byte b : data) {
            hex.append(String.format("%02x", b));
        }
        receive(hex.toString());
    }

    public void printColumnsString(String[] texts, int[] widths, int[] aligns, ICallback callback) {
        receive("printColumnsString " + Arrays.toString(texts) + " " + Arrays.toString(widths) + " "
                + Arrays.toString(aligns));
    }

    public void printText(String text, ICallback callback) {
        receive("printText " + text);
    }

    /**
     * The typeface argument is left out of the record, though the SDK prints the text in it.
     */
    public void printTextWithFont(String text, String typeface, float fontSize, ICallback callback) {
        receive("printTextWithFont " + fontSize + " " + text);
    }

    public void lineWrap(int lines, ICallback callback) {
        receive("lineWrap " + lines);
    }
}
