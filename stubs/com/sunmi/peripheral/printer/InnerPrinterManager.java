// Stand-in for Sunmi's printer SDK (a vendor SDK that no registry serves). Binding hands the
// callback the device's printer service at once.
package com.sunmi.peripheral.printer;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class InnerPrinterManager {
    private static final InnerPrinterManager instance = new InnerPrinterManager();
    private final Set<InnerPrinterCallback> bound = new HashSet<>();

    public static InnerPrinterManager getInstance() {
        return instance;
    }

    public boolean bindService(Context context, InnerPrinterCallback callback) {
        bound.add(callback);
        callback.onConnected(new SunmiPrinterService());
        return true;
    }

    /** Throws IllegalArgumentException for a callback that is not bound, as unbindService does. */
    public void unBindService(Context context, InnerPrinterCallback callback) {
        if (!bound.remove(callback)) {
            throw new IllegalArgumentException("Service not registered");
        }
    }
}
