package ir.dorrora.android.Model;

import java.io.Serializable;

/**
 * Include card info
 */
public class CardInfo implements Serializable{

	/**
	 * The string fields start empty rather than null, while secondTrack starts null.
	 */
	private String Track2="";
	private String PinBlock="";
	private String CardNumber="";
	private byte[] secondTrack;

	public void setSecondTrack(byte[] secondTrack) {
		// The array is stored as given, so later changes by the caller show through
		// getSecondTrack().
		this.secondTrack = secondTrack;
	}

	public byte[] getSecondTrack() {
		return secondTrack;
	}

	
	/**
	 * Returns second swipe track
	 */
	public String getTrack2() {
		return Track2;
	}
	/**
	 * Sets second swipe track
	 */
	public void setTrack2(String track2) {
		Track2 = track2;
	}
	
	/**
	 * Returns pin block
	 */
	public String getPinBlock() {
		return PinBlock;
	}
	
	/**
	 * Sets pin block 
	 */
	public void setPinBlock(String pinBlock) {
		PinBlock = pinBlock;
	}
	/**
	 * Returns card number
	 */
	public String getCardNumber() {
		return CardNumber;
	}
	
	/**
	 * Sets card number
	 */
	public void setCardNumber(String cardNumber) {
		CardNumber = cardNumber;
	}

}
