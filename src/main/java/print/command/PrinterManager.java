/*
 * Keeps one process-wide link to the built-in printer service. initPrinter starts binding, and the
 * callback stores the service once it connects. Every print method then goes through send, which
 * logs and drops the command while no service is held. release unbinds and clears it, and
 * printExample shows how the single commands combine into a receipt.
 */
package print.command;

import android.app.Activity;
import android.widget.Toast;

import com.sunmi.peripheral.printer.InnerPrinterCallback;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import java.util.function.Consumer;

/**
 * Binds the device's built-in printer service through Sunmi's printer SDK and passes each call on
 * to the service that the binding hands over. Calls made while nothing is bound are dropped.
 */
public class PrinterManager {
    private static final PrinterManager instance = new PrinterManager();
    /** One line of dashes across 58 mm paper at the default font. */
    private static final String DIVIDER = "--------------------------------\n";

    /**
     * Set only by the connect callback and cleared by release, so it stays null for a while after
     * initPrinter returns.
     */
    private SunmiPrinterService service;

    /**
     * The same object is passed to both bind and unbind.
     */
    private final InnerPrinterCallback callback = new InnerPrinterCallback() {
        @Override
        protected void onConnected(SunmiPrinterService printerService) {
            service = printerService;
        }
    };

    public static PrinterManager getInstance() {
        return instance;
    }

    private void send(Consumer<SunmiPrinterService> command) {
        if (service == null) {
            PrintLog.log("printer service is not bound");
            return;
        }
        command.accept(service);
    }

    public void initPrinter(Activity activity) {
        InnerPrinterManager.getInstance().bindService(activity, callback);
    }

    /** Throws when nothing is bound. */
    public void release(Activity activity) {
        // If unbinding throws, the next line is skipped and the old service stays set.
        InnerPrinterManager.getInstance().unBindService(activity, callback);
        service = null;
    }

    public void printerInit() {
        send(s -> s.printerInit(null));
    }

    public void showPrinterStatus(Activity activity) {
        // The state is fetched fresh on each call and mapped to text before the toast.
        send(s -> Toast.makeText(activity, statusText(s.updatePrinterState()), Toast.LENGTH_SHORT).show());
    }

    /**
     * Turns a state code into text: for example, 4 gives "Printer is out of paper" and an unlisted
     * 42 gives "Unknown printer state 42".
     */
    private static String statusText(int state) {
        switch (state) {
            case 1: return "Printer is working normally";
            case 2: return "Printer is preparing";
            case 3: return "Printer communication is abnormal";
            case 4: return "Printer is out of paper";
            case 5: return "Printer is overheated";
            case 6: return "Printer cover is open";
            case 7: return "Printer cutter is abnormal";
            case 8: return "Printer cutter has recovered";
            case 9: return "No black mark found";
            case 505: return "No printer found";
            case 507: return "Printer firmware update failed";
            default: return "Unknown printer state " + state;
        }
    }

    public void setPrinterStyle(int key, int value) {
        send(s -> s.setPrinterStyle(key, value));
    }

    public void setAlign(int align) {
        send(s -> s.setAlignment(align, null));
    }

    public void setFontSize(float size) {
        send(s -> s.setFontSize(size, null));
    }

    public void sendRawData(byte[] data) {
        send(s -> s.sendRAWData(data, null));
    }

    public void printColumns(String[] texts, int[] widths, int[] aligns) {
        send(s -> s.printColumnsString(texts, widths, aligns, null));
    }

    /** Bold and underline are set before the text, a null flag counting as off. */
    public void printStyledText(String text, float size, Boolean isBold, Boolean isUnderLine) {
        // Both style commands go out on every call, so each call sets bold and underline afresh;
        // isBold null with isUnderLine true sends bold-off, then underline-on, then the text.
        sendRawData(Boolean.TRUE.equals(isBold) ? EscCommands.boldOn() : EscCommands.boldOff());
        sendRawData(Boolean.TRUE.equals(isUnderLine) ? EscCommands.underlineOn() : EscCommands.underlineOff());
        send(s -> s.printTextWithFont(text, null, size, null));
    }

    public void printText(String text) {
        send(s -> s.printText(text, null));
    }

    public void lineWrap(int lines) {
        send(s -> s.lineWrap(lines, null));
    }

    public void printDivider() {
        printText(DIVIDER);
    }

    public void printExample(Activity activity) {
        // Builds a sample receipt from the single commands: reset, alignment 1 for the bold title,
        // alignment 0 for the rest, a header and one item row in columns weighted 2:1:1, a bold
        // underlined total and three line feeds.
        printerInit();
        setAlign(1);
        printStyledText("Sample receipt\n", 32, true, false);
        setAlign(0);
        printDivider();
        printColumns(new String[]{"Item", "Qty", "Price"}, new int[]{2, 1, 1}, new int[]{0, 1, 2});
        printColumns(new String[]{"Tea", "2", "6.00"}, new int[]{2, 1, 1}, new int[]{0, 1, 2});
        printDivider();
        printStyledText("Total 6.00\n", 24, true, true);
        lineWrap(3);
    }
}
