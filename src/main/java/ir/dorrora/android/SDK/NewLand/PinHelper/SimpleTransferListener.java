/*
 * Answers the EMV level-2 kernel's callbacks for one card transaction on a Newland device. It
 * picks the first application, confirms every transfer, asks the user for an amount and an e-cash
 * choice through dialogs, and waits for a PIN block that arrives through a static main-thread
 * handler. Several callbacks block the calling kernel thread on a WaitThreat monitor until a UI
 * click or a handler message releases it, so the kernel must call them off the main thread. When
 * the kernel goes online or finishes, card data and three tag sets are fetched and logged with
 * card numbers masked. Results are kept in package fields (IcCardNum, IC55Data, EmvTransInfo,
 * Amt).
 */
package ir.dorrora.android.SDK.NewLand.PinHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.newland.me.SupportMSDAlgorithm;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.common.emv.level2.EmvCardholderCertType;
import com.newland.mtype.module.common.emv.level2.EmvLevel2ControllerExtListener;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;

import ir.dorrora.android.SDK.NewLand.Helper.N900Device;
import ir.dorrora.android.smartpos.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class SimpleTransferListener implements EmvLevel2ControllerExtListener {
	private Activity baseActivity;
	private EmvModule emvModule;
	/**
	 * Both this algorithm name and index are set once by the constructor and passed to
	 * calculateTrackData when track 2 is encrypted.
	 */
	private String encryptAlgorithm;
	private int index;
	private int transType;
	String TAG = "SimpleTransferListener";
	/**
	 * Amount dialog widgets, assigned on the UI thread each time onRequestAmountEntry runs and
	 * read by its click and text listeners.
	 */
	private Dialog amt_dialog;
	private EditText edit_amt_input;
	/**
	 * Latest text seen by onTextChanged, read by afterTextChanged to enable or disable the confirm
	 * button.
	 */
	private CharSequence temp;
	private Button btn_sure;
	private Button btn_cancel;
	/**
	 * Last amount confirmed in the amount dialog; null until one is entered.
	 */
	BigDecimal Amt;
	/**
	 * Card number and EMV result from the latest PIN, online or finish callback, left in package
	 * fields for other code to read.
	 */
	String IcCardNum;
	/**
	 * Hex TLV string for the L_55TAGS set, stored by onRequestOnline and onEmvFinished.
	 */
	String IC55Data;
	EmvTransInfo EmvTransInfo;
	private N900Device n900Device;

	/**
	 * Blocks one thread on a private monitor until another thread calls notifyThread, turning an
	 * asynchronous UI click or handler message into a blocking return.
	 */
	public static class WaitThreat {
		Object syncObj = new Object();

		void waitForRslt() throws InterruptedException {
			synchronized (syncObj) {
				// wait releases the lock on syncObj while blocked, so notifyThread can enter its
				// own synchronized block.
				syncObj.wait();
			}
		}

		void notifyThread() {
			synchronized (syncObj) {
				syncObj.notify();
			}
		}
	}

	/**
	 * EMV tags fetched together as the IC field 55 data; fetchEmvData returns their TLVs as one
	 * hex string.
	 */
	private static int[] L_55TAGS = new int[] { 0x9f26, 0x9f10, 0x9f27, 0x9f37, 0x9f36, 0x95, 0x9a, 0x9c, 0x9f02, 0x5f2a, 0x82,
			0x9F1A, 0x9f03, 0x9f33, 0x9f34, 0x9f35, 0x9f1e, 0x84, 0x9f09, 0x9f41, 0x8a, 0x9f63, 0x50, 0x4f, 0x9F12,
			0x9B};

	/**
	 * Tag set fetched and logged as script data after the online request or at the end of the
	 * transaction.
	 */
	private static int[] L_SCRIPTTAGS = new int[] { 0x9F33, 0x9F34, 0x9F35, 0x95, 0x9F37, 0x9F1E, 0x9F10, 0x9F26, 0x9F27,
			0x9F36, 0x82, 0xDF31, 0x9F1A, 0x9A, 0x9C, 0x9F02, 0x5F2A, 0x84, 0x9F09, 0x9F41, 0x9f63 };

	/**
	 * Smaller tag set fetched and logged under the msg_term_flushes_data label.
	 */
	private static int[] L_REVTAGS = new int[] { 0x95, 0x9F1E, 0x9F10, 0x9F36, 0xDF31 };
	/**
	 * Answer from the e-cash dialog: written on the UI thread by a button click, then read by
	 * ecSwitch after it wakes; 1 for yes, 0 for no.
	 */
	private int isECSwitch = 0;
	/**
	 * Shared by every instance: a message with what 1 stores obj as the PIN block and wakes the
	 * thread blocked in onRequestPinEntry; other what values are ignored.
	 */
	private static Handler pinEventHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// A null obj leaves pinBlock as onRequestPinEntry reset it, so null is sent to the
				// kernel.
				if (msg.obj != null)
					pinBlock = (byte[]) msg.obj;
				waitPinInputThreat.notifyThread();
			}
		}
	};
	/**
	 * Static monitor and PIN block shared by all instances and by the handler above.
	 */
	private static WaitThreat waitPinInputThreat = new WaitThreat();
	private static byte[] pinBlock = null;

	public static Handler getPinEventHandler() {
		return pinEventHandler;
	}

	public SimpleTransferListener(Activity baseActivity, EmvModule emvModule, int transType) {
		this.baseActivity = baseActivity;
		this.emvModule = emvModule;
		this.transType = transType;

		// Index 4 selects the working key used later to encrypt track 2.
		index = 4;

		encryptAlgorithm = "BY_UNIONPAY_MODEL";
	}

	/**
	 * Replaces the static handler returned by getPinEventHandler, for every instance.
	 */
	public static void setPinEventHandler(Handler pinEventHandler) {
		SimpleTransferListener.pinEventHandler = pinEventHandler;
	}

	/**
	 * Masks all but the first six and last four characters of values longer than 10, and every
	 * character otherwise; e.g. "1234567890123456" gives "123456******3456", "12345" gives
	 * "*****", and null stays null.
	 */
	private static String maskCardData(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value);
		int start = value.length() > 10 ? 6 : 0;
		int end = value.length() > 10 ? value.length() - 4 : value.length();
		for (int i = start; i < end; i++) {
			sb.setCharAt(i, '*');
		}
		return sb.toString();
	}

	@Override
	public boolean isLCDMsgInterceptor() {
		return true;
	}

	@Override
	public boolean isAccountTypeSelectInterceptor() {
		return true;
	}

	@Override
	public int accTypeSelect() {
		return 1;
	}

	@Override
	public boolean isEcSwitchInterceptor() {
		return true;
	}

	@Override
	public int ecSwitch() {
		try {
			final WaitThreat waitThreat = new WaitThreat();

			final AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
			builder.setMessage(baseActivity.getString(R.string.msg_is_use_ecash));
			builder.setPositiveButton(baseActivity.getString(R.string.common_yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The choice is saved under the isECSwitch preference key before the
							// waiting thread is woken.
							SharedPreferencesUtil.setIntParam(baseActivity, "isECSwitch", 1);
							dialog.dismiss();
							isECSwitch = 1;
							waitThreat.notifyThread();
						}
					});
			builder.setNegativeButton(baseActivity.getString(R.string.common_no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SharedPreferencesUtil.setIntParam(baseActivity, "isECSwitch", 0);
					dialog.dismiss();
					isECSwitch = 0;
					waitThreat.notifyThread();
				}
			});

			// The dialog must be shown on the UI thread while this thread stays blocked below
			// until a button calls notifyThread.
			baseActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					builder.setCancelable(false);
					builder.show();
				}
			});

			waitThreat.waitForRslt();

			return isECSwitch;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// -1 is returned only when building the dialog or waiting throws, for example on
		// interrupt.
		return -1;
	}

	@Override
	public boolean cardHolderCertConfirm(EmvCardholderCertType type, String certNo) {
		// Accepts every cardholder certificate without checking its type or number.
		return true;
	}

	@Override
	public boolean isCardHolderCertConfirmInterceptor() {
		return true;
	}

	@Override
	public boolean isTransferSequenceGenerateInterceptor() {
		return true;
	}

	@Override
	public int incTsc() {
		// Returns 0 without changing any counter.
		return 0;
	}

	@Override
	public int lcdMsg(String line1, String line2, boolean isPostiveSeq, int timeouts) {
		// Returns 1 for every message; nothing is displayed.
		return 1;
	}

	@Override
	public void onEmvFinished(boolean isSuccess, EmvTransInfo approveInfo) throws Exception {
		String result = null;
		String msg = "";
		switch (approveInfo.getExecuteRslt()) {
		case -2105:
			msg = baseActivity.getString(R.string.msg_trans_exceed_limit);
			break;
		case 0:
		case 1:
			msg = baseActivity.getString(R.string.msg_trans_acc);
			break;
		case 2:
			msg = baseActivity.getString(R.string.msg_trans_reject);
			break;
		case 3:
			msg = baseActivity.getString(R.string.msg_request_online);
			break;
		default:
			msg = baseActivity.getString(R.string.msg_trans_failed);

		}
		// Only the listed error codes produce a detail message; any other code logs nothing here.
		switch (approveInfo.getErrorcode()) {
		case -18:
			result = baseActivity.getString(R.string.msg_trans_error_card_locked);
			break;
		case -1532:
		case -2115:
			result = baseActivity.getString(R.string.msg_trans_error_card_not_effected);
			break;
		case -1531:
		case -2116:
			result = baseActivity.getString(R.string.msg_trans_error_card_expired);
			break;
		case -11:
			result = baseActivity.getString(R.string.msg_trans_error_offline_data_auth_failed);
			break;
		case -13:
			result = baseActivity.getString(R.string.msg_trans_error_holder_auth_failed);
			break;
		case -2105:
			result = baseActivity.getString(R.string.msg_trans_error_pre_money_limit);
			break;
		case -2121:
			result = baseActivity.getString(R.string.msg_trans_error_card_reject);
			break;
		case -6:
			result = baseActivity.getString(R.string.msg_trans_error_no_supported_app);
			break;
		case -1901:
			result = baseActivity.getString(R.string.msg_trans_error_script_transfinite);
			break;
		case -1904:
			result = baseActivity.getString(R.string.msg_trans_error_script_execut_error);
			break;
		case -1822:
			result = baseActivity.getString(R.string.msg_trans_error_ecash_nsf);
			break;
		case -1441:
		case -2120:
			result = baseActivity.getString(R.string.msg_trans_error_pure_ecash_cant_online);
			break;
		case -1905:
			result = baseActivity.getString(R.string.msg_trans_error_script_execut_error);
			break;
		case -1903:
			result = baseActivity.getString(R.string.msg_error_ec_load_exceed_limit);
			break;
		default:
			break;
		}
		if (result != null) {
			Log.e(TAG, baseActivity.getString(R.string.msg_trans_error_details) + approveInfo.getErrorcode() + result
					+ "\r\n");
		}

		// PAN, PAN sequence number, track 2 equivalent data
		String cardInfo = emvModule
				.fetchEmvData(new int[] { 0x5A, 0x5F34, 0x57 });
		// Unpacks the fetched hex TLV string so each tag can be read by ID; the null checks below
		// treat a missing tag as null.
		TLVPackage pack = ISOUtils.newTlvPackage();
		pack.unpack(ISOUtils.hex2byte(cardInfo));
		String tack2 = pack.getString(0x57);
		String cardNo = pack.getString(0x5A);
		// Falls back to the track 2 digits before the 'D' separator when tag 5A is absent; e.g.
		// "1234567890123456D2512201..." yields "1234567890123456".
		if (cardNo == null && tack2 != null)
			cardNo = tack2.substring(0, tack2.indexOf('D'));
		String pasn = pack.getString(0x5F34);
		// Expiry is the four characters after 'D' and the service code is the next three; with the
		// track above that gives "2512" and "201". Track 2 must contain 'D' followed by at least
		// seven characters.
		String expiredDate = tack2 != null
				? tack2.substring(tack2.indexOf('D') + 1, tack2.indexOf('D') + 5) : null;

		// The PAN sequence number is left-padded to three digits, e.g. "1" becomes "001", and
		// defaults to "000" when the tag is absent.
		String pan_sn = pasn == null ? "000" : ISOUtils.padleft(pasn, 3, '0');
		String sc = tack2 != null ? tack2.substring(tack2.indexOf('D') + 5, tack2.indexOf('D') + 8)
				: "";// 获取服务码
		Log.e(TAG, baseActivity.getString(R.string.msg_term_cardNo) + maskCardData(cardNo) + "\r\n");
		Log.e(TAG, baseActivity.getString(R.string.msg_term_cardSN) + pan_sn + "\r\n");
		Log.e(TAG, baseActivity.getString(R.string.msg_term_expiredDate) + expiredDate + "\r\n");
		Log.e(TAG, baseActivity.getString(R.string.msg_term_serviceCode) + sc + "\r\n");
		Log.e(TAG, baseActivity.getString(R.string.msg_term_track2) + maskCardData(tack2) + "\r\n");

		IcCardNum = cardNo;
		EmvTransInfo = approveInfo;
		if (tack2 != null) {
			// Track 2 is encrypted by the K21 swiper with the constructor's key index and
			// algorithm; the ciphertext is only logged, and a null second-track result logs
			// "null".
			n900Device = N900Device.getInstance(baseActivity);

			SwipResult swipResult = n900Device.getK21Swiper().calculateTrackData(tack2, null,
					new WorkingKey(index), SupportMSDAlgorithm.getMSDAlgorithm(encryptAlgorithm));

			Log.e(TAG, baseActivity
					.getString(R.string.msg_term_track2_ciphertext)
					+ (swipResult.getSecondTrackData() != null
							? ISOUtils.hexString(swipResult.getSecondTrackData()) : null)
					+ "\r\n");
		}
		// Each tag set is fetched with its own call; only the field 55 string is kept, while the
		// other two are only logged.
		String tag55Data = emvModule.fetchEmvData(L_55TAGS);
		Log.e(TAG, baseActivity.getString(R.string.msg_term_55tag) + tag55Data + "\r\n");
		IC55Data = tag55Data;
		String scriptData = emvModule.fetchEmvData(L_SCRIPTTAGS);
		Log.e(TAG, baseActivity.getString(R.string.msg_term_script) + scriptData + "\r\n");
		String revData = emvModule.fetchEmvData(L_REVTAGS);
		Log.e(TAG, baseActivity.getString(R.string.msg_term_flushes_data) + revData + "\r\n");
	}

	@Override
	public void onError(EmvTransController transController, Exception e) {
		// Logs and prints the exception; nothing is retried here.
		Log.e(TAG, baseActivity.getString(R.string.msg_emv_trans_failed) + e.getMessage() + "\r\n");
		e.printStackTrace();
	}

	@Override
	public void onFallback(EmvTransInfo approveInfo) throws Exception {
		Log.e(TAG, baseActivity.getString(R.string.msg_ic_env_notmeet_fallback) + "\r\n");
	}

	@Override
	public void onRequestOnline(final EmvTransController transController, EmvTransInfo approveInfo) throws Exception {
		int emvrsltCode = approveInfo.getEmvrsltCode();
		String resultString = null;
		switch (emvrsltCode) {
		case 0x03:
			resultString = baseActivity.getString(R.string.msg_pboc_online);
			break;
		case 0xf:
			resultString = baseActivity.getString(R.string.msg_rfqpboc_online);
			break;
		default:
			break;
		}
		// Result codes other than 0x03 and 0xf log "null" as the label.
		Log.e(TAG, baseActivity.getString(R.string.msg_request_online_result) + resultString + "\r\n");
		// PAN, PAN sequence number, expiry date, track 2 equivalent data
		String cardInfo = emvModule.fetchEmvData(
				new int[] { 0x5A, 0x5F34, 0x5F24, 0x57 });
		TLVPackage pack = ISOUtils.newTlvPackage();
		pack.unpack(ISOUtils.hex2byte(cardInfo));
		String cardNo = pack.getString(0x5A);
		String pasn = pack.getString(0x5F34);
		// Unlike onEmvFinished, expiry comes from tag 5F24, and there is no track 2 fallback for a
		// missing card number.
		String expiredDate = pack.getString(0x5F24);
		String tack2 = pack.getString(0x57);
		String pan_sn = pasn == null ? "000" : ISOUtils.padleft(pasn, 3, '0');

		String sc = tack2 != null ? tack2.substring(tack2.indexOf('D') + 5, tack2.indexOf('D') + 8)
				: "";// get service code

		Log.e(TAG, baseActivity.getString(R.string.msg_term_cardNo) + maskCardData(cardNo) + "\r\n");
		Log.e(TAG, baseActivity.getString(R.string.msg_term_cardSN) + pan_sn + "\r\n");
		Log.e(TAG, baseActivity.getString(R.string.msg_term_expiredDate) + expiredDate + "\r\n");
		Log.e(TAG, baseActivity.getString(R.string.msg_term_serviceCode) + sc + "\r\n");
		Log.e(TAG, baseActivity.getString(R.string.msg_term_track2) + maskCardData(tack2) + "\r\n");

		// The stored card number comes from approveInfo, not from the tag 5A value read above.
		IcCardNum = approveInfo.getCardNo();
		EmvTransInfo = approveInfo;
		if (tack2 != null) {
			n900Device = N900Device.getInstance(baseActivity);
			SwipResult swipResult = n900Device.getK21Swiper().calculateTrackData(tack2, null,
					new WorkingKey(index), SupportMSDAlgorithm.getMSDAlgorithm(encryptAlgorithm));
			Log.e(TAG,
					baseActivity.getString(R.string.msg_term_track2_ciphertext)
							+ (swipResult.getSecondTrackData() != null
									? ISOUtils.hexString(swipResult.getSecondTrackData()) : null)
							+ "\r\n");
		}

		String tag55Data = emvModule.fetchEmvData(L_55TAGS);
		Log.e(TAG, baseActivity.getString(R.string.msg_term_55tag) + tag55Data + "\r\n");
		IC55Data = tag55Data;
		String scriptData = emvModule.fetchEmvData(L_SCRIPTTAGS);
		Log.e(TAG, baseActivity.getString(R.string.msg_term_script) + scriptData + "\r\n");
		String revData = emvModule.fetchEmvData(L_REVTAGS);
		Log.e(TAG, baseActivity.getString(R.string.msg_term_flushes_data) + revData + "\r\n");

		// Contactless reads whose transaction type is not 0x31, 0x32, 0x33 or 0x26 end the EMV
		// flow at once; every other case goes on to second issuance with the fixed response code
		// "00", with no host reply consulted.
		if (approveInfo.getOpenCardType() == ModuleType.COMMON_RFCARDREADER && this.transType != 0x31
				&& this.transType != 0x32 && this.transType != 0x33 && this.transType != 0x26) {
			transController.doEmvFinish(true);
		} else {
			SecondIssuanceRequest request = new SecondIssuanceRequest();
			request.setAuthorisationResponseCode("00");
			transController.secondIssuance(request);
		}
	}

	@Override
	public void onRequestSelectApplication(EmvTransController transController, EmvTransInfo approveInfo)
			throws Exception {
		Log.e(TAG, baseActivity.getString(R.string.msg_select_app_hint) + "\r\n");
		Map<Integer, EmvTransInfo.AIDSelect> aidMap = approveInfo.getAidSelectMap();
		ArrayList<String> aidNmaeList = new ArrayList<String>();
		List<byte[]> aidList = new ArrayList<byte[]>();
		for (java.util.Map.Entry<Integer, EmvTransInfo.AIDSelect> entry : aidMap.entrySet()) {
			aidNmaeList.add(entry.getValue().getName());
			aidList.add(entry.getValue().getAid());
			Log.e(TAG,
					baseActivity.getString(R.string.msg_aid_name)
							+ entry.getValue().getName());
			Log.e(TAG,
					baseActivity.getString(R.string.msg_aid)
							+ entry.getValue().getAid());
		}
		// Always picks the first AID in the map's iteration order without asking the user; the map
		// must hold at least one entry.
		transController.selectApplication(aidList.get(0));
	}

	@Override
	public void onRequestTransferConfirm(EmvTransController transController, EmvTransInfo approveInfo) throws Exception {
		// Confirms every transfer without user interaction.
		transController.transferConfirm(true);
	}

	@Override
	public void onRequestPinEntry(EmvTransController transController, EmvTransInfo approveInfo) throws Exception {
		// Card data is stored only when the kernel supplies a card number; without one no PIN is
		// requested and nothing is sent back.
		if (null != approveInfo.getCardNo()) {
			IcCardNum = approveInfo.getCardNo();
			EmvTransInfo = approveInfo;
		} else {
			Log.e(TAG, baseActivity.getString(R.string.msg_cardno_null) + "\r\n");
		}
		if (null != approveInfo.getCardNo()) {
			Log.e(TAG, baseActivity.getString(R.string.msg_enter_6_pwd) + "\r\n");
			// Reset first so a PIN block from an earlier request is never resent when the handler
			// message carries no obj.
			pinBlock = null;
			doPinInput();
			// Blocks this kernel thread until pinEventHandler gets a message with what 1; the
			// handler runs on the main thread, so this call must not.
			waitPinInputThreat.waitForRslt();
			Log.e(TAG, baseActivity.getString(R.string.msg_pwd)
					+ (null == pinBlock ? "null" : "****"));
			// null reaches the kernel when no PIN block arrived.
			transController.sendPinInputResult(pinBlock);
		} else {
			Log.e(TAG, baseActivity.getString(R.string.msg_swipresult_null) + "\r\n");
		}
	}

	/**
	 * Overridable step run just before the wait for the PIN; as shown it only logs, so the what-1
	 * message must be posted to getPinEventHandler() from elsewhere.
	 */
	public void doPinInput() throws Exception {
		Log.e("Sas", "sasa");
	}

	@Override
	public void onRequestAmountEntry(final EmvTransController transController, EmvTransInfo approveInfo) {
		baseActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
				LayoutInflater inflater_amt = LayoutInflater.from(baseActivity);
				final View customView = inflater_amt.inflate(R.layout.dialog_amtinput, null);

				builder.setTitle(baseActivity.getString(R.string.msg_enter_preauto_money));

				edit_amt_input = (EditText) customView.findViewById(R.id.edit_amt_input);
				btn_sure = (Button) customView.findViewById(R.id.btn_sure);
				btn_cancel = (Button) customView.findViewById(R.id.btn_cancel);
				edit_amt_input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				builder.setView(customView);

				edit_amt_input.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						temp = s;
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {

						// Confirm is disabled while the text is longer than 12 characters.
						if (temp.length() > 12) {
							btn_sure.setEnabled(false);
						} else {
							btn_sure.setEnabled(true);
						}
					}
				});

				amt_dialog = builder.create();
				amt_dialog.show();
				// The dialog can be closed only by its two buttons.
				amt_dialog.setCanceledOnTouchOutside(false);
				amt_dialog.setCancelable(false);

				btn_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						amt_dialog.dismiss();
						Log.e(TAG, baseActivity.getString(R.string.msg_trans_cancel) + "\r\n");
						// Cancel sends null, the same result as an empty amount.
						transController.sendAmtInputResult(null);
					}
				});
				btn_sure.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Editable amtEditable = edit_amt_input.getText();
						// Empty text sends null; otherwise the text is parsed as a BigDecimal,
						// stored in Amt and sent. The "#.00" format affects only the log, e.g.
						// 12.5 logs as "12.50".
						if (!amtEditable.toString().equals("") && amtEditable.toString() != null) {
							DecimalFormat df = new DecimalFormat("#.00");
							BigDecimal amount = new BigDecimal(amtEditable.toString());
							Amt = amount;
							Log.e(TAG, baseActivity.getString(R.string.msg_preauth_money)
									+ df.format(amount) + "\r\n");
							transController.sendAmtInputResult(amount);
						} else {
							Log.e(TAG, baseActivity.getString(R.string.msg_preauth_money_null) + "\r\n");
							transController.sendAmtInputResult(null);
						}
						amt_dialog.dismiss();
					}

				});

			}
		});
	}
}
