/*
 * Two inquiry kinds whose getValue numbers are 0 and 1.
 */
package ir.dorrora.android.Model;

/**
 * Determines Inquiry types
 *
 */
public enum InquiryType {
	NormalBuy(0),
	ShenaseDar(1);

	private final int value;
	
	
	InquiryType(int value)
	{
		this.value=value;
	}
	public int getValue() { return value; }
}
