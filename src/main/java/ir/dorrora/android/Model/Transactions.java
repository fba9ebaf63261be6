/*
 * Mutable serializable record of one transaction, holding switch response data, amounts, text
 * fields such as Pan and Account, charge and bill details, and third-party request tracking. Each
 * field has one getter and one setter that read or store it directly, with no validation and no
 * derived values, so callers must keep any rule about which fields go together. All fields are
 * strings or primitives, so a whole record can be passed to InternalStorage.writeObject.
 */
package ir.dorrora.android.Model;

import java.io.Serializable;

public class Transactions implements Serializable{
    /**
     * Numeric fields with no initializer start at 0, so a new record reports 0 for Id, MTI,
     * TraceNumber and the other counts until they are set.
     */
    private int Id;
    /**
     * Stored as an int, so a code parsed from text such as 0200 is kept as 200 and its leading
     * zero is lost.
     */
    private int MTI;
    /**
     * Text fields start as empty strings, so getters on a new record return "" rather than null;
     * passing null to a setter replaces that default.
     */
    private String SessionId = "";
    private String TerminalId = "";
    private String SerialNumber = "";
    /**
     * An int, unlike the text ReferenceNumber below, so integer limits and lost leading zeros
     * apply only to this number.
     */
    private int TraceNumber;
    private String ReferenceNumber = "";
    private String ProcessCode = "";
    /**
     * A double, so fractional or very large values may be rounded; AffAmount is a separate int and
     * is never derived from it.
     */
    private double Amount;
    /**
     * Starts at -1 while every other number starts at 0, so a record whose Withdrawable was never
     * set can be told apart from one set to zero.
     */
    private double Withdrawable = -1;
    private int AffAmount;
    private String AdditionalData = "";
    private String AddReciptData = "";
    private String Pan = "";
    private String Bank = "";
    private String Account = "";
    /**
     * This code and the text in SwitchResponseDescription are stored independently; setting one
     * never updates the other.
     */
    private int SwitchResponseCode;
    private String SwitchResponseDescription = "";
    /**
     * Text, while PaymentServiceIndex is an int, so comparing the two indexes needs a conversion.
     */
    private String ChargeServiceIndex = "";
    private int PaymentServiceIndex;
    private String ShiftNo = "";
    private String BillType = "";
    private int TransactionType;
    /**
     * A double that defaults to 0, so an unset record reports 0 rather than a missing time.
     */
    private double DateTime;
    private String Pin = "";
    /**
     * Plain ints with default 0, as is ChargeTopupTypeId below; nothing here checks them against
     * the charge model classes.
     */
    private int ChargeModelId;
    private int ChargeTopupTypeId;
    private String PhoneNumber = "";
    private String ThirdPartyRequestId = "";
    /**
     * An int rather than a boolean, starting at 0; the class does not limit it to 0 or 1.
     */
    private int isCompleteThirdParty;
    private String SettelmentNo = "";
    private String Shenase = "";
    private String SerialCharge = "";
    private String tlv = "";
    /**
     * Stored apart from Pin and never computed from it, so the two can disagree unless callers set
     * both.
     */
    private int pinChargeLen;

    public String getTlv() {
        return tlv;
    }

    public void setTlv(String tlv) {
        this.tlv = tlv;
    }

    public String getSerialCharge() {
        return SerialCharge;
    }

    public void setSerialCharge(String serialCharge) {
        SerialCharge = serialCharge;
    }

    /**
     * The getter keeps the field's "is" prefix, giving getIsCompleteThirdParty rather than a
     * boolean-style isCompleteThirdParty.
     */
    public int getIsCompleteThirdParty() {
        return isCompleteThirdParty;
    }

    public void setIsCompleteThirdParty(int isCompleteThirdParty) {
        this.isCompleteThirdParty = isCompleteThirdParty;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getMTI() {
        return MTI;
    }

    public void setMTI(int MTI) {
        this.MTI = MTI;
    }

    public String getSessionId() {
        return SessionId;
    }

    public void setSessionId(String sessionId) {
        SessionId = sessionId;
    }

    public String getTerminalId() {
        return TerminalId;
    }

    public void setTerminalId(String terminalId) {
        TerminalId = terminalId;
    }

    public String getSerialNumber() {
        return SerialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        SerialNumber = serialNumber;
    }

    public int getTraceNumber() {
        return TraceNumber;
    }

    public void setTraceNumber(int traceNumber) {
        TraceNumber = traceNumber;
    }

    public String getReferenceNumber() {
        return ReferenceNumber;
    }

    public void setReferenceNumber(String referenceNumber) {
        ReferenceNumber = referenceNumber;
    }

    public String getProcessCode() {
        return ProcessCode;
    }

    public void setProcessCode(String processCode) {
        ProcessCode = processCode;
    }

    public double getAmount() {
        return Amount;
    }

    public void setAmount(double amount) {
        Amount = amount;
    }

    /**
     * Returns -1 until setWithdrawable runs; callers reading it must handle that sentinel as well
     * as real values.
     */
    public double getWithdrawable() {
        return Withdrawable;
    }

    public void setWithdrawable(double withdrawable) {
        Withdrawable = withdrawable;
    }

    public int getAffAmount() {
        return AffAmount;
    }

    public void setAffAmount(int affAmount) {
        AffAmount = affAmount;
    }

    public String getAdditionalData() {
        return AdditionalData;
    }

    public void setAdditionalData(String additionalData) {
        AdditionalData = additionalData;
    }

    public String getAddReciptData() {
        return AddReciptData;
    }

    public void setAddReciptData(String addReciptData) {
        AddReciptData = addReciptData;
    }

    public String getPan() {
        return Pan;
    }

    /**
     * Stores the string exactly as given, with no trimming or reformatting, and the getter returns
     * that same reference.
     */
    public void setPan(String pan) {
        Pan = pan;
    }

    public String getBank() {
        return Bank;
    }

    public void setBank(String bank) {
        Bank = bank;
    }

    public String getAccount() {
        return Account;
    }

    public void setAccount(String account) {
        Account = account;
    }

    public int getSwitchResponseCode() {
        return SwitchResponseCode;
    }

    public void setSwitchResponseCode(int switchResponseCode) {
        SwitchResponseCode = switchResponseCode;
    }

    public String getChargeServiceIndex() {
        return ChargeServiceIndex;
    }

    public void setChargeServiceIndex(String chargeServiceIndex) {
        ChargeServiceIndex = chargeServiceIndex;
    }

    public int getPaymentServiceIndex() {
        return PaymentServiceIndex;
    }

    public void setPaymentServiceIndex(int paymentServiceIndex) {
        PaymentServiceIndex = paymentServiceIndex;
    }

    public String getShiftNo() {
        return ShiftNo;
    }

    public void setShiftNo(String shiftNo) {
        ShiftNo = shiftNo;
    }

    public String getBillType() {
        return BillType;
    }

    public void setBillType(String billType) {
        BillType = billType;
    }

    public int getTransactionType() {
        return TransactionType;
    }

    public void setTransactionType(int transactionType) {
        TransactionType = transactionType;
    }

    public double getDateTime() {
        return DateTime;
    }

    public void setDateTime(double dateTime) {
        DateTime = dateTime;
    }

    public String getSwitchResponseDescription() {
        return SwitchResponseDescription;
    }

    public void setSwitchResponseDescription(String switchResponseDescription) {
        SwitchResponseDescription = switchResponseDescription;
    }

    public String getThirdPartyRequestId() {
        return ThirdPartyRequestId;
    }

    public void setThirdPartyRequestId(String thirdPartyRequestId) {
        ThirdPartyRequestId = thirdPartyRequestId;
    }

    public String getPin() {
        return Pin;
    }

    public void setPin(String pin) {
        Pin = pin;
    }

    public int getChargeModelId() {
        return ChargeModelId;
    }

    public void setChargeModelId(int chargeModelId) {
        ChargeModelId = chargeModelId;
    }

    public int getChargeTopupTypeId() {
        return ChargeTopupTypeId;
    }

    public void setChargeTopupTypeId(int chargeTopupTypeId) {
        ChargeTopupTypeId = chargeTopupTypeId;
    }

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        PhoneNumber = phoneNumber;
    }

    public String getSettelmentNo() {
        return SettelmentNo;
    }

    public void setSettelmentNo(String settelmentNo) {
        SettelmentNo = settelmentNo;
    }

    public String getShenase() {
        return Shenase;
    }

    public void setShenase(String shenase) {
        Shenase = shenase;
    }

    public int getPinChargeLen() {
        return pinChargeLen;
    }

    /**
     * Accepts any int, including zero or negative values, with no check against the stored Pin.
     */
    public void setPinChargeLen(int pinChargeLen) {
        this.pinChargeLen = pinChargeLen;
    }
}
