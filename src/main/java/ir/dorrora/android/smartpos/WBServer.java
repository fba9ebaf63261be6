/*
 * Runs a WebSocket server that reads JSON requests, maps each request's RequestType to a numeric
 * code and carries out the matching payment, printing or info action, then replies over the same
 * connection. Card operations launch ThirdPartyActivity with extras and then spin until the
 * application-wide trxStatus leaves Wait, after which they read the result from the
 * application-wide webSocketResponse intent. Print-text, verify, reverse and bitmap requests run
 * inline and set trxStatus themselves before the wait loop is reached. Results collect in the
 * single clientResponse field, which createResponse serialises in one of two key layouts chosen by
 * company name and which is cleared after each successful send. Lifecycle callbacks log and record
 * an "opened" or "closed" string on the application object.
 */
package ir.dorrora.android.smartpos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import ir.dorrora.android.Controller.PrintController;
import ir.dorrora.android.Controller.TerminalConfigController;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Model.ClientResponse;
import ir.dorrora.android.Model.InvoiceDetail;
import ir.dorrora.android.Model.TransactionType;

import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.UUID;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each request is handled inside onMessage, which blocks until the requested action finishes.
 * Because of that, the handling thread serves one request at a time.
 */
public class WBServer extends WebSocketServer {

    /**
     * This is a single result holder shared by every message and every connection on this server.
     * Each handler fills some of its fields, createResponse reads them, and clearALL resets them
     * after a successful send. Fields a handler does not set keep whatever clientResponse.clearALL
     * leaves.
     */
    ClientResponse clientResponse = new ClientResponse();
    /**
     * This context is used to build every intent here. doSale and doBalance also start their
     * activity through it, while the other launchers start theirs through the application's own
     * context.
     */
    Context context;
    /**
     * This field is set only by the three-argument constructor and stays null when the
     * two-argument one is used.
     */
    Activity activity;

    /**
     * InetSocketAddress(port) binds to the wildcard address, so the server listens on that port on
     * all local interfaces. Starting the server is left to the caller.
     */
    public WBServer( int port , Context context , Activity activity) throws UnknownHostException {
        super( new InetSocketAddress( port ) );
        this.context = context;
        this.activity = activity;
    }

    /**
     * This constructor is the same as the one above, except that activity is left null.
     */
    public WBServer( int port , Context context) throws UnknownHostException {
        super( new InetSocketAddress( port ) );
        this.context = context;

    }


    @Override
    public void onOpen( WebSocket conn, ClientHandshake handshake ) {
        // getHostName may do a reverse lookup of the local address, and its result is only written
        // to the debug log.
        InetSocketAddress sad = conn.getLocalSocketAddress();
        Log.d("ServerAddress" , sad.getHostName()+" : "+sad.getPort());
        Log.d("ClientAddress" , conn.getRemoteSocketAddress().getAddress().getHostAddress()
                +" : "+conn.getRemoteSocketAddress().getPort());
        CustomLogger.get_Instance().Info("Controller" , "WBServer.java" , "Action" , "onOpen" ,"Message"," ** WEB SERVER OPENED");
        // A status string on the application object records that a client connected. onStart,
        // onClose and onError overwrite the same field.
        MyApplication.getInstance().webSocketConnectivityStatus = "opened";
    }

    /**
     * Any close, whether local or remote, marks the shared connectivity status as "closed", even
     * if other clients are still connected.
     */
    @Override
    public void onClose( WebSocket conn, int code, String reason, boolean remote ) {
        CustomLogger.get_Instance().Info("Controller" , "WBServer.java" , "Action" , "onClose" ,"Message"," ** WEB SERVER CLOSED");
        MyApplication.getInstance().webSocketConnectivityStatus = "closed";

    }

    /**
     * Parses the JSON request, converts RequestType to a code from -1 to 14, runs the matching
     * branch and sends the serialised clientResponse. A message with no RequestType gets no reply
     * at all. Any exception, such as malformed JSON, a missing required key, a bad cast or a null
     * result intent, skips the send and the clearing step and goes to the catch block.
     */
    @Override
    public void onMessage( WebSocket conn, String message ) {
        // This default picks the short-key reply layout in createResponse and in the catch block,
        // unless the request overrides it with a CompanyName value.
        String companyName = "SEPIDZ";
        try {
            int trxType;
            // This receipt intent is built for every message but is started only by the
            // receiptBitMap branch, which first fills it with invoice extras.
            Intent intent = new Intent(context, PrintSepidzReceipt.class);
            JSONObject jsonObject = new JSONObject(message);

            // The terminal info refresh runs before RequestType is checked, so it also runs for
            // messages that are then dropped.
            new TerminalConfigController(MyApplication.getInstance().context).GetTerminalInfo();

            // The value is trimmed, so a name with surrounding spaces still matches the default
            // when createResponse compares it ignoring case.
            if(jsonObject.has("CompanyName"))
                companyName = jsonObject.getString("CompanyName").trim();

            // Request type : checkPaper , getMerchantInfo , Sale , ChargePin , ChargeTopUp , ...
            if (jsonObject.has("RequestType")) {
                // The match is exact and case-sensitive. For example, "sale" falls to default,
                // while "Sale" becomes 2.
                switch (jsonObject.getString("RequestType")) {

                    case "checkPaper":
                        trxType = 1;
                        break;

                    case "Sale":
                        trxType = 2;
                        break;

                    case "Balance":
                        trxType = 3;
                        break;

                    case "BillPayment":
                        trxType = 4;
                        break;

                    case "PrintReferenceNumber":
                        trxType = 5;
                        break;

                    case "PrintString":
                        trxType = 6;
                        break;

                    case "VerifyTransaction":
                        trxType = 7;
                        break;

                    case "ReverseTransaction":
                        trxType = 8;
                        break;

                    case "ChargePin":
                        trxType = 9;
                        break;

                    case "ChargeTopUp":
                        trxType = 10;
                        break;

                    case "Tashim":
                        trxType = 11;
                        break;

                    case "SaleShenase":
                        trxType = 12;
                        break;

                    case "PrintBitmap":
                        trxType = 13;
                        break;

                    case "receiptBitMap":
                        trxType = 14;
                        break;

                    case "getMerchantInfo":
                        trxType = 0;
                        break;

                    // An unknown RequestType matches no branch of the second switch. The client
                    // still receives a reply built from whatever clientResponse holds, with no
                    // action taken.
                    default:
                        trxType = -1;
                        break;
                }
            }
            else
                return;


            switch (trxType) {

                case 1:     // Printer paper check
                    // This reads the printer status directly from the SDK; no activity is launched
                    // and no trxStatus wait is needed. The text form of the status goes into
                    // GetInfo, and CheckPaper is set from the raw number.
                    int status = MyApplication.getInstance().SDK.getPrinter().getStatus();
                    clientResponse.setGetInfo(PrintController.statusCode2Str(status));
                    // status 2 means the printer is out of paper
                    if( status == 2){
                        clientResponse.setCheckPaper("-1");
                    }
                    else
                        clientResponse.setCheckPaper("0");
                    break;


                case 2:
                    // Wait must be set before doSale starts the activity. Otherwise a status left
                    // over from an earlier request could end the loop below at once.
                    MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Wait;

                    // jsonObject.getString throws if AM or SC is absent, which sends the request
                    // to the catch block before any activity starts.
                    doSale(1, jsonObject.getString("AM") , jsonObject.getString("SC"));
                    // This empty loop spins on the handler thread. doSale never changes trxStatus,
                    // so the loop ends only when other code moves the status away from Wait.
                    while (MyApplication.getInstance().trxStatus == MyApplication.TrxStatus.Wait) {

                    }
                    // Complete maps to "00" and Failed to "01". Any other non-Wait status leaves
                    // the response code unset.
                    if( MyApplication.getInstance().trxStatus == MyApplication.TrxStatus.Complete){
                        clientResponse.setResponseCode("00");
                    }
                    else if( MyApplication.getInstance().trxStatus == MyApplication.TrxStatus.Failed){
                        clientResponse.setResponseCode("01");
                    }


                    // doSale cleared this intent to null, so the code that ends the wait must
                    // store a new one first. If it is still null, the next line throws and the
                    // client gets an error reply instead.
                    Intent data = MyApplication.getInstance().webSocketResponse;
                    clientResponse.setAmount(data.getStringExtra("Amount"));
                    clientResponse.setAmountAffective(data.getStringExtra("AmountAffective"));
                    clientResponse.setCardNumber(data.getStringExtra("Pan"));
                    clientResponse.setDateTime(data.getStringExtra("DateTime"));
                    // TextUtils.isEmpty is true for both null and "", so GetInfo is overwritten
                    // only when the result extra has text.
                    if (!TextUtils.isEmpty(data.getStringExtra("result")))
                        clientResponse.setGetInfo(data.getStringExtra("result"));
                    clientResponse.setReferenceNumber(data.getStringExtra("RefNum"));
                    clientResponse.setNotSentAdviceRefNum(data.getStringExtra("NotSentAdviceRefNum"));
                    clientResponse.setTerminalNumber(data.getStringExtra("TerminalId"));
                    // A missing State extra becomes the default -1, so RC is sent as "-1". For
                    // example, State 0 is sent as "0".
                    clientResponse.setRC(String.valueOf(data.getIntExtra("State" , -1)));
                    break;



                case 3:
                    // Balance follows the same launch, wait and read pattern as Sale, using
                    // TransType 7 and the client's AppID, and it copies no amount.
                    MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Wait;

                    doBalance(7, jsonObject.getString("AppID"));
                    while (MyApplication.getInstance().trxStatus == MyApplication.TrxStatus.Wait) {

                    }
                    if( MyApplication.getInstance().trxStatus == MyApplication.TrxStatus.Complete){
                        clientResponse.setResponseCode("00");
                    }
                    else if( MyApplication.getInstance().trxStatus == MyApplication.TrxStatus.Failed){
                        clientResponse.setResponseCode("01");
                    }


                    data = MyApplication.getInstance().webSocketResponse;
                    clientResponse.setCardNumber(data.getStringExtra("Pan"));
                    if (!TextUtils.isEmpty(data.getStringExtra("result")))
                        clientResponse.setGetInfo(data.getStringExtra("result"));
                    clientResponse.setDateTime(data.getStringExtra("DateTime"));
                    clientResponse.setReferenceNumber(data.getStringExtra("RefNum"));
                    clientResponse.setNotSentAdviceRefNum(data.getStringExtra("NotSentAdviceRefNum"));
                    clientResponse.setTerminalNumber(data.getStringExtra("TerminalId"));
                    clientResponse.setRC(String.valueOf(data.getIntExtra("State" , -1)));
                    break;



                case 4:
                    // Bill payment sends TransType 2 with the bill and payment ids. After the wait
                    // it copies the same fields as balance, plus Amount.
                    MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Wait;
                    String appId = jsonObject.getString("AppID");

                    doBillPayment(2, jsonObject.getString("BillId"), jsonObject.getString("PayId"), appId);
                    while (MyApplication.getInstance().trxStatus == MyApplication.TrxStatus.Wait) {

                    }
                    if( MyApplication.getInstance().trxStatus == MyApplication.TrxStatus.Complete){
                        clientResponse.setResponseCode("00");
                    }
                    else if( MyApplication.getInstance().trxStatus == MyApplication.TrxStatus.Failed){
                        clientResponse.setResponseCode("01");
                    }


                    data = MyApplication.getInstance().webSocketResponse;
                    clientResponse.setCardNumber(data.getStringExtra("Pan"));
                    if (!TextUtils.isEmpty(data.getStringExtra("result")))
                        clientResponse.setGetInfo(data.getStringExtra("result"));
                    clientResponse.setDateTime(data.getStringExtra("DateTime"));
                    clientResponse.setReferenceNumber(data.getStringExtra("RefNum"));
                    clientResponse.setAmount(data.getStringExtra("Amount"));
                    clientResponse.setNotSentAdviceRefNum(data.getStringExtra("NotSentAdviceRefNum"));
                    clientResponse.setTerminalNumber(data.getStringExtra("TerminalId"));
                    clientResponse.setRC(String.valueOf(data.getIntExtra("State" , -1)));
                    break;



                case 5:
                    // Reprinting by reference number sends TransType 8 with the trimmed RefNum.
                    // The activity's result is then copied like a bill payment.
                    MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Wait;
                    appId = jsonObject.getString("AppID");

                    doPrintReferenceNumber(8, jsonObject.getString("RefNum").trim(), appId);
                    while (MyApplication.getInstance().trxStatus == MyApplication.TrxStatus.Wait) {

                    }
                    if( MyApplication.getInstance().trxStatus == MyApplication.TrxStatus.Complete){
                        clientResponse.setResponseCode("00");
                    }
                    else if( MyApplication.getInstance().trxStatus == MyApplication.TrxStatus.Failed){
                        clientResponse.setResponseCode("01");
                    }


                    data = MyApplication.getInstance().webSocketResponse;
                    clientResponse.setCardNumber(data.getStringExtra("Pan"));
                    if (!TextUtils.isEmpty(data.getStringExtra("result")))
                        clientResponse.setGetInfo(data.getStringExtra("result"));
                    clientResponse.setDateTime(data.getStringExtra("DateTime"));
                    clientResponse.setReferenceNumber(data.getStringExtra("RefNum"));
                    clientResponse.setAmount(data.getStringExtra("Amount"));
                    clientResponse.setNotSentAdviceRefNum(data.getStringExtra("NotSentAdviceRefNum"));
                    clientResponse.setTerminalNumber(data.getStringExtra("TerminalId"));
                    clientResponse.setRC(String.valueOf(data.getIntExtra("State" , -1)));
                    break;



                case 6:
                    // doPrintString prints synchronously and sets trxStatus and RC itself. The
                    // status is therefore already Complete or Failed when it returns, and the loop
                    // below exits at once.
                    MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Wait;
                    appId = jsonObject.getString("AppID");

                    doPrintString(jsonObject.getString("Text"), appId);
                    while (MyApplication.getInstance().trxStatus == MyApplication.TrxStatus.Wait) {

                    }
                    if( MyApplication.getInstance().trxStatus == MyApplication.TrxStatus.Complete){
                        clientResponse.setResponseCode("00");
                    }
                    else if( MyApplication.getInstance().trxStatus == MyApplication.TrxStatus.Failed){
                        clientResponse.setResponseCode("01");
                    }

                    // An RC of "0" from the printer clears GetInfo, so a successful print replies
                    // with an empty info text.
                    if (clientResponse.getRC().equalsIgnoreCase("0"))
                        clientResponse.setGetInfo("");
                    break;




                case 7:
                    // Verification runs inline through DetermineTransaction. trxStatus is Complete
                    // only when the returned code is 0, and RC holds that code.
                    MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Wait;
                    appId = jsonObject.getString("AppID");

                    doVerify(jsonObject.getString("RefNum"), appId);
                    while (MyApplication.getInstance().trxStatus == MyApplication.TrxStatus.Wait) {

                    }
                    if( MyApplication.getInstance().trxStatus == MyApplication.TrxStatus.Complete){
                        clientResponse.setResponseCode("00");
                    }
                    else if( MyApplication.getInstance().trxStatus == MyApplication.TrxStatus.Failed){
                        clientResponse.setResponseCode("01");
                    }

                    if (clientResponse.getRC().equalsIgnoreCase("0"))
                        clientResponse.setGetInfo("");
                    break;



                // Reverse uses both paths: the code returned directly decides whether GetInfo is
                // cleared, while trxStatus, set by doReverse, decides the response code.
                case 8:
                    int reverseResult;
                    MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Wait;
                    appId = jsonObject.getString("AppID");

                    reverseResult = doReverse(jsonObject.getString("RefNum"), appId);
                    while (MyApplication.getInstance().trxStatus == MyApplication.TrxStatus.Wait) {

                    }
                    if( MyApplication.getInstance().trxStatus == MyApplication.TrxStatus.Complete){
                        clientResponse.setResponseCode("00");
                    }
                    else if( MyApplication.getInstance().trxStatus == MyApplication.TrxStatus.Failed){
                        clientResponse.setResponseCode("01");
                    }

                    if (reverseResult == 0)
                        clientResponse.setGetInfo("");
                    break;


                case 9:
                    // Charge types 9 and 10 both call doCharge, with TransType 5 and 6
                    // respectively. Unlike sale and balance, neither case copies State into RC.
                    MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Wait;

                    doCharge(5, jsonObject.getString("AppID"));
                    while (MyApplication.getInstance().trxStatus == MyApplication.TrxStatus.Wait) {

                    }
                    if( MyApplication.getInstance().trxStatus == MyApplication.TrxStatus.Complete){
                        clientResponse.setResponseCode("00");
                    }
                    else if( MyApplication.getInstance().trxStatus == MyApplication.TrxStatus.Failed){
                        clientResponse.setResponseCode("01");
                    }


                    data = MyApplication.getInstance().webSocketResponse;
                    clientResponse.setCardNumber(data.getStringExtra("Pan"));
                    if (!TextUtils.isEmpty(data.getStringExtra("result")))
                        clientResponse.setGetInfo(data.getStringExtra("result"));
                    clientResponse.setDateTime(data.getStringExtra("DateTime"));
                    clientResponse.setReferenceNumber(data.getStringExtra("RefNum"));
                    clientResponse.setNotSentAdviceRefNum(data.getStringExtra("NotSentAdviceRefNum"));
                    clientResponse.setTerminalNumber(data.getStringExtra("TerminalId"));
                    break;


                case 10:
                    // Top-up differs from PIN charge only in the TransType sent and in also
                    // copying Amount and AmountAffective from the result.
                    MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Wait;

                    doCharge(6, jsonObject.getString("AppID"));
                    while (MyApplication.getInstance().trxStatus == MyApplication.TrxStatus.Wait) {

                    }
                    if( MyApplication.getInstance().trxStatus == MyApplication.TrxStatus.Complete){
                        clientResponse.setResponseCode("00");
                    }
                    else if( MyApplication.getInstance().trxStatus == MyApplication.TrxStatus.Failed){
                        clientResponse.setResponseCode("01");
                    }


                    data = MyApplication.getInstance().webSocketResponse;
                    clientResponse.setCardNumber(data.getStringExtra("Pan"));
                    if (!TextUtils.isEmpty(data.getStringExtra("result")))
                        clientResponse.setGetInfo(data.getStringExtra("result"));
                    clientResponse.setAmount(data.getStringExtra("Amount"));
                    clientResponse.setAmountAffective(data.getStringExtra("AmountAffective"));
                    clientResponse.setDateTime(data.getStringExtra("DateTime"));
                    clientResponse.setReferenceNumber(data.getStringExtra("RefNum"));
                    clientResponse.setNotSentAdviceRefNum(data.getStringExtra("NotSentAdviceRefNum"));
                    clientResponse.setTerminalNumber(data.getStringExtra("TerminalId"));
                    break;



                case 11: // Tashim
                    // The Tashim request needs AM, TashimParam and AppID. The parameter string is
                    // split into an array inside doSaleTashim before launch.
                    MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Wait;

                    appId = jsonObject.getString("AppID");

                    doSaleTashim(3, jsonObject.getString("AM"), jsonObject.getString("TashimParam") , appId);
                    while (MyApplication.getInstance().trxStatus == MyApplication.TrxStatus.Wait) {

                    }
                    if( MyApplication.getInstance().trxStatus == MyApplication.TrxStatus.Complete){
                        clientResponse.setResponseCode("00");
                    }
                    else if( MyApplication.getInstance().trxStatus == MyApplication.TrxStatus.Failed){
                        clientResponse.setResponseCode("01");
                    }


                    data = MyApplication.getInstance().webSocketResponse;
                    clientResponse.setCardNumber(data.getStringExtra("Pan"));
                    if (!TextUtils.isEmpty(data.getStringExtra("result")))
                        clientResponse.setGetInfo(data.getStringExtra("result"));
                    clientResponse.setDateTime(data.getStringExtra("DateTime"));
                    clientResponse.setReferenceNumber(data.getStringExtra("RefNum"));
                    clientResponse.setNotSentAdviceRefNum(data.getStringExtra("NotSentAdviceRefNum"));
                    clientResponse.setTerminalNumber(data.getStringExtra("TerminalId"));
                    break;


                case 12: // Sale with Shenase
                    // The Shenase value from the request is passed on as the Shenase extra, and
                    // the activity is launched with TransType 1.
                    MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Wait;
                    appId = jsonObject.getString("AppID");

                    doSaleShenase(1, jsonObject.getString("AM"), jsonObject.getString("Shenase"), appId);
                    while (MyApplication.getInstance().trxStatus == MyApplication.TrxStatus.Wait) {

                    }

                    if( MyApplication.getInstance().trxStatus == MyApplication.TrxStatus.Complete){
                        clientResponse.setResponseCode("00");
                    }
                    else if( MyApplication.getInstance().trxStatus == MyApplication.TrxStatus.Failed){
                        clientResponse.setResponseCode("01");
                    }


                    data = MyApplication.getInstance().webSocketResponse;
                    clientResponse.setCardNumber(data.getStringExtra("Pan"));
                    if (!TextUtils.isEmpty(data.getStringExtra("result")))
                        clientResponse.setGetInfo(data.getStringExtra("result"));
                    clientResponse.setAmount(data.getStringExtra("Amount"));
                    clientResponse.setAmountAffective(data.getStringExtra("AmountAffective"));
                    clientResponse.setDateTime(data.getStringExtra("DateTime"));
                    clientResponse.setReferenceNumber(data.getStringExtra("RefNum"));
                    clientResponse.setNotSentAdviceRefNum(data.getStringExtra("NotSentAdviceRefNum"));
                    clientResponse.setTerminalNumber(data.getStringExtra("TerminalId"));
                    break;

                case 13: // Print Bitmap
                    // doPrintBitmap decodes and prints inline. If the Base64 text cannot be
                    // decoded, it throws before setting trxStatus, and the request ends in the
                    // catch block.
                    MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Wait;
                    appId = jsonObject.getString("AppID");

                    doPrintBitmap(jsonObject.getString("Bitmap"), appId);
                    while (MyApplication.getInstance().trxStatus == MyApplication.TrxStatus.Wait) {

                    }
                    if( MyApplication.getInstance().trxStatus == MyApplication.TrxStatus.Complete){
                        clientResponse.setResponseCode("00");
                    }
                    else if( MyApplication.getInstance().trxStatus == MyApplication.TrxStatus.Failed){
                        clientResponse.setResponseCode("01");
                    }

                    // This follows the same rule as plain text printing: a printer return code of
                    // "0" leaves GetInfo empty.
                    if (clientResponse.getRC().equalsIgnoreCase("0"))
                        clientResponse.setGetInfo("");
                    break;


                case 14:
                    // The receipt branch replies at once with fixed Persian text in GetInfo and
                    // the reference number; it does not wait for the receipt activity.
                    clientResponse.setGetInfo("چاپ رسید");
                    clientResponse.setReferenceNumber("چاپ رسید");

                    // CompanyName is stored untrimmed here, unlike companyName above, which only
                    // selects the reply layout.
                    if(jsonObject.has("CompanyName")){
                        clientResponse.setCompName(jsonObject.getString("CompanyName"));
                        intent.putExtra("CompanyName", clientResponse.getCompName());
                    }

                    // Every invoice key is optional. Each one found is written both to
                    // clientResponse.invoices and as an extra with the same name. getLong and
                    // getString throw if a present value cannot be converted.
                    if (jsonObject.has("invoice")) {

                        // The cast throws ClassCastException when invoice is not a JSON object,
                        // for example a string. That leads to an error reply.
                        JSONObject jObject = (JSONObject) jsonObject.get("invoice");

                        if (jObject.has("num")) {
                            clientResponse.invoices.num = jObject.getLong("num");
                            intent.putExtra("num", clientResponse.invoices.num);
                        }
                        if (jObject.has("sumQty")) {
                            clientResponse.invoices.sumQty = jObject.getLong("sumQty");
                            intent.putExtra("sumQty", clientResponse.invoices.sumQty);
                        }
                        if (jObject.has("sumPrice")) {
                            clientResponse.invoices.sumPrice = jObject.getLong("sumPrice");
                            intent.putExtra("sumPrice", clientResponse.invoices.sumPrice);
                        }
                        if (jObject.has("price")) {
                            clientResponse.invoices.price = jObject.getLong("price");
                            intent.putExtra("price", clientResponse.invoices.price);
                        }
                        if (jObject.has("discountAmount")) {
                            clientResponse.invoices.discountAmount = jObject.getLong("discountAmount");
                            intent.putExtra("discountAmount", clientResponse.invoices.discountAmount);
                        }
                        if (jObject.has("roundedAmount")) {
                            clientResponse.invoices.roundedAmount = jObject.getLong("roundedAmount");
                            intent.putExtra("roundedAmount", clientResponse.invoices.roundedAmount);
                        }
                        if (jObject.has("creditPrice")) {
                            clientResponse.invoices.creditPrice = jObject.getLong("creditPrice");
                            intent.putExtra("creditPrice", clientResponse.invoices.creditPrice);
                        }
                        if (jObject.has("serviceAmount")) {
                            clientResponse.invoices.serviceAmount = jObject.getLong("serviceAmount");
                            intent.putExtra("serviceAmount", clientResponse.invoices.serviceAmount);
                        }
                        if (jObject.has("taxAmount")) {
                            clientResponse.invoices.taxAmount = jObject.getLong("taxAmount");
                            intent.putExtra("taxAmount", clientResponse.invoices.taxAmount);
                        }
                        if (jObject.has("phoneNumber")) {
                            clientResponse.invoices.phoneNumber = jObject.getString("phoneNumber");
                            intent.putExtra("phoneNumber", clientResponse.invoices.phoneNumber);
                        }
                        if (jObject.has("description")) {
                            clientResponse.invoices.description = jObject.getString("description");
                            intent.putExtra("description", clientResponse.invoices.description);
                        }
                        if (jObject.has("tableName")) {
                            clientResponse.invoices.tableName = jObject.getString("tableName");
                            intent.putExtra("tableName", clientResponse.invoices.tableName);
                        }
                        if (jObject.has("customerName")) {
                            clientResponse.invoices.customerName = jObject.getString("customerName");
                            intent.putExtra("customerName", clientResponse.invoices.customerName);
                        }
                        if (jObject.has("waiterName")) {
                            clientResponse.invoices.waiterName = jObject.getString("waiterName");
                            intent.putExtra("waiterName", clientResponse.invoices.waiterName);
                        }
                        if (jObject.has("guestQty")) {
                            clientResponse.invoices.guestQty = jObject.getLong("guestQty");
                            intent.putExtra("guestQty", clientResponse.invoices.guestQty);
                        }
                        if (jObject.has("creationTime")) {
                            clientResponse.invoices.creationTime = jObject.getString("creationTime");
                            intent.putExtra("creationTime", clientResponse.invoices.creationTime);
                        }
                        if (jObject.has("farsiDate")) {
                            clientResponse.invoices.farsiDate = jObject.getString("farsiDate");
                            intent.putExtra("farsiDate", clientResponse.invoices.farsiDate);
                        }
                        if (jObject.has("restaurantName")) {
                            clientResponse.invoices.restaurantName = jObject.getString("restaurantName");
                            intent.putExtra("restaurantName", clientResponse.invoices.restaurantName);
                        }
                        // Each array element becomes one InvoiceDetail. Keys missing from an
                        // element leave that field at its default value.
                        if (jObject.has("invoiceDetail")) {

                            JSONArray jA = (JSONArray) jObject.get("invoiceDetail");

                            for (int i = 0; i < jA.length(); i++) {
                                JSONObject jsonValue = jA.getJSONObject(i);
                                InvoiceDetail invoiceDetail = new InvoiceDetail();
                                if (jsonValue.has("name"))
                                    invoiceDetail.name = jsonValue.getString("name");
                                if (jsonValue.has("sumUnitPrice"))
                                    invoiceDetail.sumUnitPrice = jsonValue.getLong("sumUnitPrice");
                                if (jsonValue.has("qty"))
                                    invoiceDetail.qty = jsonValue.getLong("qty");
                                if (jsonValue.has("toz"))
                                    invoiceDetail.toz = jsonValue.getString("toz");

                                clientResponse.invoices.invoiceDetails.add(invoiceDetail);
                            }
                        }
                        // The items extra is set whenever an invoice object is present, even with
                        // no invoiceDetail key, in which case the list holds no entries from this
                        // request.
                        intent.putExtra("items", clientResponse.invoices.invoiceDetails);
                    }
                    // The receipt is shown through the application's context rather than the
                    // server's context field.
                    MyApplication.getInstance().context.startActivity(intent);
                    // The list is emptied after the activity is started so that the next receipt
                    // request starts from an empty item list.
                    clientResponse.invoices.invoiceDetails.clear();
                    break;


                case 0:
                    // getMerchantInfo needs no client keys. It returns a fixed company name, the
                    // configured terminal id and fixed Persian text in GetInfo.
                    clientResponse.setCompName("SEP_IDZ");
                    // Both null and empty ids fall back to the fixed Persian placeholder in the
                    // terminal number field.
                    if (MyApplication.getInstance().posConfig.getTerminalId() != null &&
                            !TextUtils.isEmpty(MyApplication.getInstance().posConfig.getTerminalId())) {

                        clientResponse.setTerminalNumber(MyApplication.getInstance().posConfig.getTerminalId());
                    } else
                        clientResponse.setTerminalNumber("ترمینال تعریف نشده است");
                    clientResponse.setGetInfo("تست انجام شد.");
                    break;
            }


            // The shared status is put back to Wait both before and after serialising, so the next
            // request starts from Wait.
            MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Wait;
            // The reply layout depends only on companyName, which is either the default or the
            // trimmed CompanyName from the request.
            String message2 = createResponse( companyName);
            MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Wait;
            conn.send(message2);

            // Clearing runs only after a successful send. The exception path skips it, so values
            // set before an exception remain in clientResponse until a later request clears them.
            clientResponse.clearALL();

        } catch (Exception e) {
            // The error text is inserted into the JSON by plain string concatenation. With the
            // default company name the client receives two messages, first with key ER and then
            // with key error; any other name gets only the error message.
            e.printStackTrace();
            if(companyName.equalsIgnoreCase("SEPIDZ"))
                conn.send("{\"ER\":\"" +e.getMessage() + "\"}");

            conn.send("{\"error\":\"" +e.getMessage() + "\"}");
        }
    }

    /**
     * Any server or connection error is logged and marks the shared connectivity status as
     * "closed".
     */
    @Override
    public void onError( WebSocket conn, Exception ex ) {
        CustomLogger.get_Instance().Info("Controller" , "WBServer.java" , "Action" , "onError" ,"Message"," ** WEB SERVER CLOSED");
        MyApplication.getInstance().webSocketConnectivityStatus = "closed";
    }

    /**
     * The library calls onStart once the server socket is listening, and the shared status is then
     * marked "opened" before any client connects.
     */
    @Override
    public void onStart() {
        CustomLogger.get_Instance().Info("Controller" , "WBServer.java" , "Action" , "onStart" ,"Message"," ** WEB SERVER STARTED");
        MyApplication.getInstance().webSocketConnectivityStatus = "opened";


    }

    /**
     * Serialises clientResponse into one of two JSON layouts. In org.json, put with a null value
     * removes the key, so fields never set are left out of the reply. A JSONException yields an
     * error object, keyed ER or error in the same way as onMessage's catch.
     */
    private String createResponse(String companyName) {
        try {
            // The default company name, compared ignoring case, selects short two-letter keys such
            // as RS, CN and SN.
            if(companyName.equalsIgnoreCase("SEPIDZ")) {
                JSONObject jsonObject = new JSONObject()
                        .put("trxType", clientResponse.getTrxType())
                        .put("RS", clientResponse.getResponseCode())
                        .put("CN", clientResponse.getCardNumber())
                        .put("RN", clientResponse.getRN())
                        .put("SN", clientResponse.getReferenceNumber())
                        .put("TN", clientResponse.getTerminalNumber())
                        .put("DT", clientResponse.getDateTime())
                        .put("AM", clientResponse.getAmount())
                        .put("PS", clientResponse.getPrintStatus())
                        .put("CP", clientResponse.getCheckPaper())
                        .put("GI", clientResponse.getGetInfo())
                        .put("TO", clientResponse.getTimeOut())
                        .put("BR", clientResponse.getBarcode())
                        .put("MI", clientResponse.getMI())
                        .put("TS", clientResponse.getTransactionSuccessful())
                        .put("TF", clientResponse.getTransactionFailed())
                        .put("ER", clientResponse.getError())
                        .put("SC", clientResponse.getSC())
                        .put("RC", clientResponse.getRC())
                        .put("notSentAdviceRefNum" , clientResponse.getNotSentAdviceRefNum());
                return jsonObject.toString();
            }
            else{
                // The long-name layout also carries amountAffective, which the short layout has no
                // key for.
                JSONObject jsonObject = new JSONObject()
                        .put("trxType", clientResponse.getTrxType())
                        .put("responseCode", clientResponse.getResponseCode())
                        .put("cardNumber", clientResponse.getCardNumber())
                        .put("RN", clientResponse.getRN())
                        .put("referenceNumber", clientResponse.getReferenceNumber())
                        .put("terminalNumber", clientResponse.getTerminalNumber())
                        .put("dateTime", clientResponse.getDateTime())
                        .put("amount", clientResponse.getAmount())
                        .put("amountAffective", clientResponse.getAmountAffective())
                        .put("printStatus", clientResponse.getPrintStatus())
                        .put("checkPaper", clientResponse.getCheckPaper())
                        .put("getInfo", clientResponse.getGetInfo())
                        .put("timeOut", clientResponse.getTimeOut())
                        .put("barcode", clientResponse.getBarcode())
                        .put("MI", clientResponse.getMI())
                        .put("transactionSuccessful", clientResponse.getTransactionSuccessful())
                        .put("transactionFailed", clientResponse.getTransactionFailed())
                        .put("error", clientResponse.getError())
                        .put("SC", clientResponse.getSC())
                        .put("RC", clientResponse.getRC())
                        .put("notSentAdviceRefNum" , clientResponse.getNotSentAdviceRefNum());
                return jsonObject.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if(companyName.equalsIgnoreCase("SEPIDZ"))
                return "{\"ER\":\"" +e.getMessage() + "\"}";

            return "{\"error\":\"" +e.getMessage() + "\"}";
        }
    }

    /**
     * Nulling the shared result intent before each new operation stops a later read from picking
     * up an earlier transaction's data.
     */
    private void ClearTransactionData() {
        MyApplication.getInstance().webSocketResponse = null;
    }

    /**
     * This launches the card sale screen and returns immediately; the result arrives through
     * trxStatus and webSocketResponse. AppId is always "1" here, whatever the client sent, and a
     * fresh UUID serves as ResNum for each request.
     */
    private void doSale(int trxType, String amount , String sc) {
        ClearTransactionData();
        String randomId = UUID.randomUUID().toString();
        Intent intent = new Intent(context, ThirdPartyActivity.class);
        intent.putExtra("Amount", amount);
        intent.putExtra("ResNum", randomId);
        intent.putExtra("AppId", "1");
        intent.putExtra("Timer", 60000);

        // An empty SC selects TransType 1. Any other text selects TransType 4 and is forwarded as
        // AdditionalData; for example, SC "12" gives TransType 4 with AdditionalData "12".
        if(!sc.equals("")) {
            intent.putExtra("TransType", 4);
            intent.putExtra("AdditionalData", sc);
        }
        else
            intent.putExtra("TransType", 1);

        // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TASK replaces
        // any existing task of that activity, so a screen left from an earlier transaction does
        // not stay underneath.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * This launches the balance inquiry with the TransType passed by the caller (7 from onMessage)
     * and the client's AppId.
     */
    private void doBalance(int trxType, String appId) {
        ClearTransactionData();
        String randomId = UUID.randomUUID().toString();
        Intent intent = new Intent(context, ThirdPartyActivity.class);
        intent.putExtra("TransType", trxType);
        intent.putExtra("ResNum", randomId);
        intent.putExtra("AppId", appId);
        intent.putExtra("Timer", 60000);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * The bill and payment ids are forwarded exactly as received, with no format check here.
     */
    private void doBillPayment(int trxType, String billId, String payId, String appId) {
        ClearTransactionData();
        String randomId = UUID.randomUUID().toString();
        Intent intent = new Intent(context, ThirdPartyActivity.class);
        intent.putExtra("TransType", trxType);//payment
        intent.putExtra("ResNum", randomId);
        intent.putExtra("BillId", billId);
        intent.putExtra("PayId", payId);
        intent.putExtra("AppId", appId);
        intent.putExtra("Timer", 60000);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Unlike doSale and doBalance, this launcher and the ones after it start the activity
        // through the application's context.
        MyApplication.getInstance().context.startActivity(intent);
    }

    /**
     * This launches a reprint for an existing transaction identified by refNum, which onMessage
     * has already trimmed.
     */
    private void doPrintReferenceNumber(int trxType, String refNum, String appId) {
        ClearTransactionData();
        String randomId = UUID.randomUUID().toString();
        Intent intent = new Intent(context, ThirdPartyActivity.class);
        intent.putExtra("TransType", trxType);
        intent.putExtra("ResNum", randomId);
        intent.putExtra("AppId", appId);
        intent.putExtra("Timer", 60000);
        intent.putExtra("RefNum", refNum);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        MyApplication.getInstance().context.startActivity(intent);
    }


    /**
     * This prints text synchronously through PrintController, so no activity or wait is involved.
     * When Print returns normally the status is Complete whatever code it returns; that code is
     * reported only through RC.
     */
    private void doPrintString(String str, String appId) {
        ClearTransactionData();
        int returnCode = 0;
        try {
            // If Print throws, returnCode is still 0. The catch block then records RC "0" together
            // with a Failed status.
            returnCode = new PrintController(MyApplication.getInstance().context, TransactionType.Sale, false).Print(str);
            clientResponse.setRC(String.valueOf(returnCode));
            MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Complete;
        } catch (Exception ex) {
            ex.printStackTrace();
            clientResponse.setRC(String.valueOf(returnCode));
            MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Failed;
        }
    }

    /**
     * The transaction identified by sn is verified synchronously. The app id is parsed as an int,
     * so a non-numeric AppID throws NumberFormatException and ends in the catch block as Failed.
     */
    private void doVerify(String sn, String _appId) {
        ClearTransactionData();
        int returnCode = 0;
        try {
            // A return value of 0 is treated as success. Any other value, for example 5, sets
            // Failed and is sent as RC "5".
            returnCode = new DetermineTransaction().VerifyTransaction(Integer.parseInt(_appId), sn, "");
            clientResponse.setRC(String.valueOf(returnCode));
            if (returnCode == 0)
                MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Complete;
            else
                MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Failed;
        } catch (Exception ex) {
            ex.printStackTrace();
            clientResponse.setRC(String.valueOf(returnCode));
            MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Failed;
        }
    }

    /**
     * This works like doVerify but calls ReverseTransaction and also returns the code, which
     * onMessage uses to decide whether GetInfo is cleared.
     */
    private int doReverse(String sn, String _appId) {
        ClearTransactionData();
        int returnCode = 0;
        try {
            returnCode = new DetermineTransaction().ReverseTransaction(Integer.parseInt(_appId), sn, "");
            clientResponse.setRC(String.valueOf(returnCode));
            if (returnCode == 0)
                MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Complete;
            else
                MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Failed;
        } catch (Exception ex) {
            ex.printStackTrace();
            clientResponse.setRC(String.valueOf(returnCode));
            MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Failed;
        }
        // On the exception path this returns 0, the value returnCode held before the failed call.
        return returnCode;
    }

    /**
     * The same launcher serves both charge types; the caller's trxType becomes TransType
     * unchanged.
     */
    private void doCharge(int trxType, String appId) {
        ClearTransactionData();
        String randomId = UUID.randomUUID().toString();
        Intent intent = new Intent(context, ThirdPartyActivity.class);
        intent.putExtra("TransType", trxType);// 5= ChargePin   6=ChargeTopup
        intent.putExtra("ResNum", randomId);
        intent.putExtra("AppId", appId);
        intent.putExtra("Timer", 60000);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        MyApplication.getInstance().context.startActivity(intent);

    }

    /**
     * This launches a Tashim sale carrying the amount and the split parameter array under the
     * Tashim extra.
     */
    private void doSaleTashim(int trxType, String amount , String tashimParam , String appId) {
        ClearTransactionData();
        String resnum = UUID.randomUUID().toString();

        // Tashim parameters arrive as a ';'-separated list
        String[] queryParam = tashimParam.split(";");

        Intent intent = new Intent(context, ThirdPartyActivity.class);
        intent.putExtra("Amount", amount);
        intent.putExtra("ResNum", resnum);
        intent.putExtra("AppId", appId);
        intent.putExtra("TransType", trxType);
        intent.putExtra("Tashim" , queryParam);
        intent.putExtra("Timer", 60000);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        MyApplication.getInstance().context.startActivity(intent);
    }

    /**
     * The company argument is sent as the Shenase extra. TransType is always 1 here, whatever
     * trxType the caller passes.
     */
    private void doSaleShenase(int trxType, String amount, String company, String appId) {
        ClearTransactionData();
        String resnum = UUID.randomUUID().toString();
        Intent intent = new Intent(context, ThirdPartyActivity.class);
        intent.putExtra("TransType", 1);
        intent.putExtra("ResNum", resnum);
        intent.putExtra("Shenase", company);
        intent.putExtra("Amount", amount);
        intent.putExtra("AppId", appId);
        intent.putExtra("Timer", 60000);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        MyApplication.getInstance().context.startActivity(intent);
    }

    /**
     * This decodes a Base64 image and prints it synchronously. RC and trxStatus are set on every
     * path except a decode failure: Base64.decode throws IllegalArgumentException on invalid
     * input, outside the try, so the exception reaches onMessage with no status set.
     */
    private void doPrintBitmap(String base64, String appId) throws RemoteException {
        ClearTransactionData();

        byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);
        // BitmapFactory.decodeByteArray returns null when the bytes are not a supported image, and
        // that null is passed on to the printer call.
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        PrintController printController = new PrintController(MyApplication.getInstance().context, TransactionType.Sale, false);
        int returnCode;
        try {
            // Only the SDK print call is guarded. A throw is logged, reported as RC "-1" and
            // marked Failed.
            returnCode = printController.PrintSDK(bitmap);
        } catch (Exception ex) {
            ex.printStackTrace();
            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "doPrintBitmap", ex);
            clientResponse.setRC(String.valueOf(-1));
            MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Failed;
            return;
        }
        clientResponse.setRC(String.valueOf(returnCode));
        // A returned -1 counts as failure. Any other value, including positive codes, counts as
        // Complete and is still reported in RC.
        if (returnCode == -1)
            MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Failed;
        else
            MyApplication.getInstance().trxStatus = MyApplication.TrxStatus.Complete;
    }
}
