package ir.dorrora.android.Model;

/**
 * Determine application type
 */

public enum ApplicationType {
	/**
	 * Declaration order fixes ordinal(): Main is 0 and ThirdParty is 1.
	 */
	Main,
	ThirdParty
}
