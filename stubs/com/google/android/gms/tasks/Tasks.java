/*
 * Stand-in for Google ML Kit text recognition (com.google.mlkit:text-recognition and
 * play-services-tasks are not served; the recognizer needs Play services natives). Only the
 * members the app calls. The recognizer hands the image to Debian's Tesseract (tesseract-ocr),
 * so text is really read: blocks, lines and words with their boxes.
 */
package com.google.android.gms.tasks;

import java.util.concurrent.ExecutionException;

public final class Tasks {
    public static <TResult> TResult await(Task<TResult> task) throws ExecutionException, InterruptedException {
        // A failed task ends the wait with its failure, as the real await does.
        try {
            return task.getResult();
        } catch (RuntimeException e) {
            throw new ExecutionException(e.getCause() != null ? e.getCause() : e);
        }
    }
}
