// Stand-in for the Newland terminal SDK (com.newland.mtype.Device): the connected terminal and its
// modules (PIN input, printer, card reader, swiper).
package com.newland.mtype;

import com.newland.mtype.module.common.cardreader.K21CardReader;
import com.newland.mtype.module.common.pin.K21Pininput;
import com.newland.mtype.module.common.printer.Printer;
import com.newland.mtype.module.common.swiper.K21Swiper;
import com.newland.mtypex.nseries3.NS3ConnParams;

import java.util.Date;

public class Device {
    private final K21Pininput pinInput = new K21Pininput();
    private final Printer printer = new Printer();
    private final K21Swiper swiper = new K21Swiper();
    private final K21CardReader cardReader = new K21CardReader(swiper);
    private NS3ConnParams bundle;
    private Date deviceDate;

    public void setBundle(NS3ConnParams bundle) {
        this.bundle = bundle;
    }

    /** The module of that type; null for a module this terminal does not carry. */
    public Module getStandardModule(ModuleType type) {
        switch (type) {
            case COMMON_PININPUT:
                return pinInput;
            case COMMON_PRINTER:
                return printer;
            case COMMON_CARDREADER:
                return cardReader;
            case COMMON_SWIPER:
                return swiper;
            default:
                return null;
        }
    }

    public DeviceInfo getDeviceInfo() {
        return new DeviceInfo();
    }

    public void setDeviceDate(Date date) {
        this.deviceDate = date;
    }
}
