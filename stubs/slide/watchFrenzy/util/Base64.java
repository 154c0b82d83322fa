/*
 * Stand-in for the Base64 helper that was copied into the app: hands the work on to the JDK.
 */
package slide.watchFrenzy.util;

public class Base64 {
    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
