/*
 * Carries the outcome of one transaction: response code and description, date, time, trace and
 * reference numbers, amounts and balances, card and bank details, bill ids, charge pin and serial,
 * and settlement data. Only the session id is set on construction, and every other field is filled
 * through setters. String fields given "" start empty, while ReferenceNumber, ResponseDescription,
 * Date, Time and tlv121 stay null until set. The class implements Serializable and has no logic
 * beyond plain field access.
 */
package ir.dorrora.android.Model;

import android.os.Parcel;

import java.io.Serializable;

public class Response implements Serializable {

    /**
     * sessionId is stored exactly as given, including null. All numeric fields start at 0.
     */
    public Response(String sessionId)
    {
        setSessionId(sessionId);

    }

    /**
     * Reads SessionId, ResponseCode, ResponseDescription, Date, Time, TraceNumber and Amount from
     * the parcel in that order, so whatever writes the parcel must use the same sequence and
     * types. Amount comes from readInt, so it arrives as a whole number widened to double. Fields
     * not read here keep their declared defaults.
     */
    protected Response(Parcel in) {
        SessionId = in.readString();
        ResponseCode = in.readInt();
        ResponseDescription = in.readString();
        Date = in.readString();
        Time = in.readString();
        TraceNumber = in.readInt();
        Amount = in.readInt();
    }

    public int getResponseCode() {
        return ResponseCode;
    }

    public void setResponseCode(int responseCode) {
        ResponseCode = responseCode;
    }

    public String getResponseDescription() {
        return ResponseDescription;
    }

    public void setResponseDescription(String responseDescription) {
        ResponseDescription = responseDescription;
    }

    /**
     * TraceNumber is an int, while ReferenceNumber is kept as a String.
     */
    public int getTraceNumber() {
        return TraceNumber;
    }

    public void setTraceNumber(int traceNumber) {
        TraceNumber = traceNumber;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }

    public String getSessionId() {
        return SessionId;
    }

    public void setSessionId(String sessionId) {
        SessionId = sessionId;
    }

    /**
     * Amount is a double here, while Request stores its amount as a long, so passing a value from
     * one to the other needs a conversion.
     */
    public double getAmount() {
        return Amount;
    }

    public void setAmount(double amount) {
        Amount = amount;
    }

    private int ResponseCode;
    private String ResponseDescription;
    private String Date;
    private String Time;
    private String SessionId;
    private double Amount;
    private String ReferenceNumber;
    private String Pan = "";
    private String SerialNumber = "";
    private String BankName = "";
    private int TraceNumber;
    private String billId = "";
    private String payId = "";
    private String pinCharge = "";
    private String serialCharge = "";
    private String shaparakSettelment = "";
    private String accountNumber = "";
    /**
     * Both amounts start at 0, so an unset balance reads the same as a real zero balance.
     */
    private double balanceAmount = 0;
    private double withdrawableAmount = 0;
    private String SettelmentNo = "";
    private String AddReciptData = "";
    private String additionalData = "";
    private String tlv121;
    /**
     * AmountAffective is stored separately from Amount; nothing in this class derives one from the
     * other, and it starts at 0.0.
     */
    private double AmountAffective;

    public String getReferenceNumber() {
        return ReferenceNumber;
    }

    public void setReferenceNumber(String referenceNumber) {
        ReferenceNumber = referenceNumber;
    }

    public String getPan() {
        return Pan;
    }

    public void setPan(String pan) {
        Pan = pan;
    }

    public String getSerialNumber() {
        return SerialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        SerialNumber = serialNumber;
    }

    public String getBankName() {
        return BankName;
    }

    public void setBankName(String bankName) {
        BankName = bankName;
    }

    public double getBalanceAmount() {
        return balanceAmount;
    }

    public void setBalanceAmount(double balanceAmount) {
        this.balanceAmount = balanceAmount;
    }

    public double getWithdrawableAmount() {
        return withdrawableAmount;
    }

    public void setWithdrawableAmount(double withdrawableAmount) {
        this.withdrawableAmount = withdrawableAmount;
    }

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public String getPinCharge() {
        return pinCharge;
    }

    public void setPinCharge(String pinCharge) {
        this.pinCharge = pinCharge;
    }

    public String getSerialCharge() {
        return serialCharge;
    }

    public void setSerialCharge(String serialCharge) {
        this.serialCharge = serialCharge;
    }

    public String getShaparakSettelment() {
        return shaparakSettelment;
    }

    public void setShaparakSettelment(String shaparakSettelment) {
        this.shaparakSettelment = shaparakSettelment;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getSettelmentNo() {
        return SettelmentNo;
    }

    public void setSettelmentNo(String settelmentNo) {
        SettelmentNo = settelmentNo;
    }

    public String getAddReciptData() {
        return AddReciptData;
    }

    public void setAddReciptData(String addReciptData) {
        AddReciptData = addReciptData;
    }

    public String getTlv121() {
        return tlv121;
    }

    public void setTlv121(String tlv121) {
        this.tlv121 = tlv121;
    }

    public double getAmountAffective() {
        return AmountAffective;
    }

    public void setAmountAffective(double amountAffective) {
        AmountAffective = amountAffective;
    }

    public String getAdditionalData() {
        return additionalData;
    }

    public void setAdditionalData(String additionalData) {
        this.additionalData = additionalData;
    }

    /**
     * The setter stores any int, and nothing here ties this length to pinCharge.length(), so the
     * two must be kept consistent by whoever sets them.
     */
    private int pinChargeLen;

    public int getPinChargeLen() {
        return pinChargeLen;
    }

    public void setPinChargeLen(int pinChargeLen) {
        this.pinChargeLen = pinChargeLen;
    }
}
