/*
 * Verifies or reverses a stored terminal transaction found by its reference number, and prints
 * receipts for a verified one. VerifyTransaction checks the stored completion state and then calls
 * verifyTransaction, which removes any pending reversal and settles through doSettel before the
 * record is marked complete. For sales, printProcess reads print flags from the transaction's TLV
 * through parseMainProject, and newRulePrint routes the resulting pair to m_1_0 or m_0_2.
 * ReverseTransaction runs the reversal, marks the record complete and prints a receipt copy
 * through print72hoursReceipt. The fields transactionType and isPrinted are per-instance state
 * that the print methods write and read.
 */
package ir.dorrora.android.smartpos;

import android.util.Log;

import com.google.firebase.crashlytics.buildtools.reloc.org.apache.http.util.TextUtils;
import com.payneteasy.tlv.BerTag;
import com.payneteasy.tlv.BerTlv;
import com.payneteasy.tlv.BerTlvParser;
import com.payneteasy.tlv.HexUtil;

import ir.dorrora.android.Controller.PrintController;
import ir.dorrora.android.Controller.ReversalController;
import ir.dorrora.android.Controller.SettellmentController;
import ir.dorrora.android.Controller.TransactionController;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.Model.Enums.PrintType;
import ir.dorrora.android.Model.Request;
import ir.dorrora.android.Model.Response;
import ir.dorrora.android.Model.Reversal;
import ir.dorrora.android.Model.Settellment;
import ir.dorrora.android.Model.ThirdPartyStatus;
import ir.dorrora.android.Model.TransactionStatus;
import ir.dorrora.android.Model.TransactionType;
import ir.dorrora.android.Model.Transactions;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

public class DetermineTransaction {
    /**
     * Set by printProcess from the stored numeric type, and passed to PrintController by m_1_0 and
     * print72hoursReceipt.
     */
    TransactionType transactionType;
    /**
     * Set to true by printProcess for non-sale types and by m_1_0 and its merchant print, and set
     * back to false for Balance transactions.
     */
    boolean isPrinted = false;

    /**
     * متدی برای وریفای تراکنش با استفاده از اطلاعات شماره پیگیری و شماره مرجع تراکنش
     *
     * @param appId        اپ آی دی برنامه فروشگاه
     * @param referenceNum شماره مرجع تراکنش مورد نظر که قصد وریفای آن را داریم
     * @param trackingId   شماره پیگیری تراکنش مورد نظر که قصد وریفای آن را داریم
     * @return مقدار int مربوط به پیام وریفای تراکنش:
     * {
     * -2 ====> Transaction not found or already verified
     * -1 ====> Verify error
     * 0 ====> Transaction is successfully completed
     * 1 ====> Printerror
     * }
     */
    public int VerifyTransaction(int appId, String referenceNum, String trackingId) {
        // One random id per call, written into every log line of the call so they can be matched.
        String Guid = UUID.randomUUID().toString();
        CustomLogger.get_Instance().Debug("Controller", "Proxy", "Action", "VerifyTransaction", "Guid", Guid, "appId", appId, "refNum", referenceNum, "resNum", trackingId);
        Request request = new Request();
        TransactionController transactionController = new TransactionController(MyApplication.getInstance().context);
        Transactions transactions;
        try {
            // A null referenceNum or trackingId throws here, and the outer catch turns that into
            // -2.
            referenceNum = referenceNum.trim();
            trackingId = trackingId.trim();
            // In BySmartPos mode no settlement runs: the stored transactions are scanned, and the
            // first one whose reference number matches returns 0. A null list, no match, or an
            // exception during the scan returns -2.
            if (MyApplication.getInstance().sendSettType== IBussines.SendSettType.BySmartPos){
                List<Transactions> list = transactionController.SelectAll();
                if (list != null) {
                    try {
                        Queue<Transactions> transactionsQueue = new LinkedList<>(list);
                        while (transactionsQueue.size() > 0) {
                            // poll removes the head on each pass, so every stored transaction is
                            // compared once and the loop ends when the queue is empty.
                            if (referenceNum.equals(transactionsQueue.poll().getReferenceNumber())) {

                                return 0;
                            }
                        }
                    } catch (Exception ex) {
                        CustomLogger.get_Instance().Error(ex);
                    }
                }

                return -2;
            }

            // A missing record returns -2. A record already complete with switch code 200 also
            // returns -2. A complete record with any other code returns 0. Only an incomplete
            // record falls through to settlement.
            transactions = transactionController.GetTransactionsByRefNum(referenceNum.trim());
            if (transactions == null) {

                CustomLogger.get_Instance().Debug("Controller", "Proxy", "Action", "VerifyTransaction-fetchRRN", "Guid", Guid, "resNum", trackingId, "Message", "transaction is empty");
                Exception exception = new Exception("\"transaction is empty\"");
                CustomLogger.get_Instance().Error("Proxy", "VerifyTransaction", exception);
                return -2;
            } else if (transactions.getIsCompleteThirdParty() == ThirdPartyStatus.complete.getId() && transactions.getSwitchResponseCode() == 200) {
                return -2;
            } else if (transactions.getIsCompleteThirdParty() == ThirdPartyStatus.complete.getId()) {
                return 0;
            }
        } catch (Exception ex) {
            CustomLogger.get_Instance().Debug("Controller", "Proxy", "Action", "VerifyTransaction-catch-bloack", "Guid", Guid, "resNum", trackingId, "Message", "transaction is empty");
            CustomLogger.get_Instance().Error("Proxy", "VerifyTransaction", ex);
            return -2;
        }
        int verifyResult;
        try {

            // transactions is always assigned here, because every other outcome of the lookup
            // returned above.
            request.setSessionId(transactions.getSessionId());
            verifyResult = verifyTransaction(request);
            CustomLogger.get_Instance().Debug("Controller", "Proxy", "Action", "VerifyTransaction-verify", "Guid", Guid, "resNum", trackingId, "verifyResult", verifyResult);
            // Bill payments return the settlement result directly, with no beep and no receipt.
            if (transactions.getTransactionType() == TransactionType.BillPayment.getValue()) {
                return verifyResult;
            } else {
                if (verifyResult == 0) {

                    try {
                        PrintController pc = new PrintController(MyApplication.getInstance().context, TransactionType.Sale, false);
                        boolean status = false;
                        try {

                            // The record is marked complete in memory and in storage before
                            // printing. A later call for the same reference number then stops at
                            // the lookup checks and does not settle again.
                            transactions.setIsCompleteThirdParty(ThirdPartyStatus.complete.getId());
                            transactionController.UpdateThirdPArtyStatus(transactions.getSessionId(), ThirdPartyStatus.complete);

                            // The success beep runs on its own thread while this thread waits 500
                            // ms and then prints.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    MyApplication.getInstance().SDK.getTerminal().Beep(TransactionStatus.Success);

                                }
                            }).start();
                            Thread.sleep(500);
                            // Only a print result of 0 gives 0. For example, a Sale with switch
                            // code 201 makes printProcess return -1, so the caller gets 1 even
                            // though settlement succeeded.
                            int printResult = printProcess(transactions);
                            if (printResult == 0)
                                status = true;
                            CustomLogger.get_Instance().Debug("Controller", "Proxy", "Action", "VerifyTransaction", "resNum", trackingId, "Guid", Guid, "printStatus", status, "printResult", printResult);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            CustomLogger.get_Instance().Debug("Controller", "Proxy", "Action", "VerifyTransaction-Print-catch-block-inner", "Guid", Guid, "resNum", trackingId, "Print", "get exception");
                            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "Print", ex);
                            return 1;
                        }
                        if (status) return 0; else return 1;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        CustomLogger.get_Instance().Debug("Controller", "Proxy", "Action", "VerifyTransaction-Print-catch-block-main", "Guid", Guid, "resNum", trackingId, "Print", "get exception");
                        CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "Print", ex);
                        return 1;
                    }

                } else {
                    return verifyResult;
                }
            }
        } catch (Exception exception) {
            // Any exception during settlement or the type check gives -1. Print exceptions are
            // caught by the inner blocks and give 1.
            CustomLogger.get_Instance().Error("Proxy", "VerifyTransaction-Print-catch-block-verify", exception);
            return -1;
        }


    }

    /**
     * Removes the pending reversal for the session first, then marks the transaction complete
     * once it is settled. Returns 0 when settled, -1 on failure, and
     * -2 when there is neither a reversal nor a stored settlement.
     */
    private int verifyTransaction(Request request) {
        CustomLogger.get_Instance().Debug(this.getClass().getSimpleName(), "VerifyTransaction", "Create Instance of SettlementController");
        SettellmentController settellmentController = new SettellmentController(MyApplication.getInstance().context);
        ReversalController reversalController = new ReversalController(MyApplication.getInstance().context);
        // The session's pending reversal is taken out of the reversal store. When one exists, it
        // is the source of the settlement built below.
        Reversal reversal = reversalController.Remove(request.getSessionId());
        Log.i("part", "remove reversal");

        // In store-and-forward mode the result comes from verifyStoreAndForward. Otherwise a new
        // settlement is built from the reversal, or, if there is no reversal, a stored settlement
        // for the session is reused, and -2 is returned when neither exists.
        if (MyApplication.getInstance().storeAndForwardSettelment) {
            return verifyStoreAndForward(settellmentController, reversal);
        } else {
            if (reversal != null) {
                // A null result from Create gives -1 without any settlement attempt.
                Settellment settellment = settellmentController.Create(reversal);

                Log.i("part", "create settlement");
                if (settellment != null)
                    return completeIfSettled(request, doSettel(settellmentController, settellment));
                else
                    return -1;
            } else {
                Settellment settellment = settellmentController.GetSettelmentBySessionId(request.getSessionId());
                if (settellment == null)
                    return -2;
                else {
                    return completeIfSettled(request, doSettel(settellmentController, settellment));
                }
            }
        }
    }

    /**
     * Marks the session complete only when the settlement result is 0. A failure to update is
     * printed and swallowed, and the settlement result is still returned unchanged.
     */
    private int completeIfSettled(Request request, int result) {
        if (result == 0) {
            try {
                TransactionController transactionController = new TransactionController(MyApplication.getInstance().context);
                transactionController.UpdateThirdPArtyStatus(request.getSessionId(), ThirdPartyStatus.complete);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns -2 without a reversal and -1 when no settlement can be created. Once a settlement
     * exists it returns 0, whatever doSettel reports.
     */
    private int verifyStoreAndForward(SettellmentController settellmentController, Reversal reversal) {
        if (reversal == null) {
            return -2;
        } else {
            // The settlement is created from the reversal with an empty third-party request id.
            reversal.setThirdPartyRequestId("");
            Settellment settellment = settellmentController.Create(reversal);
            if (settellment == null) {
                return -1;
            }
            // The settlement result is not checked. The transaction is marked complete in the step
            // below either way.
            doSettel(settellmentController, settellment);
            try {
                TransactionController transactionController = new TransactionController(MyApplication.getInstance().context);
                Transactions transaction = transactionController.GetTransactionsBySessionId(settellment.getSessionId());
                // If no transaction is stored for the session, the exception is logged and the
                // method still returns 0.
                transaction.setIsCompleteThirdParty(ThirdPartyStatus.complete.getId());
                transactionController.UpdateThirdPArtyStatus(settellment.getSessionId(), ThirdPartyStatus.complete);
            } catch (Exception ex) {
                ex.printStackTrace();
                CustomLogger.get_Instance().Error(ex);
            }

            return 0;
        }
    }

    /**
     * Sends one settlement request built from the stored settlement. A null response gives -1.
     * Codes 0 and 2 count as settled and remove the settlement file. Codes 104 and 4444 also
     * return 0. Every other code returns -1.
     */
    private int doSettel(SettellmentController settellmentController, Settellment settellment) {

        Request request_set = new Request();
        request_set.setSessionId(settellment.getSessionId());
        request_set.setSettellment(settellment);
        request_set.setAmount((long) settellment.getAmount());
        request_set.setReferenceNumber(settellment.getReferenceNumber());
        Response response = settellmentController.DoWork(request_set);
        if (response == null) return -1;
        else if (response.getResponseCode() == 0 || response.getResponseCode() == 2) {
            SettellmentController.isRemoveSettelmentFile(settellmentController, request_set.getSessionId());
        } else if (response.getResponseCode() == 104 || response.getResponseCode() == 4444) {
            // treated as settled, the settlement file is kept
        } else {
            return -1;
        }

        return 0;
    }

    /**
     * Return codes: -2 in BySmartPos mode, for a missing record, or for a complete record whose
     * switch code is not 200; 0 for a complete record with code 200. Otherwise it returns the
     * reversal result, or 1 if the receipt fails to print, or -1 on an exception.
     */
    public int ReverseTransaction(int appId, String referenceNum, String trackingId) {
        String Guid = UUID.randomUUID().toString();
        Request request = new Request();
        TransactionController transactionController = new TransactionController(MyApplication.getInstance().context);
        // Trimming happens before the try, so a null referenceNum or trackingId throws out of this
        // method instead of returning -1.
        referenceNum = referenceNum.trim();
        trackingId = trackingId.trim();
        CustomLogger.get_Instance().Debug("Controller", "Proxy", "Action", "ReverseTransaction", "Guid", Guid, "appId", appId, "refNum", referenceNum, "resNum", trackingId);
        Transactions transactions;
        if (MyApplication.getInstance().sendSettType== IBussines.SendSettType.BySmartPos){
            return -2;
        }
        try {
            transactions = transactionController.GetTransactionsByRefNum(referenceNum);
            if (transactions == null) {
                CustomLogger.get_Instance().Debug("Controller", "Proxy", "Action", "ReverseTransaction", "Guid", Guid, "resNum", trackingId, "Message", "transaction is empty");
                return -2;
            } else if (transactions.getIsCompleteThirdParty() == ThirdPartyStatus.complete.getId() && transactions.getSwitchResponseCode() == 200) {
                return 0;
            } else if (transactions.getIsCompleteThirdParty() == ThirdPartyStatus.complete.getId()) {
                return -2;
            }
            request.setSessionId(transactions.getSessionId());
            ReversalController reversalController = new ReversalController(MyApplication.getInstance().context);
            int revrsalResult = reversalController.ReversTransaction(request);
            // The record is marked complete whatever value the reversal returned, so a repeated
            // call then stops at the completion checks.
            transactions.setIsCompleteThirdParty(ThirdPartyStatus.complete.getId());
            transactionController.UpdateThirdPArtyStatus(transactions.getSessionId(), ThirdPartyStatus.complete);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MyApplication.getInstance().SDK.getTerminal().Beep(TransactionStatus.Failed);
                }
            }).start();
            // A failed receipt print replaces the reversal result with 1.
            if (print72hoursReceipt(transactions) == 1) return 1;
            CustomLogger.get_Instance().Debug("Controller", "Proxy", "Action", "ReverseTransaction", "Guid", Guid, "resNum", trackingId, "revrsalResult", revrsalResult);
            return revrsalResult;
        } catch (Exception ex) {
            CustomLogger.get_Instance().Error("Proxy", "ReversalTransaction", ex);

        }
        return -1;
    }

    /**
     * Returns 0 or -1 for the caller's print status, or throws. A stored type outside the cases
     * below throws IllegalStateException, which VerifyTransaction reports as 1.
     */
    private int printProcess(Transactions transactions) throws Exception {
        PrintController pc = new PrintController(MyApplication.getInstance().context, TransactionType.Sale, false);
        if (transactions == null) {
            return -1;
        }
        // Maps the stored number to the enum and keeps it in the transactionType field for the
        // print helpers.
        switch (transactions.getTransactionType()) {
            case 0:
                transactionType = TransactionType.Sale;
                break;
            case 1:
                transactionType = TransactionType.Balance;
                break;
            case 2:
                transactionType = TransactionType.Settelment;
                break;
            case 3:
                transactionType = TransactionType.Reversal;
                break;
            case 4:
                transactionType = TransactionType.BillPayment;
                break;
            case 5:
                transactionType = TransactionType.Charge;
                break;
            case 6:
                transactionType = TransactionType.PrintSerial;
                break;
            case 7:
                transactionType = TransactionType.ShaparkSettelment;
                break;
            case 8:
                transactionType = TransactionType.Reprint;
                break;
            case 20:
                transactionType = TransactionType.All;
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + transactions.getTransactionType());
        }
        // Switch code 201 prints nothing and returns -1, for every type.
        if (transactions.getSwitchResponseCode() == 201) {
            return -1;
        } else if (transactionType == TransactionType.Sale) {
            // A Sale prints only with switch code 0, following the TLV print flags, and then
            // returns 0. A Sale with any other code returns -1 without printing.
            if (transactions.getSwitchResponseCode() == 0) {
                // parseMainProject always returns exactly one entry. Its key comes from tag 129
                // and its value from tag 130, after normalisation, for the customer block.
                Map.Entry<Integer, Integer> map = parseMainProject(transactions.getTlv(), PrintType.Customer).entrySet().iterator().next();
                newRulePrint(map.getKey(), map.getValue(), PrintType.Customer, transactions);
                return 0;
            }
        } else {
            isPrinted = true;
            // A Balance transaction never prints here: a code above 99 returns 0, and the next
            // check returns 0 for every other Balance code.
            if (transactionType == TransactionType.Balance && transactions.getSwitchResponseCode() > 99) {
                return 0;
            }
            if (transactions.getTransactionType() == TransactionType.Balance.getValue()) {
                isPrinted = false;
                return 0;
            }
            // Every other type prints a customer receipt. Only Charge with code 0 then returns 0,
            // and all the rest return -1, which VerifyTransaction reports as 1.
            pc.Print(transactions, PrintType.Customer, false);

            if (transactionType == TransactionType.Charge && transactions.getSwitchResponseCode() == 0) {
                return 0;
            }
        }
        return -1;
    }

    /**
     * Only the pairs (1,0) and (0,2) lead to printing. Any other raw pair from the TLV prints
     * nothing.
     */
    private void newRulePrint(Integer isaccept, Integer isfailed, PrintType printType, Transactions transactions) {

        if (isaccept == 1 && isfailed == 0) {
            m_1_0(isaccept, isfailed, printType, transactions);
        } else if (isaccept == 0 && isfailed == 2) {
            m_0_2(isaccept, isfailed, printType, transactions);
        }
    }

    /*
     S:0 F:2
    */
    private void m_0_2(int isaccept, int isfailed, PrintType printType, Transactions transactions) {
        // With pair (0,2) the customer receipt is skipped and the merchant pair is evaluated next.
        // Called for Merchant, nothing happens, which ends the chain. Example: customer (0,2) with
        // merchant (1,0) goes to m_1_0 for Merchant, which prints only the merchant copy.
        if (printType == PrintType.Customer) {
            Map.Entry<Integer, Integer> map = parseMainProject(transactions.getTlv(), PrintType.Merchant).entrySet().iterator().next();
            newRulePrint(map.getKey(), map.getValue(), PrintType.Merchant, transactions);
        }
    }

    /*
     S:1 F:0
     */
    private void m_1_0(int isaccept, int isfailed, PrintType printType, Transactions transactions) {
        // For Customer, prints the customer receipt and then reads the merchant pair. When called
        // for Merchant, this block is skipped and only the merchant print below runs.
        if (printType == PrintType.Customer) {
           try{
               isPrinted = true;
               PrintController pc = new PrintController(MyApplication.getInstance().context, transactionType, false);
               pc.Print(transactions, PrintType.Customer, false);
               // print Merchant
               Map.Entry<Integer, Integer> map = parseMainProject(transactions.getTlv(), PrintType.Merchant).entrySet().iterator().next();
               // parseMainProject turns (1,1) and (0,1) into (1,0), so this holds when the
               // merchant pair is (1,0) and merchant receipts are enabled. It pauses 1700 ms and
               // then prints the merchant copy below. Any other pair is handed to newRulePrint and
               // the method returns.
               if ((map.getKey() == 1 && map.getValue() == 0 && MyApplication.getInstance().isEnableMerchantRecipt) || (map.getKey() == 1 && map.getValue() == 1 && MyApplication.getInstance().isEnableMerchantRecipt) || (map.getKey() == 0 && map.getValue() == 1 && MyApplication.getInstance().isEnableMerchantRecipt)) {
                   Thread.sleep(1700);
               } else {
                   newRulePrint(map.getKey(), map.getValue(), PrintType.Merchant, transactions);
                   return;
               }
           }catch (Exception exception){
               exception.printStackTrace();
               CustomLogger.get_Instance().Error(exception);
           }

        }

        // start print Merchant
        try{
            isPrinted = true;
            PrintController pc_merchant = new PrintController(MyApplication.getInstance().context, transactionType, false);
            pc_merchant.Print(transactions, PrintType.Merchant, false);

        }catch (Exception exception){
            exception.printStackTrace();
            CustomLogger.get_Instance().Error(exception);
        }
    }

    /**
     * Returns a single-entry map of (key, value) print flags. An empty TLV gives (1,0) for
     * Customer, and also for Merchant when merchant receipts are enabled. An empty TLV for
     * Merchant with merchant receipts disabled reaches the final branch and gives (0,2).
     */
    private Map<Integer, Integer> parseMainProject(String tlv, PrintType printType) {
        Map<Integer, Integer> map = new HashMap<Integer, Integer>();
        if ((tlv == null || TextUtils.isEmpty(tlv)) && printType == PrintType.Customer) {
            map.put(1, 0);
            return map;
        } else if ((tlv == null || TextUtils.isEmpty(tlv)) && printType == PrintType.Merchant && MyApplication.getInstance().isEnableMerchantRecipt) {
            map.put(1, 0);
            return map;
        } else if (tlv != null && !TextUtils.isEmpty(tlv)) {
            // The customer flags are read from constructed tag 104, and the merchant flags from
            // tag 105.
            Integer tagV = (printType == PrintType.Customer) ? 104 : 105;
            // Strips leading zeros but keeps the last character, so "000A1" becomes "A1" and "000"
            // becomes "0".
            tlv = tlv.replaceFirst("^0+(?!$)", "");
            BerTlvParser berTlvParser = new BerTlvParser();
            // Parse errors throw out of this method. From m_1_0 they are caught and logged. From
            // other paths they reach VerifyTransaction, which reports 1.
            BerTlv berTlv = berTlvParser.parse(HexUtil.parseHex(tlv)).find(new BerTag(tagV));
            BerTlv berTlv_isPrintedSVR = berTlv.find(new BerTag(129));
            BerTlv berTlv_PrintedSmartPos = berTlv.find(new BerTag(130));
            map.put(berTlv_isPrintedSVR.getIntValue(), berTlv_PrintedSmartPos.getIntValue());
            // Normalisation: (1,1) and (0,1) become (1,0), and (0,0) becomes (0,2). Any other
            // pair, such as (1,0), is kept as read.
            if ((berTlv_isPrintedSVR.getIntValue() == 1 && berTlv_PrintedSmartPos.getIntValue() == 1) || (berTlv_isPrintedSVR.getIntValue() == 0 && berTlv_PrintedSmartPos.getIntValue() == 1)) {
                map.clear();
                map.put(1, 0);
            } else if (berTlv_isPrintedSVR.getIntValue() == 0 && berTlv_PrintedSmartPos.getIntValue() == 0) {
                map.clear();
                map.put(0, 2);
            }
            // With merchant receipts disabled, the merchant pair is always (0,2), so m_0_2 prints
            // nothing for it.
            if (printType == PrintType.Merchant && !MyApplication.getInstance().isEnableMerchantRecipt) {
                map.clear();
                map.put(0, 2);
            }
            return map;
        } else {
            map.put(0, 2);
            return map;
        }
    }

    /**
     * Prints a customer receipt from a new Transactions holding only the copied display fields,
     * switch code 104 and a fixed description. Returns 0 when printed and 1 on any exception.
     */
    private int print72hoursReceipt(Transactions transactions) {
        try{
            Transactions fakeTransaction=new Transactions();
            fakeTransaction.setTransactionType(transactions.getTransactionType());
            fakeTransaction.setTerminalId(transactions.getTerminalId());
            fakeTransaction.setDateTime(transactions.getDateTime());
            fakeTransaction.setReferenceNumber(transactions.getReferenceNumber());
            fakeTransaction.setSerialNumber(transactions.getSerialNumber());
            fakeTransaction.setAmount(transactions.getAmount());
            fakeTransaction.setSwitchResponseCode(104);
            fakeTransaction.setSwitchResponseDescription("تراکنش برگشت خورده");

            PrintController pc = new PrintController(MyApplication.getInstance().context, transactionType, false);
            // The stored type number is used as an index into TransactionType.values(). A number
            // outside that array throws, and the method returns 1.
            pc.Print(pc.PrintView(TransactionType.values()[transactions.getTransactionType()], fakeTransaction , PrintType.Customer, false));
            return 0;
        }catch (Exception ex){
            ex.printStackTrace();
            return 1;
        }
    }

}
