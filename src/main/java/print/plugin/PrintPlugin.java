/*
 * Connects a Flutter method channel to the PrinterManager singleton, which drives a built-in
 * receipt printer. Apart from getPlatformVersion, each handled method first checks that the device
 * brand is SUNMI; on any other brand it replies false without touching the printer. On SUNMI
 * devices, arguments are read either by key from a map (argument) or as the whole payload
 * (arguments). They are then passed to PrinterManager, or turned into ESC/POS bytes through
 * EscCommands and sent raw. The Activity captured at registration is shared by the init, status,
 * example and release calls.
 */
package print.plugin;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import print.command.EscCommands;
import print.command.PrintLog;
import print.command.PrinterManager;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.Arrays;
import java.util.List;

public class PrintPlugin implements MethodChannel.MethodCallHandler {

    private PrintPlugin(Activity _activity) {
        activity = _activity;
    }

    /**
     * Set once from the registrar and never reassigned; it is passed to PrinterManager by
     * initPrint, showPrinterStatus, printExample and release.
     */
    private Activity activity;

    /**
     * Plugin registration.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        // The Dart side must open a channel with exactly this name, or its calls never reach this
        // handler.
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "xs_print_plugin");
        channel.setMethodCallHandler(new PrintPlugin(registrar.activity()));
    }

    /**
     * The comparison is case-sensitive, so a brand of "sunmi" yields false, and a null or empty
     * brand also yields false.
     */
    public boolean isSunmiDevice() {
        String brand = Build.BRAND;
        if (TextUtils.isEmpty(brand)) return false;
        if (brand.equals("SUNMI")) return true;

        return false;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Answered on every device without the brand check, for example "Android 9".
        if (call.method.equals("getPlatformVersion")) {
            result.success("Android " + Build.VERSION.RELEASE);
        } else if (call.method.equals("initPrint")) {
            if (isSunmiDevice()){
                PrinterManager.getInstance().initPrinter(activity);
                result.success(true);
            }else{
                result.success(false);
            }

        } else if (call.method.equals("isPrintable")) {
            if (isSunmiDevice()) result.success(true);
            else result.success(false);
        } else if (call.method.equals("printerInit")) {
            if (isSunmiDevice()) {
                PrinterManager.getInstance().printerInit();
                result.success(true);
            } else result.success(false);
        } else if (call.method.equals("showPrinterStatus")) {
            if (isSunmiDevice()) {
                PrinterManager.getInstance().showPrinterStatus(activity);
                result.success(true);
            } else {
                result.success(false);
            }
        } else if (call.method.equals("setPrinterStyle")) {
            if (isSunmiDevice()) {
                // Both values are unboxed from Integer into int, so a missing key throws
                // NullPointerException before any reply is sent.
                int key = call.argument("key");
                int value = call.argument("value");
                PrinterManager.getInstance().setPrinterStyle(key, value);
                result.success(true);
            } else {
                result.success(false);
            }
        } else if (call.method.equals("setAlign")) {
            if (isSunmiDevice()) {
                // Here the whole payload is a bare number rather than a map; a null payload is
                // answered with false instead of reaching the printer.
                Number flag = call.arguments();
                if (flag == null) {
                    result.success(false);
                    return;
                }
                PrinterManager.getInstance().setAlign(flag.intValue());
                result.success(true);
            } else {
                result.success(false);
            }
        } else if (call.method.equals("setFontSize")) {
            if (isSunmiDevice()) {
                // Taking a Number accepts both Dart int and double; for example, 24 becomes 24.0f.
                Number px = call.arguments();
                if (px == null) {
                    result.success(false);
                    return;
                }
                PrinterManager.getInstance().setFontSize(px.floatValue());
                result.success(true);
            } else {
                result.success(false);
            }
        } else if (call.method.equals("setLineSpace")) {
            if (isSunmiDevice()) {
                // The payload is unboxed to int and later truncated to one byte by
                // EscCommands.lineSpacing.
                int lineSpace = call.arguments();
                PrintLog.log("setLineSpace " + lineSpace);
                PrinterManager.getInstance().sendRawData(EscCommands.lineSpacing(lineSpace));
                result.success(true);
            } else {
                result.success(false);
            }
        } else if (call.method.equals("setFontWeight")) {
          if (isSunmiDevice()) {
            // Unboxing a null payload here throws rather than replying false.
            boolean isBold = call.arguments();
            PrintLog.log("setFontWeight "+isBold);
            if (isBold) {
              PrinterManager.getInstance().sendRawData(EscCommands.boldOn());
            } else {
              PrinterManager.getInstance().sendRawData(EscCommands.boldOff());
            }
            result.success(true);
          }else {
            result.success(false);
          }
        } else if (call.method.equals("printRawData")) {
            if (isSunmiDevice()) {
                // The bytes are forwarded unchanged, so the caller supplies complete printer
                // commands.
                byte[] data = call.arguments();
                PrinterManager.getInstance().sendRawData(data);
                result.success(true);
            } else {
                result.success(false);
            }
        } else if (call.method.equals("printColumns")) {
            if (isSunmiDevice()) {
                // The txts, widths and aligns lists are copied into arrays and passed as columns
                // matched by index; this code does not check that their lengths agree.
                List<String> texts = call.argument("txts");
                String[] txtArr = new String[texts.size()];
                texts.toArray(txtArr);
                List<Integer> ws = call.argument("widths");
                int[] widths = new int[ws.size()];
                // Each element is unboxed from Integer, so a null entry would throw.
                for (int i = 0; i < ws.size(); i++) {
                    widths[i] = ws.get(i);
                }
                List<Integer> als = call.argument("aligns");
                int[] aligns = new int[als.size()];
                for (int i = 0; i < als.size(); i++) {
                    aligns[i] = als.get(i);
                }
                PrintLog.log("widths " + Arrays.toString(widths));
                PrinterManager.getInstance().printColumns(txtArr, widths, aligns);
                result.success(true);
            } else {
                result.success(false);
            }

        } else if (call.method.equals("printText")) {
            if (isSunmiDevice()) {
                String text = call.argument("text");
                // The presence of fontSize chooses the path: {text: "Total", fontSize: 30} prints
                // styled text at 30.0f, while leaving out fontSize prints plain text and ignores
                // isBold and isUnderLine.
                Number fontSize = call.argument("fontSize");
                Boolean isBold = call.argument("isBold");
                Boolean isUnderLine = call.argument("isUnderLine");
                if (fontSize != null) {
                    PrinterManager.getInstance().printStyledText(text, fontSize.floatValue(), isBold, isUnderLine);
                } else {
                    PrinterManager.getInstance().printText(text);
                }

                result.success(true);
            } else {
                result.success(false);
            }
        } else if (call.method.equals("lineWrap")) {
            if (isSunmiDevice()) {
                Number v = call.arguments();
                // A null payload throws here, because there is no null check as in setAlign.
                PrinterManager.getInstance().lineWrap(v.intValue());
                result.success(true);
            } else {
                result.success(false);
            }

        } else if (call.method.equals("printDivider")) {
            if (isSunmiDevice()) {
                PrinterManager.getInstance().printDivider();
                result.success(true);
            } else {
                result.success(false);
            }
        } else if (call.method.equals("printExample")) {
            if (isSunmiDevice()) {
                PrinterManager.getInstance().printExample(activity);
                result.success(true);
            } else result.success(false);
        } else if (call.method.equals("release")) {
            if (isSunmiDevice()) {
                // Only release catches exceptions; a failure is reported to Dart as error code
                // "UNAVAILABLE" with the exception message instead of true.
                try {
                    PrinterManager.getInstance().release(activity);
                    result.success(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    result.error("UNAVAILABLE", e.getMessage(), null);
                }
            } else result.success(false);
        } else {
            // Any method name not matched above falls through to here, so Dart receives a
            // MissingPluginException.
            result.notImplemented();
        }
    }




}
