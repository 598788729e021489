/*
 * Hands script code Android storage directories as File objects. Most getters forward to the
 * wrapped Context for app-specific paths, while the DCIM and download getters read shared external
 * storage through Environment without touching the Context.
 */
package top.ralravex.script.js;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Env {
    /**
     * Every Context-backed getter dereferences this without a null check.
     */
    protected Context context;

    public Env(Context context) {
        this.context = context;
    }

    // 获取数据缓存目录
    public File getCacheDir() {
        return context.getCacheDir();
    }

    // 获取数据目录
    public File getDataDir() {
        // Context.getDataDir exists only from API level 24.
        return context.getDataDir();
    }

    // 获取DCIM目录
    public File getDcimDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsoluteFile();
    }

    // 获取下载目录
    public File getDownloadDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsoluteFile();
    }

    // 获取外部缓存目录
    public File getExternalCacheDir() {
        // Returns null when shared storage is unavailable.
        return context.getExternalCacheDir();
    }

    // 获取外部文件目录
    public File getExternalFilesDir(String type) {
        // A null type yields the root of the app's external files directory.
        return context.getExternalFilesDir(type);
    }

    // 获取外部媒体目录
    public File[] getExternalMediaDirs() {
        return context.getExternalMediaDirs();
    }

    // 获取文件目录
    public File getFilesDir() {
        return context.getFilesDir();
    }

}
