/*
 * Shared static value read by UpdateDialog.install when it builds the APK's content URI.
 */
package common;

public final class Constants {
    /** FileProvider authority for the downloaded APK, set by AppHelper.checkAndShowUpdate. */
    public static String authority;
}
