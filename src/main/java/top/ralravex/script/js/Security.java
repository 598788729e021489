/*
 * Offers string helpers: lowercase hex SHA-1 and MD5 digests of UTF-8 text, and Base64 encoding
 * and decoding with Android's default flags.
 */
package top.ralravex.script.js;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Security {
    protected Context context;
    public Security(Context context) {
        this.context = context;
    }
    public  String Sha1(final String input) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
        byte[] digest = messageDigest.digest(input.getBytes(StandardCharsets.UTF_8));
        StringBuilder hexString = new StringBuilder();
        for (byte aDigest : digest) {
            // Masking with 0xff undoes sign extension, so byte -1 becomes "ff", not "ffffffff".
            String hex = Integer.toHexString(0xff & aDigest);
            // Pads one-digit bytes, e.g. 0x0a gives "a", appended as "0a", keeping the SHA-1
            // string at 40 characters.
            if (hex.length() == 1) hexString.append('0');
            hexString.append(hex);
        }
        return hexString.toString();
    }
    public String base64_decode(String input) {
        // Malformed Base64 makes Android's decoder throw IllegalArgumentException; decoded bytes
        // are read with the platform default charset.
        byte[] base64 = Base64.decode(input, Base64.DEFAULT);
        return new String(base64);
    }
    public String base64_encode(String input) {
        // DEFAULT flags wrap long output and append a trailing newline.
        byte[] base64 = Base64.encode(input.getBytes(), Base64.DEFAULT);
        return new String(base64);
    }

    public String md5(String input) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        byte[] digest = messageDigest.digest(input.getBytes(StandardCharsets.UTF_8));
        StringBuilder hexString = new StringBuilder();
        for (byte aDigest : digest) {
            String hex = Integer.toHexString(0xff & aDigest);
            // The same padding keeps the MD5 string at 32 characters.
            if (hex.length() == 1) hexString.append('0');
            hexString.append(hex);
        }
        return hexString.toString();
    }
}
