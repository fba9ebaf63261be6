/*
 * Holds one implementation of each of six IBussines interfaces, so callers reach a device's SDK
 * through a single object. Factory.Get fills it per DeviceType; parts never set stay null, as all
 * of them do for Pl200. The getters and setters do no checks.
 */
package ir.dorrora.android.SDK;

import ir.dorrora.android.Interface.IBussines;

public class SDKClass {
    private IBussines.IInitialize Initialize;
    private IBussines.IPayment Payment;
    private IBussines.IKeysManagment KeysManagment;
    private IBussines.ITerminal Terminal;
    private IBussines.IPrinter Printer;
    private IBussines.IIsoMessage IsoMessage;


    public IBussines.IPayment getPayment() {
        return Payment;
    }

    public void setPayment(IBussines.IPayment payment) {
        Payment = payment;
    }

    public IBussines.IInitialize getInitialize() {
        return Initialize;
    }

    public void setInitialize(IBussines.IInitialize initialize) {
        Initialize = initialize;
    }

    public IBussines.IKeysManagment getKeysManagment() {
        return KeysManagment;
    }

    public void setKeysManagment(IBussines.IKeysManagment keysManagment) {
        KeysManagment = keysManagment;
    }

    public IBussines.ITerminal getTerminal() {
        return Terminal;
    }

    public void setTerminal(IBussines.ITerminal terminal) {
        Terminal = terminal;
    }

    public IBussines.IPrinter getPrinter() {
        return Printer;
    }

    public void setPrinter(IBussines.IPrinter printer) {
        Printer = printer;
    }

    /**
     * Unlike the other parts, which Factory.Get takes from singletons, this one is a new instance
     * for every SDKClass it builds.
     */
    public IBussines.IIsoMessage getIsoMessage() {
        return IsoMessage;
    }

    public void setIsoMessage(IBussines.IIsoMessage isoMessage) {
        IsoMessage = isoMessage;
    }
}
