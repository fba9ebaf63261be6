/*
 * Gathers the inputs of one outgoing transaction: session id, MTI, serial number, card info,
 * process code, amount, date-time, TLV and tashim arrays, bill payment data, top-up charge groups,
 * and settlement or reversal records. The constructor fills defaults, so a fresh instance already
 * has a card info and a bill inquiry object, an empty charge-group list, and set application,
 * top-up and bill-payment types. Callers fill the rest through setters. The class implements
 * Serializable and has no logic beyond field access.
 */
package ir.dorrora.android.Model;

import ir.dorrora.android.Model.Enums.BillpaymentType;
import ir.dorrora.android.Model.TerminalConfigModel.ChargeGroupModel;
import ir.dorrora.android.Model.TerminalConfigModel.ChargeTopupType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Request implements Serializable {

    private String SessionId;
    /**
     * MTI is held as an int and starts at 0 until setMTI is called.
     */
    private int MTI;
    private String SerialNumber;

    private BillPaymentInquiry billPaymentInquiry;
    private CardInfo cardInfo;
    private int processCode;
    private String referenceNumber;
    private String[] tlv;
    private String[] tashim;
    private ApplicationType applicationType;
    private Settellment Settellment;
    private Reversal Reversal;
    private TransactionType transactionType;
    private BillpaymentType billpaymentType;
    /**
     * phoneNumber, shenase and additionalData start as "", while the other String fields start as
     * null.
     */
    private String phoneNumber = "";
    /**
     * Amount is a long here, while Response, Settellment and Reversal hold their amounts as
     * double, so moving a value between them needs a conversion.
     */
    private long Amount;
    private String DateTime;
    private List<ChargeGroupModel> chargeGroupModels;
    private ChargeTopupType chargeTopupType;
    private String tlv121;
    private String shenase = "";
    private String additionalData = "";

    /**
     * Sets application type Main, top-up type Normal and bill payment type Mci. tashim is nulled
     * explicitly, and transactionType, Settellment, Reversal, tlv, tlv121 and referenceNumber are
     * left null, so readers must check them before use.
     */
    public Request() {
        setApplicationType(ApplicationType.Main);
        cardInfo = new CardInfo();
        billPaymentInquiry = new BillPaymentInquiry();
        tashim = null;
        // A mutable ArrayList is created here. getChargeGroupModels returns this same list, so
        // adding to what it returns changes the request.
        chargeGroupModels = new ArrayList<>();
        chargeTopupType = ChargeTopupType.Normal;
        billpaymentType = BillpaymentType.Mci;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public int getProcessCode() {
        return processCode;
    }

    public void setProcessCode(int processCode) {
        this.processCode = processCode;
    }

    /**
     * Returns the stored array itself, so writing to its elements changes this request's data.
     */
    public String[] getTlv() {
        return tlv;
    }

    public void setTlv(String[] tlv) {
        this.tlv = tlv;
    }

    public ApplicationType getApplicationType() {
        return applicationType;
    }

    public void setApplicationType(ApplicationType applicationType) {
        this.applicationType = applicationType;
    }

    public CardInfo getCardInfo() {
        return cardInfo;
    }

    public void setCardInfo(CardInfo cardInfo) {
        this.cardInfo = cardInfo;
    }

    public TransactionType getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(TransactionType transactionType) {
        this.transactionType = transactionType;
    }

    public long getAmount() {
        return Amount;
    }

    public void setAmount(long amount) {
        Amount = amount;
    }

    public String getDateTime() {
        return DateTime;
    }

    public void setDateTime(String dateTime) {
        DateTime = dateTime;
    }

    public Settellment getSettellment() {
        return Settellment;
    }

    public void setSettellment(Settellment settellment) {
        Settellment = settellment;
    }

    public Reversal getReversal() {
        return Reversal;
    }

    public void setReversal(Reversal reversal) {
        Reversal = reversal;
    }

    public String getSessionId() {
        return SessionId;
    }

    public void setSessionId(String sessionId) {
        SessionId = sessionId;
    }

    public int getMTI() {
        return MTI;
    }

    public void setMTI(int MTI) {
        this.MTI = MTI;
    }

    public String getSerialNumber() {
        return SerialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        SerialNumber = serialNumber;
    }


    public BillPaymentInquiry getBillPaymentInquiry() {
        return billPaymentInquiry;
    }

    public void setBillPaymentInquiry(BillPaymentInquiry billPaymentInquiry) {
        this.billPaymentInquiry = billPaymentInquiry;
    }


    public BillpaymentType getBillpaymentType() {
        return billpaymentType;
    }

    public void setBillpaymentType(BillpaymentType billpaymentType) {
        this.billpaymentType = billpaymentType;
    }

    /**
     * Returns the live list rather than a copy; setChargeGroupModels replaces it, and it may then
     * be null if null is passed.
     */
    public List<ChargeGroupModel> getChargeGroupModels() {
        return chargeGroupModels;
    }

    public void setChargeGroupModels(List<ChargeGroupModel> chargeGroupModels) {
        this.chargeGroupModels = chargeGroupModels;
    }

    public ChargeTopupType getChargeTopupType() {
        return chargeTopupType;
    }

    public void setChargeTopupType(ChargeTopupType chargeTopupType) {
        this.chargeTopupType = chargeTopupType;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getShenase() {
        return shenase;
    }

    public void setShenase(String shenase) {
        this.shenase = shenase;
    }

    public String getTlv121() {
        return tlv121;
    }

    public void setTlv121(String tlv121) {
        this.tlv121 = tlv121;
    }

    /**
     * Starts as null from the constructor, so callers must handle a request with no tashim
     * entries.
     */
    public String[] getTashim() {
        return tashim;
    }

    public void setTashim(String[] tashim) {
        this.tashim = tashim;
    }

    public String getAdditionalData() {
        return additionalData;
    }

    public void setAdditionalData(String additionalData) {
        this.additionalData = additionalData;
    }

}
