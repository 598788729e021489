/*
 * Appends each element of a list as one UTF-8 line to a named file in the log folder of the script
 * storage directory. A missing folder and file are created first; if that fails, a debug message
 * is logged and nothing is written, while stream errors propagate as IOException.
 */
package app.coroutine;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import top.ralravex.script.func.ScriptUtils;

public abstract class LogFileWriter {
	public static void appendLinesToLog(ArrayList logContent,
										String fileName) throws IOException {
		//文件对象
		File file = new File(
				ScriptUtils.getStorageDir() + "/log/" + fileName);
		
		// 检查文件是否已经存在
		if (!file.exists()) {
			Log.d("debug", "文件不存在");
			
			// 不存在则创建文件
			File directory = file.getParentFile();
			
			if (directory == null) {
				Log.d("debug", "创建文件夹失败");
				return;
			}
			
			if (!directory.exists()) {
				if (!directory.mkdirs()) {
					Log.d("debug", "创建文件夹失败");
					return;
				}
			}
			
			if (!file.createNewFile()) {
				Log.d("debug", "文件创建失败");
				return;
			}
			
			Log.d("debug", "文件创建成功");
		}
		
		
		// Append mode keeps lines from earlier calls.
		FileOutputStream fos = new FileOutputStream(file, true);
		
		//字符流
		BufferedWriter bw = new BufferedWriter(
				new OutputStreamWriter(fos, StandardCharsets.UTF_8));
		
		try {
			//遍历每一行
			for (Object value : logContent) {
				// Concatenation uses each element's toString, so a null element is written as the
				// word null.
				String log = value + "\n";
				bw.write(log);
			}
		} finally {
			//关闭资源，释放内存
			bw.close();
			fos.close();
		}
		
	}
}
