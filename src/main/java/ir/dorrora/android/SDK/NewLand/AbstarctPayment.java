/*
 * Base for payment implementations that keeps the parameters of the current transaction in plain
 * fields behind getters and setters: amounts, transaction types, third-party request data, tashim
 * and shenase values, and charge details. Callers set these before or during a transaction and
 * read them back later, and nothing is validated or copied. The magnetic-stripe and card-reader
 * hooks are empty here and IsRunMag reports false, so subclasses override them where a reader is
 * used. Subclasses must also supply the swipe-card activity flag themselves.
 */
package ir.dorrora.android.SDK.NewLand;

import android.content.Context;

import com.newland.mtype.module.common.cardreader.K21CardReader;

import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.Model.TerminalConfigModel.ChargeGroupModel;
import ir.dorrora.android.Model.TerminalConfigModel.ChargeTopupType;

import java.util.List;

public abstract class AbstarctPayment implements IBussines.IPayment {
    private static Payment _instance;
    private IBussines.TransactionType _TransactionType;
    public int TimeOut = 20000;
    public Context ThirdParty_Context;
    public String _thirdPArty_payId;
    public String _thirdPArty_billId;
    public String thirdPartyRequestId = "";
    public String _additionalData;
    public String _shenase;
    private IBussines.ThirdPartyTransactionType _thirdParty_TransactionType;
    private String[] _tashim;
    private boolean _isTashimWithShenase;
    private boolean _isChargePin;
    /**
     * _isChargePin, _isDailyActivity and _isThridParty are primitives, so their Boolean getters
     * return false rather than null before any set.
     */
    private boolean _isDailyActivity = false;
    private boolean _isThridParty;
    /**
     * The boxed amounts start as null, so a caller that unboxes getThirdParty_Amount or
     * getPayment_Amount before a set gets a NullPointerException.
     */
    private Long ThirdParty_Amount;
    private List<ChargeGroupModel> chargeGroupModels;
    private Long Payment_Amount;
    private String phoneNumber;
    private ChargeTopupType chargeTopupType;
    /**
     * Until their setters are called, the remaining time reads 0 and the finish-enable status
     * reads false.
     */
    private long thirdPartyRemainingTime = 0;
    private boolean thirdPartyFinishEnableStatus = false;



    private boolean _magStatus;
    private K21CardReader cardReader;
    /**
     * No-op in this base; a subclass with a reader must override it for anything to happen.
     */
    @Override
    public void CloseMag() {

    }
    @Override
    public void OpenMag() {

    }
    @Override
    public void CloseMagExit() {

    }
    /*
  Get and set Param For Payment
   */
    @Override
    public String getAdditionalData() {
        return _additionalData;
    }

    @Override
    public void setAdditionalData(String additionalData) {
        this._additionalData = additionalData;
    }

    @Override
    public boolean getIsTashimWithShenase() {
        return _isTashimWithShenase;
    }

    @Override
    public void setIsTashimWithShenase(boolean isTashimWithShenase) {
        this._isTashimWithShenase = isTashimWithShenase;
    }

    /**
     * Stores the caller's array itself, so later changes the caller makes to it show through
     * getTashim.
     */
    @Override
    public void setTashim(String[] tashim) {
        this._tashim = tashim;
    }

    @Override
    public String[] getTashim() {
        return this._tashim;
    }

    @Override
    public void setShenase(String shenase) {
        this._shenase = shenase;
    }

    @Override
    public String getShenase() {
        return this._shenase;
    }

    @Override
    public String getThirdParty_BillId() {
        return _thirdPArty_billId;
    }

    @Override
    public void setThirdParty_BillId(String thirdPArty_billId) {
        this._thirdPArty_billId = thirdPArty_billId;
    }

    @Override
    public String getThirdParty_PayId() {
        return _thirdPArty_payId;
    }

    @Override
    public void setThirdParty_PayId(String thirdArty_payId) {

        this._thirdPArty_payId = thirdArty_payId;
    }

    @Override
    public IBussines.ThirdPartyTransactionType getThirdParty_TransactionType() {
        return this._thirdParty_TransactionType;
    }

    @Override
    public void setThirdParty_TransactionType(IBussines.ThirdPartyTransactionType _thirdParty_TransactionType) {
        this._thirdParty_TransactionType = _thirdParty_TransactionType;
    }

    @Override
    public void setTransactionType(IBussines.TransactionType _TransactionType) {
        this._TransactionType = _TransactionType;

    }

    @Override
    public IBussines.TransactionType getTransactionType() {
        return this._TransactionType;
    }

    /**
     * The remaining time is kept exactly as given; this class applies no unit or countdown to it.
     */
    @Override
    public long getThirdParty_RemaningTime() {return this.thirdPartyRemainingTime;}

    @Override
    public void setThirdParty_RemainingTime(long thirdPartyRemainingTime) {this.thirdPartyRemainingTime = thirdPartyRemainingTime;}

    @Override
    public boolean getThirdParty_FininshEnableStatus() {return this.thirdPartyFinishEnableStatus;}

    @Override
    public void setThirdParty_FininshEnableStatus(boolean thirdPartyFinishEnableStatus) {this.thirdPartyFinishEnableStatus = thirdPartyFinishEnableStatus;}
    /**
     * No-op like the other mag hooks, so charge-PIN and third-party flows that call these get no
     * effect from this base.
     */
    @Override
    public void CloseMagForChargePin() {

    }
    @Override
    public void CloseMagForThirdParty() {

    }

    @Override
    public void LockMagThread() {

    }

    @Override
    public Boolean getIsChargePin() {
        return _isChargePin;
    }

    /**
     * The Boolean is unboxed into a primitive field, so passing null throws a
     * NullPointerException. The same holds for setIsDailyActivity and setIsThridParty.
     */
    @Override
    public void setIsChargePin(Boolean _isChargePin) {
        this._isChargePin = _isChargePin;
    }

    @Override
    public String getThirdPartyRequestId() {
        return thirdPartyRequestId;
    }

    @Override
    public void setThirdPartyRequestId(String thirdPartyRequestId) {
        this.thirdPartyRequestId = thirdPartyRequestId;
    }

    @Override
    public Boolean getIsDailyActivity() {
        return _isDailyActivity;
    }

    @Override
    public void setIsDailyActivity(Boolean _isDailyActivity) {
        this._isDailyActivity = _isDailyActivity;
    }

    @Override
    public Boolean getIsThridParty() {
        return this._isThridParty;
    }

    @Override
    public void setIsThridParty(Boolean thirdParty) {
        this._isThridParty = thirdParty;

    }

    /**
     * Left abstract, so every concrete payment class must keep its own swipe-card activity flag.
     */
    @Override
    public abstract Boolean getIsSwipeCardActivity();

    @Override
    public abstract void setIsSwipeCardActivity(Boolean _isSwipeCardActivity);

    /**
     * Returns a new empty array on each call, and setArrIndex keeps nothing, so values passed
     * there never come back here.
     */
    @Override
    public String[] getArrIndex() {
        return new String[0];
    }

    @Override
    public void setArrIndex(String[] _arrIndex) {

    }

    @Override
    public Long getThirdParty_Amount() {
        return ThirdParty_Amount;
    }

    @Override
    public void setThirdParty_Amount(Long ThirdParty_Amount) {
        this.ThirdParty_Amount = ThirdParty_Amount;
    }

    @Override
    public Long getPayment_Amount() {
        return Payment_Amount;
    }

    @Override
    public void setPayment_Amount(Long Payment_Amount) {
        this.Payment_Amount = Payment_Amount;
    }

    @Override
    public Context getThirdParty_Context() {
        return ThirdParty_Context;
    }

    @Override
    public void setThirdParty_Context(Context ThirdParty_Context) {
        this.ThirdParty_Context = ThirdParty_Context;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    @Override
    public List<ChargeGroupModel> getChargeGroupModels() {
        return chargeGroupModels;
    }

    @Override
    public void setChargeGroupModels(List<ChargeGroupModel> chargeGroupModels) {
        this.chargeGroupModels = chargeGroupModels;
    }

    @Override
    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public ChargeTopupType getChargeTopupType() {
        return chargeTopupType;
    }

    @Override
    public void setChargeTopupType(ChargeTopupType chargeTopupType) {
        this.chargeTopupType = chargeTopupType;
    }

    /**
     * Always false here, matching the empty reader hooks.
     */
    @Override
    public boolean IsRunMag() {
        return false;
    }

    /**
     * No-op reader setup and PIN-pad card read; subclasses supply real behaviour if they need it.
     */
    @Override
    public void initCardReader(){}
    @Override
    public void PinPadCardRead() {

    }

}
