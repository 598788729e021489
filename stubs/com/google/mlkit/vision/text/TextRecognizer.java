/*
 * Stand-in for Google ML Kit text recognition (com.google.mlkit:text-recognition and
 * play-services-tasks are not served; the recognizer needs Play services natives). Only the
 * members the app calls. The recognizer hands the image to Debian's Tesseract (tesseract-ocr),
 * so text is really read: blocks, lines and words with their boxes.
 */
package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;

public interface TextRecognizer extends Closeable {
    Task<Text> process(InputImage image);

    /** Each call runs its own Tesseract process, so there is nothing held to release. */
    @Override
    default void close() {
    }
}
