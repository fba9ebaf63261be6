package ir.dorrora.android.Framework.Helper;

public class TagName {
    // Status
    public static final String TAG_STATUS = "status" ;

    // products
    public static final String TAG_PRODUCTS = "products" ;

    // fields
    public static final String TAG_DATA = "data" ;
    public static final String KEY_ID = "id" ;
    public static final String KEY_NAME = "name" ;
    public static final String KEY_IMAGE_URL = "image_url" ;
}
