/*
 * Defines the contracts the payment app codes against. IPayment holds the state of one payment
 * (type, amounts, phone number, tashim rows, third-party request data and charge groups) alongside
 * card-reader controls. IInitialize, IIsoMessage, IPrinter, IKeysManagment and ITerminal cover
 * device setup, ISO message packing, printing, key loading and terminal details. Each nested enum
 * gives its constants fixed integers, read back through getId or getValue, so any code that stores
 * or sends these numbers depends on the explicit values rather than on declaration order.
 */
package ir.dorrora.android.Interface;

import android.content.Context;
import android.graphics.Bitmap;

import com.newland.mtype.module.common.printer.Printer;
import com.pax.dal.exceptions.PrinterDevException;

import ir.dorrora.android.IsoMesssagePackager.IsoMessageField;
import ir.dorrora.android.Model.TerminalConfigModel.ChargeGroupModel;
import ir.dorrora.android.Model.TerminalConfigModel.ChargeTopupType;
import ir.dorrora.android.Model.TerminalInfo;
import ir.dorrora.android.Model.TransactionStatus;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.util.List;

public interface IBussines {
    /**
     * Amounts use boxed Long and most flags use boxed Boolean, so an implementation can report an
     * unset value as null, and unboxing such a result in caller code throws NullPointerException.
     * getIsTashimWithShenase returns a primitive boolean, so it cannot report an unset value.
     */
    interface IPayment {
        TransactionType getTransactionType();

        void setTransactionType(TransactionType transactionType);

        Long getPayment_Amount();

        void setPayment_Amount(Long payment_Amount);

        /**
         * The third-party amount is kept apart from Payment_Amount, and nothing in this contract
         * links the two.
         */
        void setThirdParty_Amount(Long thirdParty_Amount);

        Long getThirdParty_Amount();
        String getPhoneNumber();

        void setPhoneNumber(String phoneNumber);

        String[] getTashim();

        void setTashim(String[] tashim);

        String getAdditionalData();

        void setAdditionalData(String additionalData);

        Boolean getIsChargePin();

        void setIsChargePin(Boolean chargePin);

        Boolean getIsSwipeCardActivity();

        void setIsSwipeCardActivity(Boolean swipeCardActivity);

        Boolean getIsThridParty();

        void setIsThridParty(Boolean thridParty);

        String getThirdPartyRequestId();

        void setThirdPartyRequestId(String thirdPartyRequestId);

        /**
         * Takes ThirdPartyTransactionType, an enum separate from TransactionType, although both
         * carry the same names and numbers.
         */
        ThirdPartyTransactionType getThirdParty_TransactionType();

        void setThirdParty_TransactionType(ThirdPartyTransactionType thirdParty_TransactionType);

        void CloseMag();

        boolean getThirdParty_FininshEnableStatus();

        long getThirdParty_RemaningTime();

        void setThirdParty_FininshEnableStatus(boolean thirdParty_FininshEnableStatus);

        void setThirdParty_RemainingTime(long thirdParty_RemainingTime);

        String getThirdParty_PayId();

        void setThirdParty_PayId(String thirdParty_PayId);
        String getThirdParty_BillId();

        void setThirdParty_BillId(String fameles);

        Boolean getIsDailyActivity();

        void setIsDailyActivity(Boolean dailyActivity);

        String getShenase();

        void setShenase(String shenase);

        void initCardReader();

        void setChargeGroupModels(List<ChargeGroupModel> chargeGroupModels);

        List<ChargeGroupModel> getChargeGroupModels();

        void setArrIndex(String[] arrIndex);

        String[] getArrIndex();

        void LockMagThread();

        void CloseMagForChargePin();

        void CloseMagForThirdParty();

        void CloseMagExit();

        /**
         * This is the only card-reader call that returns anything; OpenMag, LockMagThread and the
         * CloseMag variants all return void.
         */
        boolean IsRunMag();

        void setThirdParty_Context(Context mContext);

        Context getThirdParty_Context();

        void PinPadCardRead();

        void OpenMag();

        boolean getIsTashimWithShenase();

        void setIsTashimWithShenase(boolean isTashimWithShenase);

        ChargeTopupType getChargeTopupType();

        void setChargeTopupType(ChargeTopupType chargeTopupType);
    }


    /**
     * Intial may throw any Exception, so startup code must catch or rethrow a checked failure.
     */
    interface IInitialize {
        void Intial(Context context) throws Exception;

        void enableNavigationKey(boolean menu_key);

        void showNavigationBar(boolean is_show);

        void disableNavigationKeyForGood(boolean disableNavigationKeyForGood);

    }

    /**
     * Pack and UnPack share the IsoMessageField list type, so a list produced by UnPack has the
     * shape Pack accepts; isHeader applies to packing only.
     */
    interface IIsoMessage {
        List<Field> getAllFields(List<Field> fields, Class<?> type);

        byte[] Pack(List<IsoMessageField> fieldList, boolean isHeader);

        List<IsoMessageField> UnPack(byte[] outBuf);

    }

    /**
     * Both Print overloads return an int status. getStatus throws the com.pax.dal
     * PrinterDevException, while setPrinter takes the com.newland Printer type, so any
     * implementation compiles against both libraries.
     */
    interface IPrinter {
        int Print(Bitmap bitmap);

        int Print(String text);

        int getStatus() throws PrinterDevException;

        void setPrinter(Printer printer);

        void Init();
    }


    /**
     * Every key setter returns a boolean result. setKey chooses its path by SwitchType, while the
     * string-taking setters receive key values from the caller.
     */
    interface IKeysManagment {
        boolean setKey(SwitchType type);


        byte[] getByte_TMK();

        byte[] getByte_TMK_decrypte();

        boolean setMasterkey();

        boolean setMackeyMaster(String thirdPartyMasterkey);


        boolean setDatakey(String thirdPartyDatakey);

        boolean setMackey(String thirdPartyMackey);

        boolean setPinkey(String thirdPartyPinkey);


    }

    /**
     * setDate declares ParseException, so a date string the implementation cannot parse surfaces
     * as a checked exception.
     */
    interface ITerminal {

        void Beep(TransactionStatus transactionStatus);

        TerminalInfo getTermInfo();

        boolean isLanEnable();
        void openLan(boolean isLAN);

        void setDate(String date) throws ParseException;

    }

    /**
     * Ids are set explicitly: Sep1 is 0 and Sep2 is 1. None of the enums here offers a lookup from
     * an int back to a constant, so code reading a stored number must scan values() and compare
     * getId.
     */
    public enum SwitchType {
        Sep1(0),
        Sep2(1);

        private int id;


        SwitchType(int i) {
            this.id = i;

        }

        public int getId() {
            return id;
        }
    }

    public enum NetworkType {
        MTN(0),
        MCI(1),
        INTERNET(2),
        SAMANTEL(3);


        private int id;

        NetworkType(int i) {
            this.id = i;

        }

        public int getId() {
            return id;
        }
    }

    public enum SendSettType
    {
        ByThirdParty(0),
        BySmartPos(1);

        private int id;


        SendSettType(int i) {
            this.id = i;

        }

        public int getId() {
            return id;
        }

    }

    /**
     * Inactive is 0 and Active is 1, the same numbers used by PinpadStatus and WebSocketStatus.
     */
    public enum FreePurchaseStatus
    {
        Inactive(0),
        Active(1);

        private int id;


        FreePurchaseStatus(int i) {
            this.id = i;

        }

        public int getId() {
            return id;
        }

    }

    public enum PinpadStatus
    {
        Inactive(0),
        Active(1);

        private int id;


        PinpadStatus(int i) {
            this.id = i;

        }

        public int getId() {
            return id;
        }

    }

    public enum WebSocketStatus
    {
        Inactive(0),
        Active(1);

        private int id;


        WebSocketStatus(int i) {
            this.id = i;

        }

        public int getId() {
            return id;
        }

    }

    public enum PinKeypadType
    {
        Random(0),
        Normal(1);

        private int id;


        PinKeypadType(int i) {
            this.id = i;

        }

        public int getId() {
            return id;
        }

    }

    public enum PrintErrorType
    {
        DoPrint(0),
        DontPrint(1);

        private int id;


        PrintErrorType(int i) {
            this.id = i;

        }

        public int getId() {
            return id;
        }

    }

    /**
     * The ids are not consecutive: they run 101 to 119 with 102 and 108 absent, then 200 and 201.
     * Never use ordinal() in their place; for example, Printer has ordinal 0 but id 101, and
     * Connection_2 has ordinal 18 but id 201.
     */
    public enum CustomErrorCode {
        Printer(101),
        GetPin(103),
        Connection(104),
        InternalCallToSupport(105),
        ChangeTerminalNeeded(106),
        GetConfigNeeded(107),
        GetChargeCode(109),
        ReceiveResponse(110),
        InsufficientPower(111),
        UncertaintyTransaction(112),
        InvalidInputData(113),
        ServiceNotSupportBySwitch(114),
        InvalidId(115),
        InvalidTashimData(116),
        InvailPurchaseAdditionalData(117),
        CancelByUser(118),
        Timeout(119),
        ReversedTransaction(200),
        Connection_2(201);
        private int id;

        CustomErrorCode(int i) {
            this.id = i;

        }

        public int getId() {
            return id;
        }
    }

    /**
     * Values start at 1, so getValue() is ordinal() + 1: Sale has ordinal 0 and value 1, and
     * Reprint has ordinal 7 and value 8. OnDilaupListener uses the TransactionType from the Model
     * package, not this one.
     */
    public enum TransactionType {

        Sale(1),
        BillPayment(2),
        Tashim(3),
        AdditionalData(4),
        ChargePin(5),
        ChargeTopup(6),
        Balance(7),
        Reprint(8);

        private final int value;

        TransactionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }

    /**
     * Names and values match TransactionType one for one, so converting with valueOf(other.name())
     * or by matching getValue yields the constant with the same number.
     */
    public enum ThirdPartyTransactionType {

        Sale(1),
        BillPayment(2),
        Tashim(3),
        AdditionalData(4),
        ChargePin(5),
        ChargeTopup(6),
        Balance(7),
        Reprint(8);

        private final int value;

        ThirdPartyTransactionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }

    public enum PrePrintStatus {
        PrePrint(0),
        NoPrePrint(1);

        private int id;


        PrePrintStatus(int i) {
            this.id = i;

        }

        public int getId() {
            return id;
        }
    }
}
