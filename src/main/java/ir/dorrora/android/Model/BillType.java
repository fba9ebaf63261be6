/*
 * Bill categories, each carrying a Persian label in its Description annotation and a fixed integer
 * from getValue, running from 1 for Water up to 10 for Error.
 */
package ir.dorrora.android.Model;

import ir.dorrora.android.Model.Interface.Description;

public enum BillType {
	@Description(name = "قبض آب")
	Water(1),

	@Description(name = "قبض برق")
	Electricity(2),

	@Description(name = "قبض گاز")
	Gas(3),

	@Description(name = "قبض تلفن")
	LandLine(4),
	
	@Description(name = "قبض تلفن همراه")
	Mobile(5),

	@Description(name = "قبض عوارض شهرداری")
	City(6),

	@Description(name = "قبض عوارض شهرداری جدید")
	CityNew(7),


	@Description(name = "نامشخص")
	Ud(8),

	@Description(name = "جریمه")
	Fine(9),

	@Description(name = "خطا")
	Error(10);
	
	private final int value;
	
	
	BillType(int value)
	{
		this.value=value;
	}
	/**
	 * Unlike ordinal, which starts at 0, this value does not shift if constants are reordered.
	 */
	public int getValue() { return value; }

}
