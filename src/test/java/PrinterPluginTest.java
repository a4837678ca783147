/*
 * Drives the print plug-in through PluginHost lines and compares the printed lines with the
 * expected ones. Each test starts with the SUNMI brand, an initialised printer and printer state
 * 1. In each call's output the reply line comes before the printer lines, because settle prints
 * the stub service's commands only after the call has answered.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sunmi.peripheral.printer.SunmiPrinterService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The printer jobs, each through the example host's line runner. */
@RunWith(RobolectricTestRunner.class)
public class PrinterPluginTest {
    /**
     * What printDivider reaches the printer as: printText with 32 dashes and a newline.
     */
    private static final String DIVIDER = "printer: printText --------------------------------\n";
    private final PluginHost host = new PluginHost();

    @Before
    public void sunmiDevice() throws Exception {
        // State 1 maps to "Printer is working normally" in statusToast.
        SunmiPrinterService.state = 1;
        host.start();
        host.run("brand SUNMI", "xs_print_plugin initPrint");
    }

    @Test
    public void platformVersion() throws Exception {
        assertEquals(List.of("reply getPlatformVersion: Android 15"), host.run("xs_print_plugin getPlatformVersion"));
    }

    @Test
    public void connectsAndReleasesOnceBound() throws Exception {
        // A second release answers an error, since the first has already unbound the service.
        assertEquals(List.of("reply isPrintable: true", "reply printerInit: true", "printer: printerInit",
                        "reply release: true", "error release: UNAVAILABLE Service not registered"),
                host.run("xs_print_plugin isPrintable", "xs_print_plugin printerInit", "xs_print_plugin release",
                        "xs_print_plugin release"));
    }

    @Test
    public void plainAndStyledText() throws Exception {
        // The styled call reaches the printer as the bold-on bytes, the underline-off bytes and
        // then printTextWithFont, matching the order in PrinterManager.printStyledText; the whole
        // number 30 arrives as the float 30.0.
        assertEquals(List.of("reply printText: true", "printer: printText Hello\n",
                        "reply printText: true", "printer: sendRAWData 1b450f", "printer: sendRAWData 1b2d00",
                        "printer: printTextWithFont 30.0 Big"),
                host.run("xs_print_plugin printText {\"text\":\"Hello\\n\"}",
                        "xs_print_plugin printText {\"text\":\"Big\",\"fontSize\":30,\"isBold\":true,\"isUnderLine\":false}"));
    }

    @Test
    public void styleSettings() throws Exception {
        // setAlign without an argument answers false and sends nothing to the printer.
        assertEquals(List.of("reply setAlign: true", "printer: setAlignment 1", "reply setAlign: false",
                        "reply setFontSize: true", "printer: setFontSize 28.5",
                        "reply setLineSpace: true", "printer: sendRAWData 1b332c",
                        "reply setFontWeight: true", "printer: sendRAWData 1b4500",
                        "reply setPrinterStyle: true", "printer: setPrinterStyle 1000 2"),
                host.run("xs_print_plugin setAlign 1", "xs_print_plugin setAlign", "xs_print_plugin setFontSize 28.5",
                        "xs_print_plugin setLineSpace 300", "xs_print_plugin setFontWeight false",
                        "xs_print_plugin setPrinterStyle {\"key\":1000,\"value\":2}"));
    }

    @Test
    public void columnsAndRawBytes() throws Exception {
        // The JSON string "0x1b40" becomes a two-byte array in PluginHost.fromJson and is shown
        // back as hex; arrays of a single entry pass as well.
        assertEquals(List.of("reply printColumns: true", "printer: printColumnsString [Tea, 2] [2, 1] [0, 2]",
                        "reply printRawData: true", "printer: sendRAWData 1b40",
                        "reply printColumns: true", "printer: printColumnsString [Total] [1] [0]"),
                host.run("xs_print_plugin printColumns {\"txts\":[\"Tea\",\"2\"],\"widths\":[2,1],\"aligns\":[0,2]}",
                        "xs_print_plugin printRawData \"0x1b40\"",
                        "xs_print_plugin printColumns {\"txts\":[\"Total\"],\"widths\":[1],\"aligns\":[0]}"));
    }

    @Test
    public void lineFeedAndDivider() throws Exception {
        assertEquals(List.of("reply lineWrap: true", "printer: lineWrap 3", "reply printDivider: true", DIVIDER),
                host.run("xs_print_plugin lineWrap 3", "xs_print_plugin printDivider"));
    }

    @Test
    public void sampleReceipt() throws Exception {
        // Only the first reply, a divider and the closing three line feeds are checked, not every
        // line between.
        List<String> out = host.run("xs_print_plugin printExample");
        assertEquals("reply printExample: true", out.get(0));
        assertTrue(out.contains(DIVIDER));
        assertEquals("printer: lineWrap 3", out.get(out.size() - 1));
    }

    @Test
    public void statusToast() throws Exception {
        assertEquals(List.of("reply showPrinterStatus: true", "toast: Printer is working normally"),
                host.run("xs_print_plugin showPrinterStatus"));
        // State 4 maps to "Printer is out of paper".
        SunmiPrinterService.state = 4;
        assertEquals(List.of("reply showPrinterStatus: true", "toast: Printer is out of paper"),
                host.run("xs_print_plugin showPrinterStatus"));
    }

    @Test
    public void otherBrandAnswersFalseAndPrintsNothing() throws Exception {
        // Under any other brand, each call answers false and no printer line appears.
        assertEquals(List.of("reply initPrint: false", "reply printText: false", "reply printDivider: false",
                        "reply release: false"),
                host.run("brand Android", "xs_print_plugin initPrint", "xs_print_plugin printText {\"text\":\"x\"}",
                        "xs_print_plugin printDivider", "xs_print_plugin release"));
    }

    @Test
    public void unknownMethodIsNotImplemented() throws Exception {
        assertEquals(List.of("notImplemented cutPaper"), host.run("xs_print_plugin cutPaper"));
    }
}
