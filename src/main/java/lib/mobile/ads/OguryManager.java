/*
 * Holds one ad key in a static field, shared process-wide.
 */
package lib.mobile.ads;

public class OguryManager {

    public static String key;

    public static void setKey(String oguryKey) {
        key = oguryKey;
    }
}
