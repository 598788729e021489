package top.ralravex.script.func;

import app.coroutine.AssetReader;
import app.config.AppConfig;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import top.ralravex.script.service.ConsoleCode;
import top.ralravex.script.service.QueueService;

/**
 * The app with applicationId com.android.ralravex.script reads scripts from the storage directory.
 * Any other build reads them from assets under js/sampledata/.
 */
public abstract class ScriptFiles {

	/**
	 * A leading separator means an absolute path on disk, or an asset path with the slash removed.
	 * Otherwise the path is relative; for example, "a.js" opens the asset "js/sampledata/a.js".
	 */
	public static InputStream openScriptStream(Context context,String path) throws IOException {

		Log.d("debug", context.getPackageName());
		Log.d("debug", ScriptUtils.getStorageDir() + File.separator+path);
		if (isOfficialPackage()) {
			try {
				// 判断path是否以斜杠开头，如果是则直接是完整路径
				if(path.startsWith(File.separator)){
					return new FileInputStream(path);
				}
				final File jsFile = new File(ScriptUtils.getStorageDir() + File.separator+path);
				Log.d("debug", "文件是否存在：" + (jsFile.exists() ? "是" : "否"));
				return new FileInputStream(jsFile);
			} catch (IOException e) {
				Log.e("error", "文件不存在" + ScriptUtils.getStorageDir() + File.separator + path);
				// Rewrapped so callers still get an IOException, with the original as its cause.
				throw new IOException(e);
			}
		} else {
			if(path.startsWith(File.separator)){
				return AssetReader.openAsset(context,path.substring(1));
			}else{
				return AssetReader.openAsset(context,ScriptFiles.getJsBaseDir() + path);
			}
		}
	}


	public static InputStream openFileStream(Context context,String path) throws IOException {

		Log.d("debug", context.getPackageName());
		Log.d("debug", path);
		if (isOfficialPackage()) {
			try {
				final File jsFile = new File(path);
				Log.d("debug", "文件是否存在：" + (jsFile.exists() ? "是" : "否"));
				return new FileInputStream(jsFile);
			} catch (IOException e) {
				Log.e("error", "文件不存在" + path);
				throw new IOException(e);
			}
		} else {
			Log.d("debug",path);
			Log.d("debug","读取assets："+path);
			// All leading slashes are stripped because asset paths are relative, so "//x/a.js"
			// opens "x/a.js". Unlike openScriptStream, no base directory is prefixed.
			return AssetReader.openAsset(context,path.replaceFirst("^/+",""));
		}
	}

	public static  URI toScriptUri(String path) {
		if (isOfficialPackage()) {
			final String storagePath = ScriptUtils.getStorageDir();
			// A null or empty path yields the storage directory itself.
			if(path==null || path.isEmpty()){
				return new File(storagePath).toURI();
			}
			// 判断传入路径是否以斜杠开头，如果是则直接是完整路径
			if (path.startsWith(File.separator)) {
				final File jsFile = new File(path);
				Log.d("debug", "文件是否存在：" + (jsFile.exists() ? "是" : "否"));
				return jsFile.toURI();
			}else{
				final File jsFile = new File(storagePath + File.separator + path);
				Log.d("debug", "文件是否存在：" + (jsFile.exists() ? "是" : "否"));
				return jsFile.toURI();
			}
		} else {
			Log.d("debug","模块入口：file:"+ ScriptFiles.getJsBaseDir() +path);
			// Only null is checked here, but an empty path gives the same URI through
			// concatenation.
			if(path==null){
				return URI.create("file:/"+ ScriptFiles.getJsBaseDir());
			}
			if(path.startsWith(File.separator)){
				// "file:" plus an absolute path keeps one slash, so "/a.js" gives file:/a.js.
				return URI.create("file:"+ path);
			}else{
				return URI.create("file:/"+ ScriptFiles.getJsBaseDir() + path);
			}
		}
	}

	// 读取脚本文件
	public static String readScriptFile(Context context,String path)  {
		Log.d("debug", context.getPackageName());
		Log.d("debug", ScriptUtils.getStorageDir() + File.separator+path);

		if (isOfficialPackage()) {
			try {
				final File jsFile = new File(ScriptUtils.getStorageDir() + File.separator+path);
				final byte[] buffer = new byte[(int) jsFile.length()];
				try (FileInputStream stream = new FileInputStream(jsFile)) {
					stream.read(buffer);
					return new String(buffer, StandardCharsets.UTF_8);
				}
			} catch (IOException e) {
				Log.e("error", "文件不存在" + ScriptUtils.getStorageDir() + File.separator + path);
				QueueService.queueOffer(context, ConsoleCode.CONSOLE,"文件不存在" + ScriptUtils.getStorageDir() + File.separator + path);
			}
		} else {
			return AssetReader.readAssetText(context, ScriptFiles.getJsBaseDir() + path);
		}
		// Reached only when the file could not be read. The failure was already pushed to the
		// console queue.
		return  null;
	}

    // 是否为官方应用包名
    public static boolean isOfficialPackage()  {
        // applicationId must be present in the properties, or this throws.
        return AppConfig.properties.getProperty("applicationId").equals("com.android.ralravex.script");
    }

    public static String getJsBaseDir(){
		return "js/sampledata/";
    }

	public static String getJsCoreDir(){
		return "js/core/";
	}
	public static String getJsCoreFile(){
		return "js/core/init.js";
	}

}
