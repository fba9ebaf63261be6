/*
 * Shared base for transaction controllers: subclasses implement DoWork to run a request, while
 * this code turns a reply's numbered message fields into a Response and saves a Transactions
 * record through TransactionController. ParseMessage walks the fields once, sets the process code
 * and the field 5 and 6 texts aside so amounts can be settled after the loop, and looks up field
 * 39's description in string resources. Both InsertDb overloads fill a Transactions object from
 * fixed values, the Response, stored account data and selected fields, then insert it, updating
 * lastStep so a logged failure shows where filling stopped. ParseMessage calls are serialized on
 * one static monitor, InsertDb calls on a per-instance lock.
 */
package ir.dorrora.android.Controller;

import android.content.Context;

import ir.dorrora.android.Framework.Exception.NetworkException;
import ir.dorrora.android.Framework.Exception.SupportException;
import ir.dorrora.android.Framework.Helper.Calender;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.IsoMesssagePackager.IsoMessageField;
import ir.dorrora.android.Model.BanksName;
import ir.dorrora.android.Model.Caching.InternalStorage;
import ir.dorrora.android.Model.Request;
import ir.dorrora.android.Model.Response;
import ir.dorrora.android.Model.TransactionType;
import ir.dorrora.android.Model.Transactions;
import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.R;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Holds the Context for resource lookups, internal storage reads and building
 * TransactionController; subclasses supply the actual request handling.
 */
public abstract class AbstractTransactionController {
    /**
     * Per-instance lock, so InsertDb calls on one controller run one at a time while separate
     * controllers can insert concurrently.
     */
    private final ReentrantLock lockInsertDb = new ReentrantLock();

    /**
     * Static and public, so every ParseMessage call in every subclass and instance waits on this
     * single monitor, and other code can lock it too.
     */
    public static Object lockParseMessage = new Object();
    /**
     * Copied into each Response that ParseMessage creates, so it must be set before parsing for
     * the Response to carry the right session.
     */
    public String _sessionId;
    private Context _context;

    AbstractTransactionController(Context context) {
        this._context = context;
    }

    /**
     * Runs one request end to end and returns its Response; network failures surface as
     * NetworkException.
     */
    public abstract Response DoWork(Request request) throws NetworkException;

    /**
     * Unknown field numbers are ignored and a repeated field overwrites the earlier one; parse
     * errors in fields 4, 6, 39 and 54 propagate to the caller, while fields 37, 38 and 46 catch
     * and log their own failures.
     */
    public Response ParseMessage(List<IsoMessageField> messageFields) throws Exception {
        synchronized (lockParseMessage) {

            // "@" marks a value as not received; the post-loop block tests for it before using
            // these three texts.
            String ProcessCode_ = "@";
            String Amount = "@";
            String AffAmount = "@";
            Response responseMsg = new Response(_sessionId);
            for (IsoMessageField field : messageFields) {
                switch (field.getField()) {
                    case "2":
                        responseMsg.setPan(field.getValue());
                        break;
                    case "3":
                        ProcessCode_ = field.getValue();
                        break;
                    case "4":
                        // Values of one character or fewer are skipped, so a one-character amount
                        // leaves the Response amount at its default.
                        if (field.getValue() != null && field.getValue().length() > 1)
                            responseMsg.setAmount(Double.parseDouble(field.getValue()));
                        break;
                    case "5":
                        if (field.getValue() != null && field.getValue().length() > 1)
                            Amount = field.getValue();
                        break;
                    case "6":
                        if (field.getValue() != null && field.getValue().length() > 1) {
                            AffAmount = field.getValue();
                            // Compares against whatever amount the Response holds when field 6 is
                            // reached, so it only matches field 4 if field 4 came first in the
                            // list; an equal value sets no affective amount.
                            if (responseMsg.getAmount() != Double.parseDouble(field.getValue()))
                                responseMsg.setAmountAffective(Double.parseDouble(field.getValue()));
                        }
                        break;
                    case "11":
                        responseMsg.setSerialNumber(field.getValue());
                        break;
                    case "12":
                        responseMsg.setTime(field.getValue());
                        break;
                    case "121":
                        responseMsg.setTlv121(field.getValue());
                        break;
                    case "37":
                        // If trimming fails, for example on a null value, the error is logged and
                        // the raw value is stored instead.
                        try {
                            responseMsg.setReferenceNumber(field.getValue().trim());
                            break;
                        } catch (Exception ex) {
                            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "ParseMessage", ex);
                            responseMsg.setReferenceNumber(field.getValue());
                            break;
                        }
                    case "46":
                        try {
                            String currentDate = Calender.get_Instance().GetCurrentTimeWithOutDot();
                            // Takes characters 6 to 11 of field 46; a value shorter than 12
                            // characters throws here, is logged, and skips both the terminal clock
                            // update and the job restart.
                            String reserve = field.getValue().substring(6, 12);
                            // The terminal date is set before the job restart, which receives the
                            // time read just before the update plus the six extracted characters.
                            MyApplication.getInstance().SDK.getTerminal().setDate(field.getValue());
                            MyApplication.getInstance().jobCreator.Restart(currentDate, reserve);
                        } catch (Exception ex) {
                            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "ParseMessage - setTime", ex);
                        }
                        // Stored outside the try, so the date reaches the Response even when the
                        // clock update failed.
                        responseMsg.setDate(field.getValue());
                        break;
                    case "39":
                        // The resource name is built from the parsed integer, so leading zeros
                        // drop: "05" looks up "RspCode_5". A code with no matching resource makes
                        // getString throw, which leaves ParseMessage.
                        if (field.getValue() != null && field.getValue().length() >= 1) {
                            responseMsg.setResponseCode(Integer.parseInt(field.getValue()));
                            // description text comes from the "RspCode_<code>" string resource
                            responseMsg.setResponseDescription(_context.getResources().getString(_context.getResources().getIdentifier("RspCode_" + Integer.parseInt(field.getValue()), "string", _context.getPackageName())));
                        } else {
                            // A null or empty code is replaced by 111111 and described by its own
                            // resource entry.
                            responseMsg.setResponseCode(111111);
                            responseMsg.setResponseDescription(_context.getResources().getString(_context.getResources().getIdentifier("RspCode_" + 111111, "string", _context.getPackageName())));
                        }
                        break;
                    case "38":
                        try {
                            // An unparsable or null trace number is logged and stored as -1 so the
                            // Response still gets a value.
                            responseMsg.setTraceNumber(Integer.parseInt(field.getValue().trim()));
                            break;
                        } catch (Exception ex) {
                            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "ParseMessage", ex);
                            responseMsg.setTraceNumber(-1);
                            break;
                        }
                    case "48":
                        responseMsg.setAdditionalData(field.getValue());
                        break;
                    case "60":
                        responseMsg.setBankName(field.getValue());
                        break;
                    case "61":
                        responseMsg.setSettelmentNo(field.getValue());
                        break;
                    case "54":
                        // Field 54 holds fixed-position amounts: characters 8 to 19 are the
                        // balance and 28 to 39 the withdrawable amount; a 30-character value
                        // yields only the balance, a 40-character one both.
                        if (field.getValue().length() >= 20)
                            responseMsg.setBalanceAmount(Double.parseDouble(field.getValue().substring(8, 20)));
                        if (field.getValue().length() >= 40)
                            responseMsg.setWithdrawableAmount(Double.parseDouble(field.getValue().substring(28, 40)));
                        break;
                    case "55":
                        responseMsg.setAddReciptData(field.getValue());
                        break;
                }
            }
            // For process codes 300000 and 370000, when field 5 arrived, field 5 overrides the
            // field 4 amount and the raw field 6 text becomes the affective amount. If field 6 was
            // not received, AffAmount is still "@" and the affective amount is left as it is.
            if ((ProcessCode_.equalsIgnoreCase("300000") || ProcessCode_.equalsIgnoreCase("370000")) && !Amount.equalsIgnoreCase("@")) {
                responseMsg.setAmount(Double.parseDouble(Amount));
                if (!AffAmount.equalsIgnoreCase("@"))
                    responseMsg.setAmountAffective(Double.parseDouble(AffAmount));
            }

            // A zero code gets the success label in place of the description looked up from field
            // 39.
            if (responseMsg.getResponseCode() == 0) {
                responseMsg.setResponseCode(0);
                responseMsg.setResponseDescription(_context.getResources().getString(R.string.lbl_success_transaction));
            }

            return responseMsg;
        }
    }

    /**
     * Holds lockInsertDb for the whole body, released in finally; every failure is logged and
     * swallowed, so the caller gets no signal that the insert did not happen.
     */
    public void InsertDb(TransactionType transactionType, Response response, List<IsoMessageField> messageFields) {
        lockInsertDb.lock(); // block until condition holds
        // Updated before each risky step so the log names the step that threw, such as "accNumber"
        // or a field number.
        String lastStep = "";
        try {
            Transactions transactions = new Transactions();
            TransactionController tc = new TransactionController(_context);
            lastStep = "third-party";
            transactions.setThirdPartyRequestId(MyApplication.getInstance().SDK.getPayment().getThirdPartyRequestId());
            lastStep = "session";
            transactions.setSessionId(response.getSessionId());
            lastStep = "respDesc";
            transactions.setSwitchResponseDescription(response.getResponseDescription());
            lastStep = "tranType";
            transactions.setTransactionType(transactionType.getValue());
            lastStep = "accNumber";
            // Reads the serialized account number from internal storage; read failures surface as
            // IOException or ClassNotFoundException and are caught below.
            transactions.setAccount((String) InternalStorage.readObject(_context, "accountNumber"));
            // Fixed values stored on every record from this overload.
            transactions.setChargeServiceIndex("ChargeServiceIndex");
            transactions.setPaymentServiceIndex(0);
            transactions.setShiftNo("shif");
            transactions.setBillType("bill");
            // Default kept unless field 55 arrives with a non-empty value, which replaces it.
            transactions.setAddReciptData("setAddReciptData");

            for (IsoMessageField field : messageFields) {
                switch (field.getField()) {
                    case "0":
                        lastStep = "0";
                        transactions.setMTI(Integer.parseInt(field.getValue()));
                        break;
                    case "2":
                        lastStep = "2";
                        transactions.setPan(field.getValue());
                        break;
                    case "3":
                        lastStep = "3";
                        transactions.setProcessCode(field.getValue());
                        break;
                    case "4":
                        lastStep = "4";
                        transactions.setAmount(Double.parseDouble(field.getValue()));
                        break;
                    case "6":
                        lastStep = "6";
                        // Stored only when it differs from the amount already set by an earlier
                        // field 4.
                        if (field.getValue() != null && field.getValue().length() > 1 && transactions.getAmount() != Double.parseDouble(field.getValue()))
                            transactions.setAffAmount(Integer.parseInt(field.getValue()));
                        break;
                    case "11":
                        lastStep = "11";
                        transactions.setSerialNumber(field.getValue());
                        break;
                    case "37":
                        lastStep = "37";
                        transactions.setReferenceNumber(field.getValue());
                        break;
                    case "38":
                        lastStep = "38";
                        transactions.setTraceNumber(Integer.parseInt(field.getValue()));
                        break;
                    case "39":
                        lastStep = "39";
                        transactions.setSwitchResponseCode(Integer.parseInt(field.getValue()));
                        break;
                    case "41":
                        lastStep = "41";
                        transactions.setTerminalId(field.getValue());
                        break;
                    case "46":
                        lastStep = "46";
                        // Field 46 is stored as a number, so a value with non-digit characters
                        // throws and is logged under step "46".
                        transactions.setDateTime(Long.parseLong(field.getValue()));
                        break;
                    case "48":
                        lastStep = "48";
                        transactions.setAdditionalData(field.getValue());
                        break;
                    case "55":
                        lastStep = "55";
                        transactions.setAddReciptData(field.getValue() == null || field.getValue().length() == 0 ? "setAddReciptData" : field.getValue());
                        break;
                    case "60":
                        lastStep = "60";
                        transactions.setBank(field.getValue());
                        break;
                }
            }

            // Reached only after every field converted; any earlier throw skips the insert.
            lastStep = "insert";
            tc.InsertToDb(transactions);
        } catch (SupportException e) {
            CustomLogger.get_Instance().Debug("Last Step : " + lastStep);
            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "InsertDB - " + lastStep, e);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Debug("Last Step : " + lastStep);
            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "InsertDB - " + lastStep, e);
        } catch (IOException e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Debug("Last Step : " + lastStep);
            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "InsertDB - " + lastStep, e);
        } catch (Exception e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Debug("Last Step : " + lastStep);
            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "InsertDB - DBException - " + lastStep, e);

        } finally {
            lockInsertDb.unlock(); // unblock
        }
    }

    /**
     * Like the other overload, but also copies request details for charge and bill payment, falls
     * back to request or card data for empty PAN and bank fields, and takes the terminal id from
     * the POS configuration.
     */
    public void InsertDb(TransactionType transactionType, Request request, Response response, List<IsoMessageField> messageFields) {
        String lastStep = "121";
        // Acquired before the try, so the finally block only unlocks a lock this call holds.
        lockInsertDb.lock(); // block until condition holds
        try {
            Transactions transactions = new Transactions();
            TransactionController tc = new TransactionController(_context);
            lastStep = "third-party";
            transactions.setThirdPartyRequestId(MyApplication.getInstance().SDK.getPayment().getThirdPartyRequestId());
            lastStep = "session";
            transactions.setSessionId(response.getSessionId());
            lastStep = "respDesc";
            transactions.setSwitchResponseDescription(response.getResponseDescription());
            lastStep = "tranType";
            transactions.setTransactionType(transactionType.getValue());
            lastStep = "accNumber";
            transactions.setAccount((String) InternalStorage.readObject(_context, "accountNumber"));

            transactions.setChargeServiceIndex("ChargeServiceIndex");
            transactions.setPaymentServiceIndex(0);
            transactions.setShiftNo("shif");
            transactions.setBillType("bill");
            transactions.setShenase(request.getShenase());
            // Takes the charge id from the first charge of the first charge group, so those lists
            // must be non-empty, and copies PIN and serial details from the Response.
            if (request.getTransactionType() == TransactionType.Charge) {
                transactions.setChargeModelId(request.getChargeGroupModels().get(0).getCharges().get(0).getChargeID());
                transactions.setChargeTopupTypeId(request.getChargeTopupType().getValue());
                transactions.setPhoneNumber(request.getPhoneNumber());
                transactions.setPin(response.getPinCharge());
                transactions.setPinChargeLen(response.getPinChargeLen());
                transactions.setSerialCharge(response.getSerialCharge());
            } else if (transactionType == TransactionType.BillPayment) {
                // Joins bill id, pay id, phone number and bill type value with "@", e.g. ids 123
                // and 456, phone p and type 1 give "123@456@p@1".
                transactions.setBillType(
                        request.getBillPaymentInquiry().getBillId() + "@"
                                + request.getBillPaymentInquiry().getPayId() + "@"
                                + request.getBillPaymentInquiry().getPhoneNumber() + "@"
                                + request.getBillPaymentInquiry().getBillType().getValue());
            }


            for (IsoMessageField field : messageFields) {
                switch (field.getField()) {
                    case "0":
                        lastStep = "0";
                        transactions.setMTI(Integer.parseInt(field.getValue().trim()));
                        break;
                    case "2":
                        lastStep = "2";
                        // An empty PAN from the switch falls back to the card number read on the
                        // device.
                        if (field.getValue().length() >= 1)
                            transactions.setPan(field.getValue());
                        else
                            transactions.setPan(request.getCardInfo().getCardNumber());
                        break;
                    case "3":
                        lastStep = "3";
                        transactions.setProcessCode(field.getValue());
                        break;
                    case "4":
                        lastStep = "4";
                        transactions.setAmount(Double.parseDouble(field.getValue().trim()));
                        break;
                    case "6":
                        lastStep = "6";
                        if (field.getValue() != null && field.getValue().length() > 1 && transactions.getAmount() != Double.parseDouble(field.getValue()))
                            transactions.setAffAmount(Integer.parseInt(field.getValue()));
                        break;
                    case "11":
                        lastStep = "11";
                        transactions.setSerialNumber(field.getValue());
                        break;
                    case "37":
                        lastStep = "37";
                        transactions.setReferenceNumber(field.getValue());
                        break;
                    case "38":
                        lastStep = "38";
                        transactions.setTraceNumber(Integer.parseInt(field.getValue().trim()));
                        break;
                    case "39":
                        lastStep = "39";
                        transactions.setSwitchResponseCode(Integer.parseInt(field.getValue()));
                        break;
                    case "41":
                        lastStep = "41";
                        transactions.setTerminalId(field.getValue());
                        break;
                    case "46":
                        lastStep = "46";
                        transactions.setDateTime(Long.parseLong(field.getValue()));
                        break;
                    case "48":
                        lastStep = "48";
                        transactions.setAdditionalData(field.getValue());
                        break;
                    case "55":
                        lastStep = "55";
                        transactions.setAddReciptData(field.getValue());
                        break;
                    case "60":
                        lastStep = "60";

                        // When field 60 is empty, the bank is derived from the first six
                        // characters of the PAN already set, so field 2 must come earlier; a PAN
                        // shorter than six characters throws and is logged under step "60".
                        if (field.getValue().length() >= 1)
                            transactions.setBank(field.getValue());
                        else {
                            // no bank name from the switch: derive it from the card prefix
                            String pan;
                            pan = transactions.getPan().substring(0, 6);
                            transactions.setBank(BankName(pan));
                        }
                        break;
                    case "61":
                        lastStep = "61";
                        transactions.setSettelmentNo(field.getValue());
                        break;
                    case "121":
                        lastStep = "121";
                        transactions.setTlv(field.getValue());
                        break;

                }
            }
            // For charges, the Response amounts replace those from the fields; the affective
            // amount is cast to int, so 1500.75 becomes 1500.
            if (transactionType == TransactionType.Charge) {
                transactions.setAmount(response.getAmount());
                transactions.setAffAmount((int) response.getAmountAffective());
            }
            // Always overrides any field 41 value with the configured terminal id.
            transactions.setTerminalId(MyApplication.getInstance().posConfig.getTerminalId());


            // Marks that every field converted before the database call.
            lastStep = "insert";

            tc.InsertToDb(transactions);

        } catch (SupportException e) {
            CustomLogger.get_Instance().Debug("Last Step : " + lastStep);
            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "InsertDB - " + lastStep, e);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Debug("Last Step : " + lastStep);
            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "InsertDB - " + lastStep, e);
        } catch (IOException e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Debug("Last Step : " + lastStep);
            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "InsertDB - " + lastStep, e);
        } catch (Exception e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Debug("Last Step : " + lastStep);
            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "InsertDB - DBException - " + lastStep, e);
        } finally {
            lockInsertDb.unlock(); // unblock
        }
    }

    /**
     * Builds a new BanksName per call and returns its lookup for the six-character card prefix.
     */
    private String BankName(String pan) {

        BanksName _banksName = new BanksName();

        return _banksName.getBankName(pan);

    }
}
