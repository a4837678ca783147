// Stand-in for Sunmi's printer SDK (a vendor SDK that no registry serves).
package com.sunmi.peripheral.printer;

public abstract class InnerPrinterCallback {
    protected abstract void onConnected(SunmiPrinterService service);
}
