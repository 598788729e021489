/*
 * Static helpers for an Android scripting app: storage paths, network calls, device and package
 * info, UI capture, QR images and APK install. setStorageDir fills the shared static storageDir
 * and cacheDir fields. writeBase64File, deleteFiles and clearStorageExcept build on storageDir, so
 * it must run first. The download, signed-request and image-loading methods block the calling
 * thread on network I/O. UI work is posted to the main looper through a Handler, or done directly
 * on an Activity the caller supplies.
 */
package top.ralravex.script.func;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import app.coroutine.ScriptHelper;
import app.coroutine.LogFileWriter;

import okhttp3.Response;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.dispatch.DialogButtonHandler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import org.mozilla.javascript.Scriptable;

import top.ralravex.script.R;
import top.ralravex.script.SplashActivity;
import top.ralravex.script.js.uiSelector.UiObject;
import top.ralravex.script.js.uiSelector.UiSelector;
import top.ralravex.script.project.Project;
import top.ralravex.script.project.json.RalravexScriptJsonApi;

public final class ScriptUtils {
    /**
     * Default port returned by getSocketPort; public and mutable, so callers may change it at run
     * time.
     */
    public static int socketPort = 3353;
    /**
     * Never assigned in this class; getWidth and getHeight return whatever value these hold, 0
     * until something sets them.
     */
    public static int width;
    public static int height;
    /**
     * Set by setStorageDir; String.valueOf turns a null File from getExternalFilesDir into the
     * text "null".
     */
    public static String storageDir;
    public static String cacheDir;
    /**
     * Sub-directory name passed to getExternalFilesDir; changing it after setStorageDir does not
     * change storageDir.
     */
    public static String folderName = "ralravexScript";
    public static String baseDir;
    /**
     * filePath is appended to storageDir with no separator, so it must start with "/": with
     * storageDir "/s/ralravexScript", "a.txt" gives "/s/ralravexScripta.txt", which fails the
     * containment check and throws. A null isDir throws NullPointerException when unboxed.
     */
    public static void writeBase64File(Boolean isDir, String filePath, String base64) throws IOException {
        String fullPath = getStorageDir() + filePath;
        // The check runs before any directory or file is created, so a path that escapes
        // storageDir leaves the disk unchanged.
        if (!isInsideStorageDir(fullPath)) {
            throw new IOException("路径超出存储目录：" + filePath);
        }
        if (isDir) {
            File f = new File(fullPath);
            // In directory mode the base64 argument is ignored and the mkdirs result is not
            // checked.
            f.mkdirs();
            return;
        }
        File targetFile = new File(fullPath);
        File parentDir = targetFile.getParentFile();
        if (parentDir != null && !parentDir.exists()) {
            // If the parent or the file cannot be created, the method returns without writing
            // anything and without an exception.
            if (!parentDir.mkdirs()) {
                return;
            }
        }
        if (!targetFile.exists()) {
            if (!targetFile.createNewFile()) {
                return;
            }
        }
        // Decoding happens after the file exists, so invalid base64 throws
        // IllegalArgumentException and can leave an empty file behind.
        byte[] decoded = Base64.getDecoder().decode(base64);
        // Opening without append truncates any existing content, so the decoded bytes replace the
        // whole file.
        try (FileOutputStream out = new FileOutputStream(fullPath)) {
            Log.d("debug", "文件更新成功：" + fullPath);
            out.write(decoded);
        }
    }
    /**
     * Canonical paths resolve "..", "." and symlinks before comparing, so "/../x" segments in the
     * input cannot slip past the prefix test.
     */
    private static boolean isInsideStorageDir(String fullPath) throws IOException {
        File baseDir = new File(String.valueOf(getStorageDir())).getCanonicalFile();
        File target = new File(fullPath).getCanonicalFile();
        String basePath = baseDir.getPath();
        // The trailing separator stops a sibling such as "/s/ralravexScript2/f" from matching base
        // "/s/ralravexScript".
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return target.equals(baseDir) || target.getPath().startsWith(prefix);
    }
    public static void showToast(Context context, String content) {
        // Posting to the main looper lets scripts call this from any thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new DialogRunnable(context, 1, content));
    }
    /**
     * Must run before any storage-based helper; until then storageDir and cacheDir are null.
     */
    public static void setStorageDir(Context context) {
        storageDir = String.valueOf(context.getExternalFilesDir(folderName));
        cacheDir = String.valueOf(context.getCacheDir());
    }
    /**
     * Each property value is stored as its toString text; nested Scriptable objects become their
     * string form, not nested maps. A null value throws NullPointerException.
     */
    public static HashMap<String, String> scriptableToMap(Scriptable scriptable) {
        HashMap<String, String> map = new HashMap<>();
        for (Object id : scriptable.getIds()) {
            String key = id.toString();
            Object value = scriptable.get(key, scriptable);
            if (value instanceof Scriptable) {
                value = value.toString();
            }
            map.put(key, value.toString());
        }
        return map;
    }
    /**
     * saveFileName is used as the file path as given, not under storageDir. Completion is reported
     * only through a local "download" broadcast whose "file" extra is the path, or "" on a non-200
     * status or any exception.
     */
    public static void downloadFile(FragmentActivity context, final String downloadUrl, final String saveFileName) {
        String fileName = saveFileName;
        try {
            Log.d("debug", "下载地址：" + downloadUrl+"::"+saveFileName);
            URL url = new URL(downloadUrl);
            File file = new File(saveFileName);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // The read timeout applies to each wait for data, while the connect timeout bounds
            // only the connection setup.
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.connect();
            int responseCode = urlConnection.getResponseCode();
            if (responseCode == 200) {
                try (InputStream bis = new BufferedInputStream(urlConnection.getInputStream());
                     FileOutputStream bos = new FileOutputStream(file)) {
                    int len;
                    byte[] buf = new byte[1024];
                    // Copying in 1 KB chunks; if the stream fails midway, the partial file stays
                    // and the exception path sets fileName to "".
                    while ((len = bis.read(buf)) != -1) {
                        bos.write(buf, 0, len);
                    }
                } finally {
                    urlConnection.disconnect();
                }
            } else {
                urlConnection.disconnect();
                fileName = "";
                Log.d("debug", "出错了，httpcode是：" + responseCode);
            }
        } catch (Exception e) {
            fileName = "";
            Log.d("debug", Arrays.toString(e.getStackTrace()));
            Log.d("debug", "文件下载出错" + e.getMessage());
        }
        // This log and the broadcast run on success and failure alike, so listeners must check for
        // an empty "file" extra.
        Log.d("debug", "文件下载完成");
        Intent localIntent = new Intent();
        localIntent.setAction("download");
        localIntent.putExtra("file", fileName);
        LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
    }

    public static int getHeight(){
        return height;
    }
    public static int getWidth() {
        return width;
    }
    public static int getSocketPort() {
        return socketPort;
    }

    public static String getStorageDir() {
        return storageDir;
    }

    public static String getCacheDir(){
        return cacheDir;
    }
    /**
     * A new SimpleDateFormat per call avoids sharing it across threads, since the class is not
     * thread-safe.
     */
    public static String getTime(){
        long timestamp=System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        return sdf.format(new Date(timestamp));
    }
    /**
     * Second precision only; used in log file names, so the result contains spaces and colons.
     */
    public static String getCurrentDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(new Date());
    }

    /**
     * A null activity skips both the permission check and the closing dialog. With an activity,
     * missing permissions return at once.
     */
    public static void captureUiElement(Activity activity) {
        if (activity==null || ScriptHelper.checkRequiredPermissions(activity)) {
            try {
                // Called on the main thread, where no script Context is current; the selector has
                // no filter function, so it needs no scope.
                UiSelector uiSelector = new UiSelector(
                        true,
                        null
                );
                UiNodeFinder uiNodeFinder = new UiNodeFinder();
                uiNodeFinder.setUiSelector(uiSelector);
                // An empty result returns early, so no log file is written and no dialog is shown.
                ArrayList<UiObject> nodes = uiNodeFinder.findNodes();
                if (nodes.isEmpty()) {
                    return;
                }
                ArrayList<String> elements = new ArrayList<>();
                elements.add("-----控件截取开始-----");
                for (UiObject item : nodes) {
                    // Each node is logged with its AccessibilityNodeInfo toString, one line per
                    // node after the header line.
                    elements.add(item.getAccessibilityNodeInfo().toString());
                }
                // The random suffix, 0 to 9999, lowers the chance that two captures in the same
                // second share a file name.
                LogFileWriter.appendLinesToLog(elements, "uiElement-" + getCurrentDate() + "-" + new Random().nextInt(10000) + ".log");
                // Clears the selector from the finder after use; an exception skips this line.
                uiNodeFinder.setUiSelector(null);
            } catch (Exception e) {
                // A capture failure is only logged; the success dialog below is still shown.
                Log.d("debug", "当前界面Element上传失败：" + e.getMessage());
            }
        }else{
            return;
        }

        if (activity==null){
            return;
        }
        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(activity, 0);
        alertDialog.setMessage("控件截取成功，上传日志即可~");
        alertDialog.setTitle("温馨提示");
        alertDialog.setNegativeButton("取消", new DialogButtonHandler(activity, 7));
        Dialog mDialog = alertDialog.create();
        Window window = mDialog.getWindow();
        // The dialog uses an application-overlay window type; requireNonNull throws if the dialog
        // has no window.
        Objects.requireNonNull(window).setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        mDialog.show();
    }

    /**
     * Returns the URL of the first project API whose type equals appName exactly, or "" when none
     * matches.
     */
    public static String getApiUrl(Context context, String appName){
        for (RalravexScriptJsonApi item : Project.info(context).getApis()){
            if(item.getType().equals(appName)){
                return item.getUrl();
            }
        }
        return "";
    }
    /**
     * Truncates rather than rounds: 10 dp at density 2.75 gives 27.5, returned as 27.
     */
    public static int dpToPx(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale);
    }
    /**
     * Reads the JSON text stored under "RalravexConfig" and returns the named member, or null if
     * the text is empty or the member is absent. Text that is not a JSON object throws
     * IllegalStateException.
     */
    public static JsonElement getConfigValue(Context context, String key) {
        String configKey = "RalravexConfig";
        KeyValueStore mStore = new KeyValueStore(context, "");
        Log.d("debug","获取："+configKey);
        Log.d("debug",mStore.getString(configKey));
        if(mStore.getString(configKey).isEmpty()){
            return null;
        }
        // 反序列化为 JsonObject
        JsonObject gsonObject = JsonParser.parseString(mStore.getString(configKey)).getAsJsonObject();
        return gsonObject.get(key);
    }

    /**
     * Returns true only when this call created the folder; an existing folder and a failed mkdirs
     * both return false.
     */
    public static boolean createStorageDir(Context context) {
        File fileFolder;
        boolean result = false;

        Log.d("debug", String.valueOf(context.getExternalFilesDir(folderName)));
        fileFolder = new File(String.valueOf(context.getExternalFilesDir(folderName)));

        //判断文件夹是否存在
        if (!fileFolder.exists()) {
            Log.d("debug", "文件不存在");
            //创建文件夹
            if (!fileFolder.mkdirs()) {
                Log.d("debug", "文件夹创建失败");
            } else {
                result = true;
                Log.d("debug", "文件夹创建成功");
            }
        } else {
            Log.d("debug", "文件夹存在");
        }

        return result;
    }

    /**
     * Deletes depth-first so each directory is emptied before its own delete. The results of the
     * recursive calls are ignored.
     */
    public static boolean deleteFiles(File file,ArrayList<String> protectList) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File subFile : files) {
                    deleteFiles(subFile,protectList);
                }
            }
        }
        // Protected entries are named by their path under the storage dir.
        String tFile = file.getAbsolutePath().replaceFirst("^" + java.util.regex.Pattern.quote(String.valueOf(getStorageDir())) + "/?", "");
        if(protectList!=null){
            // A protected entry returns true untouched, but protecting directory "a" does not
            // spare its children; each must be listed. A parent still holding a protected child is
            // not empty, so its delete returns false.
            if(protectList.contains(tFile)){
                return true;
            }
        }

        return file.delete();
    }
    public static Bitmap createQrCode(int size, String value) {
        try {
            // 定义QR码的大小
            int normalizedSize = Math.max(64, size);

            // 生成二维码位矩阵
            BitMatrix bitMatrix = new QRCodeWriter().encode(
                    value,
                    BarcodeFormat.QR_CODE,
                    normalizedSize,
                    normalizedSize
            );

            // 将BitMatrix转换为Bitmap
            Bitmap bitmap = Bitmap.createBitmap(normalizedSize, normalizedSize, Bitmap.Config.RGB_565);
            // Copies the bit matrix pixel by pixel, set bits black and clear bits white. RGB_565
            // has no alpha, which is enough for two opaque colours.
            for (int x = 0; x < normalizedSize; x++) {
                for (int y = 0; y < normalizedSize; y++) {
                    // 根据BitMatrix设置QR码的像素颜色
                    bitmap.setPixel(x, y, bitMatrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
                }
            }
            return bitmap;
        } catch (WriterException e) {
            Log.d("debug", "二维码生成失败：" + e.getMessage());
        }
        return null;
    }
    public static String getLocalIp() {
        try {
            Enumeration<NetworkInterface> nifs = NetworkInterface.getNetworkInterfaces();
            String wifiCandidate = null;
            String ethCandidate = null;

            while (nifs.hasMoreElements()) {
                NetworkInterface nif = nifs.nextElement();
                if (nif.isLoopback() || !nif.isUp()) continue;

                String name = nif.getName().toLowerCase();
                boolean isWifi = name.contains("wlan") || name.contains("wifi");
                boolean isEth = name.contains("eth") || name.contains("ethernet");
                if (!isWifi && !isEth) continue;

                Enumeration<InetAddress> addrs = nif.getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress addr = addrs.nextElement();
                    if (addr.isLoopbackAddress() || addr.getHostAddress() == null) continue;
                    String host = addr.getHostAddress();
                    if (host.indexOf(':') != -1) continue; // 跳过 IPv6
                    if (isPrivateIp(host)) {
                        // The else-if means an interface matching both name patterns only fills
                        // the Wi-Fi slot.
                        if (isWifi && wifiCandidate == null) {
                            wifiCandidate = host;
                        } else if (isEth && ethCandidate == null) {
                            ethCandidate = host;
                        }
                    }
                }
            }
            if (wifiCandidate != null) return wifiCandidate;
            if (ethCandidate != null) return ethCandidate;
        } catch (Exception e) {
            Log.d("debug", "从网络接口获取IP失败：" + e.getMessage());
        }
        return "127.0.0.1";
    }
    public static boolean isPrivateIp(String hostAddress) {
        if (hostAddress.isEmpty()) {
            return false;
        }

        try {
            String[] parts = hostAddress.split("%")[0].split("\\.");
            if (parts.length != 4) {
                return false;
            }

            int[] segments = new int[4];
            for (int i = 0; i < 4; i++) {
                segments[i] = Integer.parseInt(parts[i]);
            }

            // 10.0.0.0/8
            if (segments[0] == 10) {
                return true;
            }

            // 172.16.0.0/12
            if (segments[0] == 172 && segments[1] >= 16 && segments[1] <= 31) {
                return true;
            }

            // 192.168.0.0/16
            if (segments[0] == 192 && segments[1] == 168) {
                return true;
            }

            // link-local 169.254.0.0/16
            if (segments[0] == 169 && segments[1] == 254) {
                return true;
            }

            return false;
        } catch (Exception e) {
            // 如果发生任何异常（格式错误等），直接回退到非私有地址
            return false;
        }
    }

    /**
     * Used as the device identifier in postSignedRequest.
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    /**
     * Returns "" when the app's own package cannot be found.
     */
    public static String getVersionName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Elapsed milliseconds as HH:mm:ss (the float window's run time).
     */
    public static String msToTime(long ms) {
        // 3,725,000 ms is 3725 s, giving "01:02:05". Hours do not wrap, and %02d is only a minimum
        // width, so 100 hours prints "100".
        long seconds = ms / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * Uses the int versionCode field; returns 0 when the package cannot be found.
     */
    public static int getVersionCode(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static void installApkFromFile(Context context, File apkFile) {
        // The authority is the package name plus ".provider"; FileProvider throws
        // IllegalArgumentException if the file is outside that provider's configured paths.
        Uri uri = FileProvider.getUriForFile(
                context,
                context.getPackageName() + ".provider",
                apkFile
        );
        Log.d("debug", context.getPackageName() + ":::" + apkFile + "::" + uri);
        installApk(context, uri);
    }

    public static void installApk(Context context, Uri uri) {
        if (uri == null) return;
        Log.d("debug", context.getPackageName() + " installApk uri=" + uri);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // 需要临时读权限
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * The signature is the MD5 hex of android id + token + timestamp in seconds: id "abc", token
     * "t" and timestamp 42 sign "abct42". The body carries android_id, timestamp and secret, but
     * not the token. An empty stored token throws before any request.
     */
    public static String postSignedRequest(FragmentActivity context,String url) throws IOException, NoSuchAlgorithmException {
        HashMap<String, Object> param = new HashMap<>();
        KeyValueStore mStore = new KeyValueStore(context, "");
        String token=mStore.getString("token");
        if(Objects.equals(token, "")){
            throw new IOException("请先激活APP");
        }
        // 生成时间戳（秒）
        param.put("android_id", getAndroidId(context));
        param.put("timestamp", System.currentTimeMillis() / 1000L);

        // 计算签名
        String signString = new StringBuilder()
                .append(param.get("android_id"))
                .append(token)
                .append(param.get("timestamp"))
                .toString();

        // 计算MD5
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] digest = md5.digest(
                signString.getBytes(StandardCharsets.UTF_8)
        );

        // 转换为16进制字符串
        StringBuilder hexString = new StringBuilder();
        for (byte b : digest) {
            String hex = Integer.toHexString(0xff & b);
            // Pads single-digit bytes so 0x0A becomes "0a", keeping the digest at 32 hex
            // characters.
            if (hex.length() == 1) {
                hexString.append('0');
            }
            hexString.append(hex);
        }

        param.put("secret", hexString.toString());
        Log.d("debug", url);
        // try-with-resources closes the Response after the body is read.
        try (Response response = HttpRequestsKt.postJson(url, new GsonBuilder().create().toJson(param))) {
            String json = response.body().string();
            Log.d("debug", "返回接口内容：" + json);
            return json;
        }
    }

    /**
     * extraString is a JSON array of paths under storageDir to keep. A JSON null yields a null
     * list, so nothing is protected.
     */
    public static void clearStorageExcept(String extraString) {
        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<String>>(){}.getType();
        ArrayList<String> extraArray = gson.fromJson(extraString, listType);
        String basePath=getStorageDir();
        deleteFiles(new File(basePath),extraArray);
    }
    /**
     * loadDrawable runs on the calling thread and blocks on the network; only setting the image is
     * posted to the main thread. An empty URL or a failed load leaves the view unchanged.
     */
    public static void showSplashAd(final SplashActivity actor, String url) {
        if (!url.isEmpty()) {
            Log.d("debug","开屏广告图片：" + url);
            ImageView ad = actor.findViewById(R.id.ad);
            Drawable drawable = loadDrawable(url);
            if (drawable != null) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new ImageSetTask(drawable, ad, 0));
            }
        }
    }

    public static Drawable loadDrawable(String imageUrl){
        try {
            // Removes every double quote so a URL passed in as a quoted JSON string still parses.
            URL url=new URL(imageUrl.replace("\"",""));
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setDoInput(true);
            connection.connect();
            // The status code is not checked; an error status makes getInputStream throw, which is
            // logged and returns null. createFromStream can also return null for undecodable data.
            try (InputStream is = connection.getInputStream()) {
                return Drawable.createFromStream(is,"src");
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.d("error","System.urlToDrawable错误："+imageUrl.replace("\"","")+":"+e.getMessage());
        }
        return null;
    }

    /**
     * The only instance method; it opens the system notification settings page for this app's
     * package.
     */
    public void setNotify(Activity activity) {
        Intent noti = new Intent();
        noti.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
        noti.putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());
        activity.startActivity(noti);
    }
}
