/*
 * Stand-in for Google ML Kit text recognition (com.google.mlkit:text-recognition and
 * play-services-tasks are not served; the recognizer needs Play services natives). Only the
 * members the app calls. The recognizer hands the image to Debian's Tesseract (tesseract-ocr),
 * so text is really read: blocks, lines and words with their boxes.
 */
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

public class InputImage {
    private final Bitmap bitmap;
    private final int rotationDegrees;

    private InputImage(Bitmap bitmap, int rotationDegrees) {
        this.bitmap = bitmap;
        this.rotationDegrees = rotationDegrees;
    }

    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        return new InputImage(bitmap, rotationDegrees);
    }

    public Bitmap getBitmapInternal() {
        return bitmap;
    }
}
