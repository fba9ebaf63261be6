/*
 * Lazily created singleton whose card-number and track-2 formatting methods each return the fixed
 * text "---" for any input, null included.
 */
package ir.dorrora.android.Framework.Helper;

public class CardNumberHelper {


    private static CardNumberHelper _instance;
    public static CardNumberHelper getInstance()
    {
        if(_instance==null)
        {
            _instance=new CardNumberHelper();
        }
        return _instance;
    }

    private CardNumberHelper(){

    }

    public String CradStoreFormat(String cardNumber)
    {
        return "---";
    }

    public String Track2StoreFormat(String Track2)
    {
        return "---";
    }


}
