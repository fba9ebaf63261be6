/*
 * Holds a terminal's configuration as one mutable object: merchant identity and address strings,
 * per-feature enable flags, licence flags, PC-POS settings, timers and reserved slots. Every field
 * is private and has a public getter and setter that only read or store the value, with no
 * validation, conversion or side effects. Nothing in the class fills or reads the fields itself,
 * so the code that populates an instance decides what each value means and in what order setters
 * run. A field that is never set keeps its Java default.
 */
package ir.dorrora.android.Model.TerminalConfigModel;

/**
 * No constructor is declared, so the implicit no-argument one leaves every String null, every
 * boolean false, every int 0 and every char at the char with code 0 until a setter runs.
 */
public  class TerminalInfoModel {


    /**
     * The identity strings below are kept exactly as passed in; a setter given null or an empty
     * string stores it, and the getter hands the same reference back.
     */
    private String merchantName ;
    private String merchantNumber ;
    private String merchantPhonNumber ;
    private String persianAddress ;
    private String accountNumber;
    private String zipCode ;
    /**
     * cfgDate is held as a String, not a date type, so no format is checked or parsed here.
     */
    private String cfgDate;

    /**
     * Each flag in this group is independent: setting one never changes another, so any
     * combination can be stored.
     */
    private boolean rollAccount;
    private boolean multiAccountEnabled;
    private boolean purchaseEnabled;
    private boolean balanceEnabled;
    /**
     * chargeEnbaled uses this spelling in the field, getter and setter alike; code that calls the
     * accessors by name must use the same spelling.
     */
    private boolean chargeEnbaled ;
    private boolean billEnabled;
    private boolean serviceEnabled;
    private boolean refundEnabled;
    private boolean userRequest;
    private boolean transEnabled;

    /**
     * Like the flags above, these start false and turn on only through their setters.
     */
    private boolean walletEnabled;
    private boolean topupEnabled;
    private boolean multiChargeEnabled;
    private boolean walletOrgEnabled;
    private boolean pinPadEnabled;

    /**
     * pcPosMode and pcPosMedia are plain ints with no range check, so any value, including a
     * negative one, is stored and returned unchanged; their meaning lies with the code that reads
     * them.
     */
    private int pcPosMode;
    private String pcPosName;
    private  int pcPosMedia ;
    private boolean pcposSharedAccount ;
    private boolean pcposFreePurchase;
    private boolean ackEnable;

    // sspلیسنس
    private boolean sspPurchaseLicence=false;
    /**
     * These initializers set false, the same value a boolean field gets by default, so a fresh
     * instance reports every licence as off until a setter turns it on.
     */
    private boolean sspBalanceLicence=false;
    private boolean sspSendBalanceLicence=false;
    private boolean sspBillLicence=false;
    private boolean   sspTopupLicence=false;
    private boolean   sspPinChargeLicence=false;
    private boolean   sspSendChargePinLicence=false;
    private boolean  sspReportLicence=false;
    private boolean sspmciLicence=false;
    private boolean ssptciLicence=false;
    private boolean sspPlainPanLicence=false;


    private boolean nfcMana;
    private boolean nfcRightel;
    /**
     * This field's name starts with a capital letter, so setPurchaseWithIdEnabled can assign it
     * without this, because its parameter name differs in case.
     */
    private boolean PurchaseWithIdEnabled;
    /**
     * The reserved flags, and the reserved chars further down, have accessors like every other
     * field, but nothing in this class gives them a meaning.
     */
    private boolean reserveBit1;
    private boolean reserveBit2;
    private boolean reserveBit3;
    private boolean reserveBit4;
    private boolean reserveBit5;

    /**
     * syncTimer and tmsRetryCount default to 0; the class defines no units or limits, and a value
     * of 0 or below is stored like any other.
     */
    private int syncTimer;
    private int tmsRetryCount;
    private boolean taxPurpose;
    private boolean totalInquiry;

    /**
     * Reserved slots are typed char, so each holds one 16-bit UTF-16 code unit and starts as the
     * char with code 0.
     */
    private char reserveByte1;
    private char reserveByte2;
    private char reserveByte3;
    private char reserveByte4;
    private char reserveByte5;

    /**
     * bin, shPhone, IIN and multiPurposeIIN are free-form strings; no length or digit check is
     * applied when they are set.
     */
    private String bin;
    private String shPhone;

    private String IIN;
    private String multiPurposeIIN;


    /**
     * Getters return the stored field directly; for Strings that is the same immutable object the
     * caller passed to the setter.
     */
    public String getMerchantName() {
        return merchantName;
    }

    /**
     * Setters overwrite the previous value unconditionally; if one is called twice, only the
     * second value is kept.
     */
    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getMerchantNumber() {
        return merchantNumber;
    }

    public void setMerchantNumber(String merchantNumber) {
        this.merchantNumber = merchantNumber;
    }

    public String getMerchantPhonNumber() {
        return merchantPhonNumber;
    }

    public void setMerchantPhonNumber(String merchantPhonNumber) {
        this.merchantPhonNumber = merchantPhonNumber;
    }

    public String getPersianAddress() {
        return persianAddress;
    }

    public void setPersianAddress(String persianAddress) {
        this.persianAddress = persianAddress;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getCfgDate() {
        return cfgDate;
    }

    public void setCfgDate(String cfgDate) {
        this.cfgDate = cfgDate;
    }

    /**
     * Boolean accessors use the is prefix, which bean-style tools recognise as the read side of a
     * boolean property paired with the matching setter.
     */
    public boolean isPurchaseEnabled() {
        return purchaseEnabled;
    }

    public void setPurchaseEnabled(boolean purchaseEnabled) {
        this.purchaseEnabled = purchaseEnabled;
    }

    public boolean isBalanceEnabled() {
        return balanceEnabled;
    }

    public void setBalanceEnabled(boolean balanceEnabled) {
        this.balanceEnabled = balanceEnabled;
    }

    public boolean isChargeEnbaled() {
        return chargeEnbaled;
    }

    public void setChargeEnbaled(boolean chargeEnbaled) {
        this.chargeEnbaled = chargeEnbaled;
    }

    public boolean isBillEnabled() {
        return billEnabled;
    }

    public void setBillEnabled(boolean billEnabled) {
        this.billEnabled = billEnabled;
    }

    public boolean isServiceEnabled() {
        return serviceEnabled;
    }

    public void setServiceEnabled(boolean serviceEnabled) {
        this.serviceEnabled = serviceEnabled;
    }

    public boolean isRefundEnabled() {
        return refundEnabled;
    }

    public void setRefundEnabled(boolean refundEnabled) {
        this.refundEnabled = refundEnabled;
    }

    public boolean isUserRequest() {
        return userRequest;
    }

    public void setUserRequest(boolean userRequest) {
        this.userRequest = userRequest;
    }

    public boolean isTransEnabled() {
        return transEnabled;
    }

    public void setTransEnabled(boolean transEnabled) {
        this.transEnabled = transEnabled;
    }

    /**
     * This getter for rollAccount comes after the other flag accessors, although rollAccount is
     * the first flag declared; the order of accessors does not follow the order of fields.
     */
    public boolean isRollAccount() {
        return rollAccount;
    }

    public void setRollAccount(boolean rollAccount) {
        this.rollAccount = rollAccount;
    }


    public boolean isWalletEnabled() {
        return walletEnabled;
    }

    public void setWalletEnabled(boolean walletEnabled) {
        this.walletEnabled = walletEnabled;
    }

    public boolean isTopupEnabled() {
        return topupEnabled;
    }

    public void setTopupEnabled(boolean topupEnabled) {
        this.topupEnabled = topupEnabled;
    }

    public boolean isMultiChargeEnabled() {
        return multiChargeEnabled;
    }

    public void setMultiChargeEnabled(boolean multiChargeEnabled) {
        this.multiChargeEnabled = multiChargeEnabled;
    }

    public boolean isWalletOrgEnabled() {
        return walletOrgEnabled;
    }

    public void setWalletOrgEnabled(boolean walletOrgEnabled) {
        this.walletOrgEnabled = walletOrgEnabled;
    }

    public boolean isPinPadEnabled() {
        return pinPadEnabled;
    }

    public void setPinPadEnabled(boolean pinPadEnabled) {
        this.pinPadEnabled = pinPadEnabled;
    }

    public int getPcPosMode() {
        return pcPosMode;
    }
    
    /**
     * No check ties pcPosMode to pcPosName or pcPosMedia; each can be set alone, so a reader must
     * not assume they were updated together.
     */
    public void setPcPosMode(int pcPosMode) {
        this.pcPosMode = pcPosMode;
    }

    public String getPcPosName() {
        return pcPosName;
    }

    public void setPcPosName(String pcPosName) {
        this.pcPosName = pcPosName;
    }

    public int getPcPosMedia() {
        return pcPosMedia;
    }

    public void setPcPosMedia(int pcPosMedia) {
        this.pcPosMedia = pcPosMedia;
    }


    public boolean isPcposSharedAccount() {
        return pcposSharedAccount;
    }

    public void setPcposSharedAccount(boolean pcposSharedAccount) {
        this.pcposSharedAccount = pcposSharedAccount;
    }

    public boolean isPcposFreePurchase() {
        return pcposFreePurchase;
    }

    public void setPcposFreePurchase(boolean pcposFreePurchase) {
        this.pcposFreePurchase = pcposFreePurchase;
    }

    public boolean isAckEnable() {
        return ackEnable;
    }

    public void setAckEnable(boolean ackEnable) {
        this.ackEnable = ackEnable;
    }

    /**
     * The licence getters report only what was last set; nothing here derives a licence from the
     * matching enable flag, such as purchaseEnabled, so the two can disagree.
     */
    public boolean isSspPurchaseLicence() {
        return sspPurchaseLicence;
    }

    public void setSspPurchaseLicence(boolean sspPurchaseLicence) {
        this.sspPurchaseLicence = sspPurchaseLicence;
    }

    public boolean isSspBalanceLicence() {
        return sspBalanceLicence;
    }

    public void setSspBalanceLicence(boolean sspBalanceLicence) {
        this.sspBalanceLicence = sspBalanceLicence;
    }

    public boolean isSspSendBalanceLicence() {
        return sspSendBalanceLicence;
    }

    public void setSspSendBalanceLicence(boolean sspSendBalanceLicence) {
        this.sspSendBalanceLicence = sspSendBalanceLicence;
    }

    public boolean isSspBillLicence() {
        return sspBillLicence;
    }

    public void setSspBillLicence(boolean sspBillLicence) {
        this.sspBillLicence = sspBillLicence;
    }

    public boolean isSspTopupLicence() {
        return sspTopupLicence;
    }

    public void setSspTopupLicence(boolean sspTopupLicence) {
        this.sspTopupLicence = sspTopupLicence;
    }

    public boolean isSspPinChargeLicence() {
        return sspPinChargeLicence;
    }

    public void setSspPinChargeLicence(boolean sspPinChargeLicence) {
        this.sspPinChargeLicence = sspPinChargeLicence;
    }

    public boolean isSspSendChargePinLicence() {
        return sspSendChargePinLicence;
    }

    public void setSspSendChargePinLicence(boolean sspSendChargePinLicence) {
        this.sspSendChargePinLicence = sspSendChargePinLicence;
    }

    public boolean isSspReportLicence() {
        return sspReportLicence;
    }

    public void setSspReportLicence(boolean sspReportLicence) {
        this.sspReportLicence = sspReportLicence;
    }

    public boolean isSspmciLicence() {
        return sspmciLicence;
    }

    public void setSspmciLicence(boolean sspmciLicence) {
        this.sspmciLicence = sspmciLicence;
    }

    public boolean isSsptciLicence() {
        return ssptciLicence;
    }

    public void setSsptciLicence(boolean ssptciLicence) {
        this.ssptciLicence = ssptciLicence;
    }



    public boolean isReserveBit1() {
        return reserveBit1;
    }

    public void setReserveBit1(boolean reserveBit1) {
        this.reserveBit1 = reserveBit1;
    }

    public boolean isReserveBit2() {
        return reserveBit2;
    }

    public void setReserveBit2(boolean reserveBit2) {
        this.reserveBit2 = reserveBit2;
    }

    public boolean isReserveBit3() {
        return reserveBit3;
    }

    public void setReserveBit3(boolean reserveBit3) {
        this.reserveBit3 = reserveBit3;
    }

    public boolean isReserveBit4() {
        return reserveBit4;
    }

    public void setReserveBit4(boolean reserveBit4) {
        this.reserveBit4 = reserveBit4;
    }

    public boolean isReserveBit5() {
        return reserveBit5;
    }

    public void setReserveBit5(boolean reserveBit5) {
        this.reserveBit5 = reserveBit5;
    }

    /**
     * char setters accept any char value, including the code-0 char that is also the default, so a
     * getter returning code 0 cannot tell an unset slot from one set to 0.
     */
    public char getReserveByte1() {
        return reserveByte1;
    }

    public void setReserveByte1(char reserveByte1) {
        this.reserveByte1 = reserveByte1;
    }

    public char getReserveByte2() {
        return reserveByte2;
    }

    public void setReserveByte2(char reserveByte2) {
        this.reserveByte2 = reserveByte2;
    }

    public char getReserveByte3() {
        return reserveByte3;
    }

    public void setReserveByte3(char reserveByte3) {
        this.reserveByte3 = reserveByte3;
    }

    public char getReserveByte4() {
        return reserveByte4;
    }

    public void setReserveByte4(char reserveByte4) {
        this.reserveByte4 = reserveByte4;
    }

    public char getReserveByte5() {
        return reserveByte5;
    }

    public void setReserveByte5(char reserveByte5) {
        this.reserveByte5 = reserveByte5;
    }

    public String getBin() {
        return bin;
    }

    public void setBin(String bin) {
        this.bin = bin;
    }

    public String getShPhone() {
        return shPhone;
    }

    public void setShPhone(String shPhone) {
        this.shPhone = shPhone;
    }

    /**
     * getIIN returns the IIN field as set; multiPurposeIIN is a separate field, and
     * getMultiPurposeIIN reads that one.
     */
    public String getIIN() {
        return IIN;
    }

    public void setIIN(String IIN) {
        this.IIN = IIN;
    }

    public boolean isSspPlainPanLicence() {
        return sspPlainPanLicence;
    }

    public void setSspPlainPanLicence(boolean sspPlainPanLicence) {
        this.sspPlainPanLicence = sspPlainPanLicence;
    }

    public boolean isNfcMana() {
        return nfcMana;
    }

    public void setNfcMana(boolean nfcMana) {
        this.nfcMana = nfcMana;
    }

    public boolean isNfcRightel() {
        return nfcRightel;
    }

    public void setNfcRightel(boolean nfcRightel) {
        this.nfcRightel = nfcRightel;
    }

    public boolean isMultiAccountEnabled() {
        return multiAccountEnabled;
    }

    public void setMultiAccountEnabled(boolean multiAccountEnabled) {
        this.multiAccountEnabled = multiAccountEnabled;
    }

    /**
     * Returns the capitalised field PurchaseWithIdEnabled, while the accessor pair follows the
     * usual purchaseWithIdEnabled property naming.
     */
    public boolean isPurchaseWithIdEnabled() {
        return PurchaseWithIdEnabled;
    }

    public void setPurchaseWithIdEnabled(boolean purchaseWithIdEnabled) {
        PurchaseWithIdEnabled = purchaseWithIdEnabled;
    }

    public int getSyncTimer() {
        return syncTimer;
    }

    public void setSyncTimer(int syncTimer) {
        this.syncTimer = syncTimer;
    }

    public int getTmsRetryCount() {
        return tmsRetryCount;
    }

    public void setTmsRetryCount(int tmsRetryCount) {
        this.tmsRetryCount = tmsRetryCount;
    }

    public boolean isTaxPurpose() {
        return taxPurpose;
    }

    public void setTaxPurpose(boolean taxPurpose) {
        this.taxPurpose = taxPurpose;
    }

    /**
     * totalInquiry has two getters, isTotalInquiry and getTotalInquiry; both return the same
     * field, so either name reads the one value written by setTotalInquiry.
     */
    public boolean isTotalInquiry() {
        return totalInquiry;
    }

    public boolean getTotalInquiry() {
        return totalInquiry;
    }

    public void setTotalInquiry(boolean totalInquiry) {
        this.totalInquiry = totalInquiry;
    }

    public String getMultiPurposeIIN() {
        return multiPurposeIIN;
    }

    public void setMultiPurposeIIN(String multiPurposeIIN) {
        this.multiPurposeIIN = multiPurposeIIN;
    }

    /**
     * This field is declared among the accessors rather than in the field block above; like the
     * other Strings it starts null and changes only through setUniqueShaparakCode.
     */
    private String uniqueShaparakCode ;
    public String getUniqueShaparakCode() {
        return uniqueShaparakCode;
    }

    public void setUniqueShaparakCode(String uniqueShaparakCode) {
        this.uniqueShaparakCode = uniqueShaparakCode;
    }
}
