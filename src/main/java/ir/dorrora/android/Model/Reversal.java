/*
 * Records one reversal: card number, track2, process code, amount and affected amount, session and
 * serial numbers, date, time, terminal id, original info, and third-party request and retry
 * details. The class is a Serializable bean with no logic, and each getter returns its field
 * unchanged. Request holds one instance through setReversal, next to its Settellment record.
 */
package ir.dorrora.android.Model;

import java.io.Serializable;

public class Reversal implements Serializable {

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

    public String getSessionId() {
        return SessionId;
    }

    public void setSessionId(String sessionId) {
        SessionId = sessionId;
    }

    public String getSerialNumber() {
        return SerialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        SerialNumber = serialNumber;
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

    public String getOrginalInfo() {
        return OrginalInfo;
    }

    public void setOrginalInfo(String orginalInfo) {
        OrginalInfo = orginalInfo;
    }

    public String getUndefined() {
        return Undefined;
    }

    public void setUndefined(String undefined) {
        Undefined = undefined;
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
     * Stores the count as given, with no bounds check and no increment here.
     */
    public void setTryCount(int tryCount) {
        TryCount = tryCount;
    }

    public double getAffAmount() {
        return AffAmount;
    }

    /**
     * AffAmount is independent of Amount; neither setter touches the other field.
     */
    public void setAffAmount(double affAmount) {
        AffAmount = affAmount;
    }


    /**
     * Id, ProccesCode, TryCount and allowSend start at 0 and both amounts at 0.0.
     * ThirdPartyRequestId and ThirdPartyTryStr start as "", while the other String fields start as
     * null.
     */
    private int Id;
    private String CardNumber;
    private int ProccesCode;
    private double Amount;
    private String SessionId;
    private String SerialNumber;
    private String Time;
    private String Date;
    private String Track2;
    private String TerminalId;
    private String OrginalInfo;
    private String Undefined;
    /**
     * ThirdPartyRequestId is the only third-party field that Reversal shares with Settellment;
     * ThirdPartyTryStr and allowSend exist only here.
     */
    private String ThirdPartyRequestId = "";
    private int TryCount;
    private double AffAmount;
    private String ThirdPartyTryStr = "";
    /**
     * allowSend is an int rather than a boolean, and this class puts no limit on its values.
     */
    private int allowSend;

    public String getThirdPartyTryStr() {
        return ThirdPartyTryStr;
    }

    public void setThirdPartyTryStr(String thirdPartyTryStr) {
        ThirdPartyTryStr = thirdPartyTryStr;
    }

    public int getAllowSend() {
        return allowSend;
    }

    public void setAllowSend(int allowSend) {
        this.allowSend = allowSend;
    }
}
