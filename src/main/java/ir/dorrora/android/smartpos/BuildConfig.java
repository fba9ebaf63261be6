package ir.dorrora.android.smartpos;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "ir.dorrora.android.smartpos";
  public static final String BUILD_TYPE = "release";
  public static final String APP_NAME = "APP_NAME";
  public static final int VERSION_CODE = 34;
  public static final String VERSION_NAME = "10.019.00";
  // Fields from build type: release
  public static final boolean HasKeyword = false;
  public static final boolean IsTest = false;
  public static final boolean IsJustSaleEanble = false;
  public static final boolean isDisableAutoSettelAndReveresForThirdParty = true;
  public static final boolean storeAndForwardSettelment = true;
  public static final int FOO = 42;
  public static final boolean hasHint = false;
}
