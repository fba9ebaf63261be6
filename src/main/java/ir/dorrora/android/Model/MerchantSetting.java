package ir.dorrora.android.Model;

/**
 * Merchant setting that manufacturer set according to provides devices
 */
public class MerchantSetting
{
	/**
	 * Id and MerchantSettingTypeId start at 0, and IsActice stays false until setIsActice(true) is
	 * called.
	 */
	private int Id;
	private int MerchantSettingTypeId;
	private boolean IsActice;
	/**
	 * Returns Id
	 */
	public int getId()
	{
		return Id;
	}
	/**
	 * Sets Id
	 */
	public void setId(int Id)
	{
		this.Id = Id;
	}
	public int getMerchantSettingTypeId()
	{
		return MerchantSettingTypeId;
	}
	public void setMerchantSettingTypeId(int merchantSettingTypeId)
	{
		MerchantSettingTypeId = merchantSettingTypeId;
	}
	public boolean getIsActice()
	{
		return IsActice;
	}
	public void setIsActice(boolean isActice)
	{
		IsActice = isActice;
	}
	
}
