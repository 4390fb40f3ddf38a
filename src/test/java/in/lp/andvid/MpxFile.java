/*
 * Builds encrypted video files for the tests in the layout the app reads, so the decrypted stream
 * can be checked against the plain bytes.
 */
package in.lp.andvid;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

/** Writes an .mpx file: the 1024-byte header, then the video, its first 100 KiB XORed with the MD5 hex of the package code. */
final class MpxFile {
    static File write(File f, String packageCode, String clientId, String videoName, byte[] video) throws Exception {
        // Header fields are ASCII at fixed offsets: 0, 50, 100, 600, 700 and 750. Bytes that no
        // field writes stay zero.
        byte[] b = new byte[1024 + video.length];
        put(b, 0, "gartatix");
        put(b, 50, packageCode);
        put(b, 100, videoName.replace(' ', '_'));
        put(b, 600, "0123456789ABCDEF0123456789ABCDEF");
        put(b, 700, clientId);
        put(b, 750, videoName);
        // The key is the MD5 of the package code as 32 upper-case hex characters, and video byte i
        // is XORed with key[i % 32].
        byte[] key = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest(packageCode.getBytes(StandardCharsets.UTF_8)))).getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < video.length; i++)
            b[1024 + i] = (byte) (i < 100 * 1024 ? video[i] ^ key[i % 32] : video[i]);
        // Parent folders are created, so a path such as "Lessons/one.mpx" needs no setup.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), b);
        return f;
    }

    private static void put(byte[] b, int at, String s) {
        byte[] bytes = s.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(bytes, 0, b, at, bytes.length);
    }
}
