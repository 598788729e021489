/*
 * Stand-in for org.opencv.android.OpenCVLoader of the OpenCV Android SDK, which is not in Debian's
 * OpenCV jar. Only the member the app calls: initLocal() loads Debian's OpenCV JNI library
 * (Core.NATIVE_LIBRARY_NAME, e.g. opencv_java460) and reports whether it loaded.
 */
package org.opencv.android;

import org.opencv.core.Core;

public class OpenCVLoader {
    private static boolean loaded;

    public static synchronized boolean initLocal() {
        if (loaded) {
            return true;
        }
        try {
            System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
            loaded = true;
        } catch (UnsatisfiedLinkError e) {
            // Already loaded by another class loader counts as loaded.
            loaded = e.getMessage() != null && e.getMessage().contains("already loaded");
        }
        return loaded;
    }
}
