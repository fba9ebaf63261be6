/*
 * Records one settlement: card number, track2, process code, amount and affected amount, serial,
 * reference and session numbers, date, time, terminal id, third-party request id and try count.
 * The class is a Serializable bean with no logic. It has ReferenceNumber, which Reversal lacks,
 * but not Reversal's OrginalInfo, Undefined, ThirdPartyTryStr or allowSend. Request holds one
 * instance through setSettellment.
 */
package ir.dorrora.android.Model;

import java.io.Serializable;

public class Settellment implements Serializable {

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getCardNumber() {
        return CardNumber;
    }

    public void setCardNumber(String cardNumber) {
        CardNumber = cardNumber;
    }

    public int getProccesCode() {
        return ProccesCode;
    }

    public void setProccesCode(int proccesCode) {
        ProccesCode = proccesCode;
    }

    public double getAmount() {
        return Amount;
    }

    public void setAmount(double amount) {
        Amount = amount;
    }

    public String getSerialNumber() {
        return SerialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        SerialNumber = serialNumber;
    }

    public String getReferenceNumber() {
        return ReferenceNumber;
    }

    public void setReferenceNumber(String referenceNumber) {
        ReferenceNumber = referenceNumber;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getTrack2() {
        return Track2;
    }

    public void setTrack2(String track2) {
        Track2 = track2;
    }

    public String getTerminalId() {
        return TerminalId;
    }

    public void setTerminalId(String terminalId) {
        TerminalId = terminalId;
    }

    public String getSessionId() {
        return SessionId;
    }

    public void setSessionId(String sessionId) {
        SessionId = sessionId;
    }

    public String getThirdPartyRequestId() {
        return ThirdPartyRequestId;
    }

    public void setThirdPartyRequestId(String thirdPartyRequestId) {
        ThirdPartyRequestId = thirdPartyRequestId;
    }

    public int getTryCount() {
        return TryCount;
    }

    /**
     * Stores the count as given; nothing in this class increments it or checks its range.
     */
    public void setTryCount(int tryCount) {
        TryCount = tryCount;
    }

    public double getAffAmount() {
        return AffAmount;
    }

    public void setAffAmount(double affAmount) {
        AffAmount = affAmount;
    }


    /**
     * Id, ProccesCode and TryCount start at 0 and both amounts at 0.0. ThirdPartyRequestId starts
     * as "", while the other String fields start as null.
     */
    private int Id;
    private String CardNumber;
    private int ProccesCode;
    private double Amount;
    private String SerialNumber;
    private String ReferenceNumber;
    private String Time;
    private String Date;
    private String Track2;
    private String TerminalId;
    private String SessionId;
    private String ThirdPartyRequestId = "";
    private int TryCount;
    /**
     * AffAmount is set independently of Amount, and neither setter changes the other field.
     */
    private double AffAmount;
}
