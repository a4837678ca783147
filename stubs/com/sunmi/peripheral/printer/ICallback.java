// Stand-in for Sunmi's printer SDK (a vendor SDK that no registry serves): the callback type
// that the service's calls take; PrinterManager passes null.
package com.sunmi.peripheral.printer;

public interface ICallback {
}
