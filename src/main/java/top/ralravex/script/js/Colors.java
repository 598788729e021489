/*
 * Loads images into OpenCV Mats and scans them for pixels of one exact color. Images come either
 * from the storage directory via imread or from app assets via BitmapFactory. getMat and
 * getMatByAssetFile both yield channels in RGB order, which find relies on when it turns "#rrggbb"
 * into a red, green, blue Scalar. getMatByAssetsFile only prefixes the script base directory, and
 * show dumps every pixel to the log.
 */
package top.ralravex.script.js;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import top.ralravex.script.func.ScriptFiles;
import top.ralravex.script.func.ScriptUtils;

public class Colors {
    private final Context context;


    public Colors(Context context) {
        this.context = context;
    }

    /**
     * imread does not throw on a missing or unreadable file. It returns an empty Mat instead, so
     * callers should check empty(). imread reads BGR; the Mat comes back in RGB order, the order
     * of getMatByAssetFile's Mats that find compares "#rrggbb" with.
     */
    public Mat getMat( String file_name){
        Log.d("", "文件地址："+ScriptUtils.getStorageDir()+ File.separator+file_name);
        Mat mat = Imgcodecs.imread(ScriptUtils.getStorageDir()+ File.separator+file_name);
        if (!mat.empty()) Imgproc.cvtColor(mat, mat, Imgproc.COLOR_BGR2RGB);
        return mat;
    }

    /**
     * Returns null, not an empty Mat, when the asset cannot be opened or decoded. The ARGB_8888
     * decode plus bitmapToMat give a four-channel 8-bit RGBA Mat, and find reads only its first
     * three channels.
     */
    public Mat getMatByAssetFile(String file_name){
        AssetManager assetManager = context.getAssets();
        Bitmap bitmap = null;
        try (InputStream inputStream = assetManager.open(file_name)) {
            // 通过 BitmapFactory 解码 InputStream 为一个 Bitmap 对象
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        } catch (IOException e) {
            // 打开失败时 bitmap 保持为 null
        }
        if(bitmap == null) {
            Log.d("RalravexScriptConsole", "bitmap为null");
            return null;
        }else{
            Log.d("RalravexScriptConsole", file_name+":"+ bitmap);
        }

        Mat mat = new Mat();
        // Passing true un-premultiplies alpha, so semi-transparent pixels keep their stored color
        // values instead of darkened ones.
        Utils.bitmapToMat(bitmap, mat, true);

        return mat;
    }

    /**
     * The base directory is joined to file_name with no separator between them.
     */
    public Mat getMatByAssetsFile(String file_name){
        Log.d("debug", "文件地址："+ScriptFiles.getJsBaseDir()+ file_name);
        return this.getMatByAssetFile(ScriptFiles.getJsBaseDir()+ file_name);
    }

    public void show(Mat mat) {
        if(mat == null || mat.empty()) {
            Log.d("RalravexScriptConsole", "无法加载图像");
            return;
        }
        // 遍历 Mat 对象中的所有像素并输出
        for(int i = 0; i < mat.rows(); i++) {
            for(int j = 0; j < mat.cols(); j++) {
                double[] pixels = mat.get(i, j);
                double blue = pixels[0];
                double green = pixels[1];
                double red = pixels[2];
                Log.d("RalravexScriptConsole", Arrays.toString(pixels));
            }
        }

    }

    /**
     * After the '#' is removed, at least six characters are needed or substring throws, and any
     * characters past the sixth are ignored. Example: "#ff8000" gives red 255, green 128, blue 0.
     */
    public List<Point> find(Mat mat, String color, Rect region) {
        color = color.replace("#", "");
        int red = Integer.parseInt(color.substring(0, 2), 16);
        int green = Integer.parseInt(color.substring(2, 4), 16);
        int blue = Integer.parseInt(color.substring(4, 6), 16);

        return find(mat, new Scalar(red,green,blue), region);
    }

    /**
     * Matching is exact per channel, with no tolerance. convertTo CV_8U keeps the channel count
     * and saturates values into 0..255.
     */
    public List<Point> find(Mat mat, Scalar colorScalar, Rect region) {
        Mat mat8u = new Mat();
        mat.convertTo(mat8u, CvType.CV_8U);
        // A null region means the whole image; a region that is given must lie inside the Mat.
        if (region == null) {
            int height = mat8u.rows();
            int width = mat8u.cols();
            region = new Rect();
            region.set(0,0,width,height);
        }

        List<Point> points = new ArrayList<Point>();
        for (int row = region.top; row < region.top+region.height(); row++) {
            for (int col = region.left; col < region.left+region.width(); col++) {
                double[] pixels = mat8u.get(row, col);
                // Both Scalars are built from three values, which leaves the fourth at zero. So
                // equals compares only red, green and blue, and the alpha of an RGBA Mat is
                // ignored.
                Scalar scalar = new Scalar(pixels[0], pixels[1], pixels[2]);

                if (scalar.equals(colorScalar)) {
                    // x is the column and y the row, and points are collected in row-major order
                    // from the region's top-left.
                    Point point = new Point(col, row);
                    points.add(point);
                }
            }
        }
        mat8u.release();
        return points;
    }
}
