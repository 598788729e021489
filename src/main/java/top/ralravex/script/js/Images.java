/*
 * Image helpers for scripts: screen capture to a cache file, cropping, scaling, pixel colour
 * reading, ML Kit text recognition, OpenCV template matching and colour-range search. Methods that
 * decode a path into a Bitmap throw IOException when decoding fails. The one exception is
 * findColor, which returns an empty list. New image files are written into
 * ScriptUtils.getCacheDir(). Colours travel as "rgba(r, g, b, a)" strings: getColor produces them
 * and findColor parses them back through getMatcher. Template matching works on Mats loaded by
 * getMat.
 */
package top.ralravex.script.js;

import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;


import top.ralravex.script.func.ScriptUtils;
import top.ralravex.script.service.MediaProjectionService;

public class Images {
    private Context context;

    public Images(Context context) {
        this.context = context;
    }

    /**
     * Takes the current frame from the running MediaProjectionService and writes its bytes as they
     * are to a cache file. The file name is the millisecond timestamp plus ".png", and the method
     * returns that path.
     */
    public String capture() throws IOException {
        // No capture service running (capture not granted) fails the same way as no frame.
        byte[] bytes = MediaProjectionService.mediaProjectionService == null ? null : MediaProjectionService.mediaProjectionService.getScreenImage(false);
        if (bytes == null) throw new IOException("截图失败，请确认开始了图色查找权限");
        String path = ScriptUtils.getCacheDir() + File.separator + System.currentTimeMillis() + ".png";
        saveImageBytes(bytes, path);
        return path;
    }

    /**
     * Cuts the rectangle out of the image and writes it to the cache as "cropped_" plus the source
     * name. Cropping the same file again writes to the same path.
     */
    public String crop (String imagePath, int x, int y, int width, int height) throws IOException {
        Bitmap originalBitmap = BitmapFactory.decodeFile(imagePath);
        if (originalBitmap == null) throw new IOException("无法加载图片文件: " + imagePath);
        // The right and bottom edges may touch the image border. For example, on a 100x100 image
        // x=60 with width=40 passes, while width=41 is rejected. A zero or negative width or
        // height passes this check, but Bitmap.createBitmap then throws IllegalArgumentException.
        if (x < 0 || y < 0 || x + width > originalBitmap.getWidth() || y + height > originalBitmap.getHeight()) throw new IOException("裁剪区域超出图片范围！");
        Bitmap croppedBitmap = Bitmap.createBitmap(originalBitmap, x, y, width, height);
        File src = new File(imagePath);
        String croppedFileName = "cropped_" + src.getName();
        File croppedFile = new File(ScriptUtils.getCacheDir(), croppedFileName);
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        // Only a case-insensitive "png" suffix keeps PNG. No extension, a trailing dot or any
        // other suffix gives JPEG at quality 100, even though the output keeps the source name.
        // For example, "a.PNG" stays PNG while "a.webp" is written as JPEG.
        if (src.getName().lastIndexOf('.') != -1 && src.getName().lastIndexOf('.') < src.getName().length() - 1) if ("png".equals(src.getName().substring(src.getName().lastIndexOf('.') + 1).toLowerCase())) format = Bitmap.CompressFormat.PNG;
        try (FileOutputStream fos = new FileOutputStream(croppedFile)) {
            croppedBitmap.compress(format, 100, fos);
            fos.flush();
        }
        // Recycling happens only after compress has finished writing to the stream.
        originalBitmap.recycle();
        croppedBitmap.recycle();
        return croppedFile.getAbsolutePath();
    }

    /**
     * Reads one pixel and formats it in the same rgba form that getMatcher accepts. Coordinates
     * must satisfy 0 <= x < width and 0 <= y < height.
     */
    public String getColor(String path, int x, int y) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) throw new IOException("图片无法读取");
        if (x < 0 || x >= bitmap.getWidth() || y < 0 || y >= bitmap.getHeight()) throw new IOException("无效的坐标");
        int px = bitmap.getPixel(x, y);
        int r = Color.red(px);
        int g = Color.green(px);
        int b = Color.blue(px);
        int a = Color.alpha(px);
        // Alpha is written as a fraction with two decimals: opaque red gives "rgba(255, 0, 0,
        // 1.00)" and alpha 128 gives 0.50. Locale.CHINA keeps the decimal separator a dot, which
        // getMatcher's pattern requires.
        return String.format(Locale.CHINA, "rgba(%d, %d, %d, %.2f)",
                r, g, b, a / 255.0);
    }

    /** Reads the image's text with a recognizer that is closed again after the one call. */
    private static Text recognize(InputImage image) throws InterruptedException, ExecutionException {
        // Tasks.await blocks until ML Kit finishes and refuses to run on the main thread. Every
        // OCR method here must therefore be called from a worker thread.
        try (TextRecognizer recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)) {
            return Tasks.await(recognizer.process(image));
        }
    }

    /**
     * Returns the bounding box of every recognised element whose text contains the query, in
     * recognition order. Matching is a case-sensitive substring test within a single element, so a
     * query that spans two elements never matches. An empty query matches every element.
     */
    public List<Rect> findTextPosition(String path, String text) throws IOException, InterruptedException, ExecutionException {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) throw new IOException("无法加载图片文件: " + path);
        InputImage image = InputImage.fromBitmap(bitmap, 0);
        Text result = recognize(image);
        List<Rect> positions = new ArrayList<>();
        for (Text.TextBlock block : result.getTextBlocks()) for (Text.Line line : block.getLines()) for (Text.Element element : line.getElements()) if (element.getText().contains(text)) {
            Rect box = element.getBoundingBox();
            // Elements with no bounding box are dropped, so the list can be shorter than the
            // number of textual hits.
            if (box != null) positions.add(box);
        }
        return positions;
    }

    /**
     * Returns one map per recognised line: the line's text under "text" and a Rect under "rect".
     */
    public List<HashMap<String, Object>> getTextAndRegion(String path) throws IOException, InterruptedException, ExecutionException {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) throw new IOException("无法加载图片文件: " + path);
        // 直接从Bitmap创建OcrImage
        InputImage image = InputImage.fromBitmap(bitmap, 0);
        Text result = recognize(image);

        List<HashMap<String, Object>> list = new ArrayList<>();
        for (Text.TextBlock block : result.getTextBlocks()) for (Text.Line line : block.getLines()) {
            HashMap<String, Object> itemMap = new HashMap<>();
            itemMap.put("text", line.getText());
            // This stores the enclosing block's box, not the line's own box. Every line of one
            // block therefore carries the same rectangle, and it may be null.
            itemMap.put("rect", block.getBoundingBox());
            list.add(itemMap);
        }
        return list;
    }

    /**
     * Returns the texts of the elements found in a rectangle. The rectangle is first clamped to
     * the image. Small areas are handled by recognising the whole image and filtering. Larger ones
     * are cropped, upscaled to at least 120 px per side when needed, and recognised on their own.
     */
    public List<String> findTextInRegion(String path, int x, int y, int width, int height) throws IOException, InterruptedException, ExecutionException {
        Bitmap originalBitmap = BitmapFactory.decodeFile(path);
        if (originalBitmap == null) throw new IOException("无法加载图片文件: " + path);
        int imageWidth = originalBitmap.getWidth();
        int imageHeight = originalBitmap.getHeight();
        // Clamping example on a 200x100 image with x=190, y=90, width=50, height=50: startX=190,
        // startY=90, endX=200, endY=100, which gives a 10x10 area. The start is kept inside the
        // image.
        int startX = Math.max(0, Math.min(x, imageWidth - 1));
        int startY = Math.max(0, Math.min(y, imageHeight - 1));
        // The end is kept at least one pixel past the start, so a region lying wholly outside the
        // image still yields a 1x1 area. For example, x=500 on a 200-wide image gives startX=199
        // and endX=200.
        int endX = Math.max(startX + 1, Math.min(x + width, imageWidth));
        int endY = Math.max(startY + 1, Math.min(y + height, imageHeight));
        int validWidth = endX - startX;
        int validHeight = endY - startY;
        // 区域过小时识别整张图片，再按区域筛选文字
        if (validWidth < 32 || validHeight < 32) {
            InputImage fullImage = InputImage.fromBitmap(originalBitmap, 0);
            Text result = recognize(fullImage);

            // This branch filters with the caller's unclamped rectangle, not the clamped one. An
            // element counts if its box centre lies inside the rectangle or its box overlaps it at
            // all.
            Rect regionRect = new Rect(x, y, x + width, y + height);
            List<String> matchedTexts = new ArrayList<>();
            for (Text.TextBlock block : result.getTextBlocks()) for (Text.Line line : block.getLines()) for (Text.Element element : line.getElements()) {
                Rect rect = element.getBoundingBox();
                if (rect == null) continue;
                int centerX = (rect.left + rect.right) / 2;
                int centerY = (rect.top + rect.bottom) / 2;
                if (regionRect.contains(centerX, centerY) || Rect.intersects(regionRect, rect)) {
                    String s = element.getText();
                    if (s != null && !s.isEmpty()) matchedTexts.add(s);
                }
            }
            return matchedTexts;
        }

        // 确保最小尺寸要求（至少120x120像素）
        final int MIN_SIZE = 120;
        // Both sides are at least 32 here, which keeps the divisions below away from zero and caps
        // the scale factor at ceil(120/32) = 4.
        Bitmap regionBitmap = Bitmap.createBitmap(originalBitmap, startX, startY, validWidth, validHeight);
        Bitmap processedBitmap = regionBitmap;

        try {
            // 如果区域太小，按整数倍放大
            if (validWidth < MIN_SIZE || validHeight < MIN_SIZE) {
                // Ceiling division per axis, taking the larger factor so both sides reach 120
                // without changing the aspect ratio. For example, a 40x90 region gives max(3, 2) =
                // 3, which yields 120x270. Only the texts are returned, not boxes, so scaling
                // never distorts any coordinate.
                int scale = Math.max(
                            (validWidth + MIN_SIZE - 1) / validWidth,
                            (validHeight + MIN_SIZE - 1) / validHeight
                    );
                int scaledWidth = validWidth * scale;
                int scaledHeight = validHeight * scale;
                processedBitmap = Bitmap.createScaledBitmap(regionBitmap, scaledWidth, scaledHeight, true);
            }
            InputImage image = InputImage.fromBitmap(processedBitmap, 0);
            Text result = recognize(image);
            List<String> texts = new ArrayList<>();
            for (Text.TextBlock block : result.getTextBlocks()) for (Text.Line line : block.getLines()) for (Text.Element element : line.getElements()) {
                String text = element.getText();
                if (text != null && !text.isEmpty()) texts.add(text);
            }
            return texts;
        } finally {
            // Bitmap.createBitmap may return the source itself when the crop covers the whole
            // image. This identity check keeps that case from recycling the original.
            if (regionBitmap != null && regionBitmap != originalBitmap) {
                regionBitmap.recycle();
            }
            // processedBitmap is the same object as regionBitmap when no upscaling happened. It is
            // recycled separately only when it is a distinct scaled copy.
            if (processedBitmap != null && processedBitmap != regionBitmap) {
                processedBitmap.recycle();
            }

        }
    }

    /**
     * Writes the bytes unchanged, creating or truncating the file. Any IOException is rethrown
     * wrapped as the cause of a new IOException.
     */
    public void saveImageBytes(byte[] imageBytes, String outputPath) throws IOException {
        try (FileOutputStream fos = new FileOutputStream(outputPath)) {
            fos.write(imageBytes);
            fos.flush();
        } catch (IOException e) {
            throw new IOException(e);
        }
    }

    /**
     * Multiplies both dimensions by the integer factor with filtering and writes "scaled_" plus
     * the source name to the cache, using crop's extension rule. For example, 300x200 at factor 2
     * becomes 600x400. A factor of 0 or less makes Bitmap creation throw.
     */
    public String scale(String imagePath, int scale) throws IOException {
        Bitmap originalBitmap = BitmapFactory.decodeFile(imagePath);
        if (originalBitmap == null) throw new IOException("无法加载图片文件: " + imagePath);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap,
                originalBitmap.getWidth() * scale, originalBitmap.getHeight() * scale, true);
        File originalFile = new File(imagePath);
        String scaledFileName = "scaled_" + originalFile.getName();
        File scaledFile = new File(ScriptUtils.getCacheDir(), scaledFileName);
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        if (originalFile.getName().lastIndexOf('.') != -1 && originalFile.getName().lastIndexOf('.') < originalFile.getName().length() - 1) if ("png".equals(originalFile.getName().substring(originalFile.getName().lastIndexOf('.') + 1).toLowerCase())) format = Bitmap.CompressFormat.PNG;
        try (FileOutputStream fos = new FileOutputStream(scaledFile)) {
            scaledBitmap.compress(format, 100, fos);
            fos.flush();
        }
        originalBitmap.recycle();
        scaledBitmap.recycle();

        return scaledFile.getAbsolutePath();
    }

    /**
     * Imgcodecs.imread loads colour images in BGR order, which the COLOR_BGR2GRAY conversions
     * below expect. It returns an empty Mat instead of throwing when the file cannot be read, and
     * cvtColor then fails on that empty input.
     */
    public Mat getMat(String path) {
        return Imgcodecs.imread(path);
    }

    /**
     * Slides the template over the image in greyscale and returns the top-left corner of every
     * local score peak above the threshold. The caller keeps ownership of origin and template.
     */
    public List<Point> find(Mat origin, Mat template, double threshold) {
        // 创建结果矩阵
        Mat result = new Mat();
        // 创建灰度矩阵
        Mat sourceGray = new Mat();
        Mat templateGray = new Mat();
        // 图片转灰度
        Imgproc.cvtColor(origin, sourceGray, Imgproc.COLOR_BGR2GRAY);
        Imgproc.cvtColor(template, templateGray, Imgproc.COLOR_BGR2GRAY);
        // 匹配
        Imgproc.matchTemplate(sourceGray, templateGray, result, Imgproc.TM_CCOEFF_NORMED);
        List<Point> points=new ArrayList<Point>();
        // 得到最匹配的结果
        Core.MinMaxLocResult mlr = Core.minMaxLoc(result);
        // If even the best score is below the threshold, no cell can qualify, so the scan is
        // skipped. A best score exactly equal to the threshold still reaches the scan, where the
        // test is strictly greater.
        if(mlr.maxVal < threshold) {
            result.release();
            sourceGray.release();
            templateGray.release();
            return new ArrayList<>();
        }
        // 输出最匹配的相似度
        Log.d("debug",result.rows()+":::"+templateGray.rows()+":::"+mlr.maxVal);
        // result already has one cell per template position, so every cell is scanned.
        for (int i = 0; i < result.rows(); i++) {
            for (int j = 0; j < result.cols(); j++) {
                double score = result.get(i, j)[0];
                if (score > threshold) {
                    // A cell is kept only if it is strictly higher than each existing direct
                    // neighbour, which thins the cluster of high scores around one match to its
                    // peak. A flat run of equal scores yields no point at all.
                    if((j==0||result.get(i, j - 1)[0]<score)
                        && (i==0||result.get(i - 1, j)[0]<score)
                            && (j==result.cols() - 1||result.get(i, j + 1)[0]<score)
                            && (i==result.rows() - 1||result.get(i + 1, j)[0]<score)
                    ){
                        // Point takes x then y, so column j becomes x and row i becomes y. The
                        // point is the template's top-left corner in the source image, not its
                        // centre.
                        points.add(new Point(j,i));
                    }

                }
            }
        }
        result.release();
        sourceGray.release();
        templateGray.release();
        return points;
    }
    /**
     * Uses the same greyscale scoring as find but returns only the single best top-left corner, or
     * null when its score is below the threshold.
     */
    public Point findOne(Mat origin, Mat template, double threshold) {
        // 创建结果矩阵
        Mat result = new Mat();

        // 创建灰度矩阵
        Mat sourceGray = new Mat();
        Mat templateGray = new Mat();
        Imgproc.cvtColor(origin, sourceGray, Imgproc.COLOR_BGR2GRAY);
        Imgproc.cvtColor(template, templateGray, Imgproc.COLOR_BGR2GRAY);
        //匹配
        Imgproc.matchTemplate(sourceGray, templateGray, result, Imgproc.TM_CCOEFF_NORMED);
        // 得到最匹配的结果
        Core.MinMaxLocResult mlr = Core.minMaxLoc(result);
        // The Mats can be released before mlr is read, because minMaxLoc has already copied the
        // best value and location into Java fields.
        result.release();
        sourceGray.release();
        templateGray.release();
        Point maxLoc = mlr.maxLoc;
        double score=mlr.maxVal;
        // Unlike find, a score exactly equal to the threshold is accepted here.
        if(score < threshold) return null;
        // 输出最匹配的位置坐标
        Log.d("TemplateMatching", "Match location: (" + maxLoc.x + ", " + maxLoc.y + ")");
        Log.d("TemplateMatching", "Match value: " + score);
        return maxLoc;
    }

    /**
     * Uses the same colour as both bounds, so only pixels with exactly those r, g, b values and
     * that rounded alpha match.
     */
    public ArrayList<Point> findColor (String imgPath, String color) throws Exception {
        return this.findColor(imgPath, color, color);
    }

    /**
     * Scans every pixel row by row and returns the (x, y) of each pixel whose four channels all
     * lie inclusively between the two colours. The bounds are per channel, so color1 must hold the
     * lower values; a channel where color1 exceeds color2 matches nothing.
     */
    public ArrayList<Point> findColor(String imgPath, String color1, String color2) throws Exception {
        ArrayList<Point> points = new ArrayList<>();
        Matcher c1Matcher = getMatcher(color1);
        Matcher c2Matcher = getMatcher(color2);
        // Channel values are not limited to 255 by the parser. A larger maximum simply widens the
        // range, and a digit string too long for an int throws NumberFormatException.
        int minr = Integer.parseInt(c1Matcher.group(1));
        int ming = Integer.parseInt(c1Matcher.group(2));
        int minb = Integer.parseInt(c1Matcher.group(3));
        // Alpha is scaled from a fraction and rounded. For example, 0.50 becomes round(127.5) =
        // 128, so a colour string taken from getColor matches its own pixel again.
        int minAlpha = (int) Math.round(Double.parseDouble(c1Matcher.group(4)) * 255);

        int maxr = Integer.parseInt(c2Matcher.group(1));
        int maxg = Integer.parseInt(c2Matcher.group(2));
        int maxb = Integer.parseInt(c2Matcher.group(3));
        int maxAlpha = (int) Math.round(Double.parseDouble(c2Matcher.group(4)) * 255);

        Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
        // An unreadable image returns an empty list, but only after both colour strings have
        // passed validation.
        if (bitmap == null) return points;

        // The result is in row-major order, top row first. Each pixel costs one getPixel call,
        // about 2 million for a 1080x1920 image.
        for (int y = 0; y < bitmap.getHeight(); y++) for (int x = 0; x < bitmap.getWidth(); x++) {
            int pixel = bitmap.getPixel(x, y);
            int r = Color.red(pixel);
            int g = Color.green(pixel);
            int b = Color.blue(pixel);
            int a = Color.alpha(pixel);
            if (r >= minr && r <= maxr && g >= ming && g <= maxg && b >= minb && b <= maxb && a >= minAlpha && a <= maxAlpha) points.add(new Point(x, y));
        }
        return points;
    }

    /**
     * Returns a matcher that has already matched the whole string, so callers can read groups 1 to
     * 4 directly.
     */
    public Matcher getMatcher(String colorStr) throws Exception {
        // Accepts lowercase "rgba" with optional spaces around the parentheses and commas, integer
        // channels, and an alpha made of digits and dots. For example, "rgba(255,0,0,1)" and
        // "rgba( 12 , 34 , 56 , 0.50 )" match, while "rgb(1,2,3)" and "RGBA(...)" do not. An alpha
        // such as "1.2.3" passes the pattern but fails later in parseDouble.
        String pattern = "rgba\\s*\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*([\\d\\.]+)\\s*\\)";
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(colorStr);
        if (!m.matches()) throw new Exception("color格式不正确");
        if (m.group(1) == null || m.group(2) == null || m.group(3) == null || m.group(4) == null) throw new Exception("color格式不正确");
        return m;
    }
}
