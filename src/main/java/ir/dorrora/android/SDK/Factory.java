/*
 * Assembles an SDKClass for a device type. PAX gets the A920 implementations and Newland those of
 * the NewLand package. Initialize, payment, key management, terminal and printer come from each
 * class's singleton accessor, while IsoMessage is created fresh on every call. Pl200 sets nothing,
 * so every getter of the returned SDKClass yields null.
 */
package ir.dorrora.android.SDK;

import ir.dorrora.android.SDK.NewLand.Intialize;
import ir.dorrora.android.SDK.NewLand.IsoMessage;
import ir.dorrora.android.SDK.NewLand.KeysManagment;
import ir.dorrora.android.SDK.NewLand.Payment;
import ir.dorrora.android.SDK.NewLand.Printer;
import ir.dorrora.android.SDK.NewLand.Terminal;

public class Factory {


    public static SDKClass Get(DeviceType deviceType) {
        SDKClass sdkClass = new SDKClass() ;
        switch (deviceType) {
            case PAX:
                sdkClass.setInitialize(ir.dorrora.android.SDK.A920.Intialize.getInstance());
                sdkClass.setPayment(ir.dorrora.android.SDK.A920.Payment.getInstance());
                sdkClass.setKeysManagment (ir.dorrora.android.SDK.A920.KeysManagment.getInstanse());
                sdkClass.setTerminal (ir.dorrora.android.SDK.A920.Terminal.get_Instance());
                sdkClass.setPrinter(ir.dorrora.android.SDK.A920.Printer.get_instance());
                sdkClass.setIsoMessage(new ir.dorrora.android.SDK.A920.IsoMessage());

                break;
            case Newland:
                sdkClass.setInitialize(Intialize.getInstance());
                sdkClass.setPayment(Payment.getInstance());
                sdkClass.setKeysManagment (KeysManagment.getInstanse());
                sdkClass.setTerminal (Terminal.get_Instance());
                sdkClass.setPrinter(Printer.get_instance());
                sdkClass.setIsoMessage(new IsoMessage());
                break;

            // No parts are set here, so callers get an SDKClass whose parts are all null for this
            // device.
            case Pl200:
                break;
        }

        return  sdkClass ;
    }
}
