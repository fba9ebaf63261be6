package ir.dorrora.android.Model;

import ir.dorrora.android.Model.Enums.InquiryType;

import java.io.Serializable;

/**
 * Bill payment data carried in a Request: bill and pay ids, amount, and for a phone-number
 * inquiry the number, inquiry type (mid-term or final) and the switch's error text. An empty
 * error message means the inquiry succeeded.
 */
public class BillPaymentInquiry implements Serializable {

    private String billId;
    private String payId;
    private double amount;
    private BillType billType;
    private InquiryType inquiryType;
    private String phoneNumber;
    private String scanCode;
    private String errorMessage = "";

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

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public BillType getBillType() {
        return billType;
    }

    public void setBillType(BillType billType) {
        this.billType = billType;
    }

    public InquiryType getInquiryType() {
        return inquiryType;
    }

    public void setInquiryType(InquiryType inquiryType) {
        this.inquiryType = inquiryType;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getScanCode() {
        return scanCode;
    }

    public void setScanCode(String scanCode) {
        this.scanCode = scanCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
