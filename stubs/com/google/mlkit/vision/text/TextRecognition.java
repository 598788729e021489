/*
 * Stand-in for Google ML Kit text recognition (com.google.mlkit:text-recognition and
 * play-services-tasks are not served; the recognizer needs Play services natives). Only the
 * members the app calls. The recognizer hands the image to Debian's Tesseract (tesseract-ocr),
 * so text is really read: blocks, lines and words with their boxes.
 */
package com.google.mlkit.vision.text;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class TextRecognition {
    public static TextRecognizer getClient(TextRecognizerOptionsInterface options) {
        return image -> {
            Text text;
            RuntimeException failure = null;
            try {
                text = recognize(image.getBitmapInternal());
            } catch (IOException | InterruptedException e) {
                text = null;
                failure = new RuntimeException("text recognition failed: " + e.getMessage(), e);
            }
            final Text result = text;
            final RuntimeException error = failure;
            return new Task<Text>() {
                @Override
                public Text getResult() {
                    if (error != null) throw error;
                    return result;
                }
            };
        };
    }

    /**
     * Writes the bitmap as a binary PPM, runs "tesseract FILE stdout tsv" and builds the result
     * from its rows: level 2 a block, 4 a line, 5 a word (left, top, width, height, text).
     */
    private static Text recognize(Bitmap bitmap) throws IOException, InterruptedException {
        File file = File.createTempFile("ocr", ".ppm");
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
                out.write(("P6\n" + width + " " + height + "\n255\n").getBytes(StandardCharsets.US_ASCII));
                for (int c : pixels) {
                    // Transparent pixels are laid on white, as a screen shows them.
                    int a = c >>> 24;
                    out.write(((c >> 16 & 0xFF) * a + 255 * (255 - a)) / 255);
                    out.write(((c >> 8 & 0xFF) * a + 255 * (255 - a)) / 255);
                    out.write(((c & 0xFF) * a + 255 * (255 - a)) / 255);
                }
            }
            ProcessBuilder builder = new ProcessBuilder("tesseract", file.getPath(), "stdout", "-l", "eng", "tsv")
                    .redirectError(ProcessBuilder.Redirect.DISCARD);
            // One thread: Tesseract's OpenMP threads spin for seconds on a busy machine.
            builder.environment().put("OMP_THREAD_LIMIT", "1");
            Process process = builder.start();
            String tsv = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (process.waitFor() != 0) throw new IOException("tesseract exited with " + process.exitValue());
            return parse(tsv);
        } finally {
            file.delete();
        }
    }

    private static Text parse(String tsv) {
        List<Text.TextBlock> blocks = new ArrayList<>();
        Rect blockBox = null;
        List<Text.Line> lines = new ArrayList<>();
        Rect lineBox = null;
        List<Text.Element> words = new ArrayList<>();
        for (String row : (tsv + "\n2\n").split("\n")) {
            String[] f = row.split("\t", -1);
            if (!f[0].matches("[245]")) continue;
            int level = Integer.parseInt(f[0]);
            if (level <= 4) {
                // A new line or block closes the words and lines gathered so far.
                if (!words.isEmpty()) lines.add(new Text.Line(join(words, " "), lineBox, words));
                words = new ArrayList<>();
                if (level == 2) {
                    if (!lines.isEmpty()) blocks.add(new Text.TextBlock(joinLines(lines), blockBox, lines));
                    lines = new ArrayList<>();
                }
            }
            if (f.length < 12) continue;
            int left = Integer.parseInt(f[6]);
            int top = Integer.parseInt(f[7]);
            Rect box = new Rect(left, top, left + Integer.parseInt(f[8]), top + Integer.parseInt(f[9]));
            if (level == 2) blockBox = box;
            else if (level == 4) lineBox = box;
            else if (!f[11].trim().isEmpty()) words.add(new Text.Element(f[11].trim(), box));
        }
        List<String> texts = new ArrayList<>();
        for (Text.TextBlock block : blocks) texts.add(block.getText());
        return new Text(String.join("\n", texts), blocks);
    }

    private static String join(List<Text.Element> words, String separator) {
        List<String> texts = new ArrayList<>();
        for (Text.Element word : words) texts.add(word.getText());
        return String.join(separator, texts);
    }

    private static String joinLines(List<Text.Line> lines) {
        List<String> texts = new ArrayList<>();
        for (Text.Line line : lines) texts.add(line.getText());
        return String.join("\n", texts);
    }
}
