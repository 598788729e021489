/*
 * Reads files bundled in the app's assets, either whole as a UTF-8 string or as an open stream,
 * logging I/O failures at debug level instead of throwing them.
 */
package app.coroutine;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

public abstract class AssetReader {

    public static String readAssetText(Context context, String assetPath) {
        String res = null;
        InputStream is = null;
        try {
            is = context.getAssets().open(assetPath);
            int size = 0;
            // The buffer is sized from available(), and one read call fills it before decoding.
            size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            res = new String(buffer, StandardCharsets.UTF_8);

        } catch (IOException e) {
            Log.d("debug", String.valueOf(e.getMessage()));
        }
        // An IOException leaves res null, so the caller gets an empty string rather than null.
        if (res == null) {
            res = "";
        }
        return res;
    }

    /**
     * Returns null if the asset cannot be opened; a returned stream is left open for the caller to
     * close.
     */
    public static InputStream openAsset(Context context, String assetPath) {
        InputStream is = null;
        try {
            is = context.getAssets().open(assetPath);
        } catch (IOException e) {
            Log.d("debug", Objects.requireNonNull(e.getMessage()));
        }
        return is;
    }
}
