/*
 * Derives MD5 digests and short tokens from strings. GetMD5Hash gives 32 uppercase hex digits, and
 * Tokenize folds such a hex string into 8 digits from 0 to 8. EncodeToken chains both and turns
 * each digit into a capital letter. isPhoneRooted separately reports whether the build tags or a
 * fixed system file suggest a rooted device. All methods are static and share no state.
 */
package in.gartatix.cryptography;

import android.os.Build;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CHasher {

    private static final int HASHLENGTH = 16;  // For MD5
    /**
     * Returned when MD5 or UTF-8 is unavailable; it has the same 32-character length as a real
     * digest.
     */
    public static final String NULLHASH = "00000000000000000000000000000000";  // For MD5

    /* Use standard Java MessageDigest to generate MD5 Hash of a given string */
    public static String GetMD5Hash(String strIn)
    {
        MessageDigest m;
        String strHash = NULLHASH;
        try {
            m = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e1) {
            return strHash;
        }
        byte[] x;
        try {
            x = m.digest(strIn.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            return strHash;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < HASHLENGTH; ++i)
            sb.append(String.format("%02X", x[i]));
        strHash = sb.toString();
        return strHash;
    }

    // Tokenizer

    /* Generate an ASCII string of 0-8 from a HEX (of MD5) string. */
    public static String Tokenize(String strIn)
    {
        int[] x = new int[8];
        int iLen = Math.min(strIn.length(), 2 * HASHLENGTH);
        for (int i = 0, j = -1; i < iLen; ++i)
        {
            // j advances every fourth character, so characters 0–3 sum into slot 0 and 28–31 into
            // slot 7; shorter input leaves the trailing slots at zero, and an empty string yields
            // "00000000".
            if (i % 4 == 0) j++;
            int n;
            try{
                n = Integer.valueOf(String.valueOf(strIn.charAt(i)), 16);
            }
            catch(Exception  ex){
                n = Integer.valueOf(String.valueOf(strIn.charAt(i))) % 9;
            }
            x[j] += n;
        }
        StringBuilder sb = new StringBuilder();
        for (int j = 0; j < x.length; ++j)
            sb.append(x[j] % 9);
        return sb.toString();
    }

    public static String EncodeToken(String strToken)
    {
        String s = CHasher.Tokenize(CHasher.GetMD5Hash(strToken));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); ++i)
        {
            // Token digits 0–8 map to 'A' through 'I', so digit 7 becomes 'H'.
            sb.append((char) (Integer.valueOf(String.valueOf(s.charAt(i)), 16) % 26 + 65));
        }
        return sb.toString();
    }

    /* checks if the phone is rooted or not */

    public static boolean isPhoneRooted() {

        // get from build info

        String buildTags = Build.TAGS;

        if (buildTags != null && buildTags.contains("test-keys")) {

            return true;

        }
        // check if /system/app/Superuser.apk is present

        try {
            File file = new File("/system/app/Superuser.apk");
            // Any Throwable from the file check falls through to the final false.
            return file.exists();

        } catch (Throwable e1) {
            // ignore

        }
        return false;
    }

}
