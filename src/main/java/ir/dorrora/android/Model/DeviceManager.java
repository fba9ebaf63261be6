package ir.dorrora.android.Model;

/**
 * Sets and returns provided device by manufacturer 
 */
public class DeviceManager
{
	/**
	 * Until set, Id and RspCodeId are 0, isOutOfService is false and ErrorMessage is null.
	 */
	private int Id;
	private boolean isOutOfService;
	private String ErrorMessage;
	private int RspCodeId;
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
	public void setId(int id)
	{
		Id = id;
	}
	
	/**
	 * returns support out of service
	 */
	public boolean getIsOutOfService()
	{
		return isOutOfService;
	}
	
	/**
	 *  Sets support out of service
	 */
	public void setIsOutOfService(boolean isOutOfService)
	{
		this.isOutOfService = isOutOfService;
	}
	
	/**
	 *  returns error message
	 */
	public String getErrorMessage()
	{
		return ErrorMessage;
	}
	
	/**
	 * Sets error message if exist
	 */
	public void setErrorMessage(String errorMessage)
	{
		// Null is stored as it is and is not replaced with an empty string.
		this.ErrorMessage = errorMessage;
	}
	
	/**
	 * returns response code
	 */
	public int getRspCodeId()
	{
		return RspCodeId;
	}
	
	/**
	 * Sets response code
	 */
	public void setRspCodeId(int rspCodeId)
	{
		RspCodeId = rspCodeId;
	}
}
