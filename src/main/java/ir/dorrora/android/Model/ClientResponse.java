/*
 * Mutable holder for the fields of one transaction response, almost all held as strings, with a
 * getter and setter per field. clearALL puts every string back to the value its initializer gives,
 * so one object can be reused across transactions. The public invoices object is not reset by
 * clearALL.
 */
package ir.dorrora.android.Model;

public class ClientResponse {
	private String compName = "";
	private String trxType = "";
	/**
	 * Starts as the four-letter text "null", not a null reference, so a test for an unset code
	 * must compare strings rather than check for null.
	 */
	private String responseCode = "null";
	private String cardNumber = "";
	private String RN = "";
	private String referenceNumber="";
	private String terminalNumber = "";
	private String dateTime = "";
	private String amount = "";
	private String amountAffective = "";
	private String printStatus = "";
	/**
	 * Defaults to the text "0" rather than to an empty string, unlike the other fields.
	 */
	private String checkPaper="0";
	private String getInfo = "";
	private String timeOut = "";
	private String barcode="";		//for bill transaction
	private String MI="";
	/**
	 * Created once per object and replaced by neither a setter nor clearALL, so invoice data set
	 * on it stays after a reset.
	 */
	public InvoiceModel invoices=new InvoiceModel();
	private String transactionSuccessful="";
	private String transactionFailed="";
	/**
	 * Like responseCode, this starts as the text "null" rather than a null reference.
	 */
	private String error="null";
	private String RC = ""; //Real time Settellment Failed Reason Code
	private String SC = ""; //Real time Settellment Failed Description
	private String notSentAdviceRefNum = "";

	public String getCompName() {
		return compName;
	}

	public void setCompName(String compName) {
		this.compName = compName;
	}

	public String getTrxType() {
		return trxType;
	}

	public void setTrxType(String trxType) {
		this.trxType = trxType;
	}

	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getRN() {
		return RN;
	}

	public void setRN(String rN) {
		RN = rN;
	}

	public String getReferenceNumber() {
		return referenceNumber;
	}

	public void setReferenceNumber(String referenceNumber) {
		this.referenceNumber = referenceNumber;
	}
	public String getTerminalNumber() {
		return terminalNumber;
	}

	public void setTerminalNumber(String terminalNumber) {
		this.terminalNumber = terminalNumber;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getAmountAffective() {
		return amountAffective;
	}

	public void setAmountAffective(String amountAffective) {
		this.amountAffective = amountAffective;
	}

	public String getPrintStatus() {
		return printStatus;
	}

	public void setPrintStatus(String printStatus) {
		this.printStatus = printStatus;
	}    

	public String getCheckPaper() {
		return checkPaper;
	}

	public void setCheckPaper(String checkPaper) {
		this.checkPaper = checkPaper;
	}

	public String getGetInfo() {
		return getInfo;
	}

	public void setGetInfo(String getInfo) {
		this.getInfo = getInfo;
	}

	public String getTimeOut() {
		return timeOut;
	}
	
	public void setTimeOut(String timeOut) {
		this.timeOut = timeOut;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public String getMI() {
		return MI;
	}

	public void setMI(String mI) {
		MI = mI;
	}

	public String getTransactionSuccessful() {
		return transactionSuccessful;
	}

	public void setTransactionSuccessful(String transactionSuccessful) {
		this.transactionSuccessful = transactionSuccessful;
	}

	public String getTransactionFailed() {
		return transactionFailed;
	}

	public void setTransactionFailed(String transactionFailed) {
		this.transactionFailed = transactionFailed;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}
	//Real time Settellment Failed Reason Code
	public String getRC() {
		return RC;
	}

	public void setRC(String RC) {
		this.RC = RC;
	}

	//Real time Settellment Failed Description
	public String getSC() {
		return SC;
	}

	public void setSC(String SC) {
		this.SC = SC;
	}

	public String getNotSentAdviceRefNum() {
		return notSentAdviceRefNum;
	}

	public void setNotSentAdviceRefNum(String notSentAdviceRefNum) {
		this.notSentAdviceRefNum = notSentAdviceRefNum;
	}

	/**
	 * Each assignment must match its initializer above, including "null" for responseCode and
	 * error and "0" for checkPaper. A field added to the class needs a line here too, or it keeps
	 * its old value when the object is reused.
	 */
	public void clearALL() {
		compName = "";
		trxType = "";
		responseCode = "null";
		cardNumber = "";
		RN = "";
		referenceNumber="";
		terminalNumber = "";
		dateTime = "";
		amount = "";
		amountAffective = "";
		printStatus = "";
		checkPaper="0";
		getInfo = "";
		timeOut = "";
		barcode = "";
		MI = "";
		transactionSuccessful = "";
		transactionFailed = "";
		error = "null";
		RC = "";
		SC = "";
		notSentAdviceRefNum = "";
	}
}
