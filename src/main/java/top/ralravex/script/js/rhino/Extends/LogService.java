/*
 * Writes each timestamped message to an SLF4J logger and, once setFile and init have run, appends
 * it to a UTF-8 file under the script storage directory. Files roll over by size: once the current
 * file reaches 5 MiB the index grows and writing moves to path.1, path.2 and so on. appendFile
 * rechecks the file on its first call and periodically afterwards, reopening the writer whenever
 * setFile succeeds.
 */
package top.ralravex.script.js.rhino.Extends;

import android.util.Log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import top.ralravex.script.func.ScriptUtils;

public class LogService {
    protected File file;
    private FileOutputStream fos;
    private BufferedWriter writer;
    /**
     * The first path given to setFile; appendFile reuses it for the periodic check, and later
     * setFile calls do not replace it.
     */
    protected String fileStr;
    protected SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
    private final Logger logger = LoggerFactory.getILoggerFactory().getLogger("RalravexScriptLog");
    /**
     * Suffix of the current file; 0 means the bare path, and it only increases.
     */
    protected int index = 0;
    /**
     * Per-file size limit: 5 * 1024 * 1024 = 5,242,880 bytes.
     */
    protected int bytes = 5 * 1024 * 1024;
    /**
     * Starts at 0 so the first appendFile performs the check.
     */
    protected int checkTimes = 0;

    public LogService(){
        formatter.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    /**
     * Opens only when setFile has picked an existing file; otherwise writer stays null and
     * messages go only to the logger.
     */
    public void init(){
        try {
            if(file!=null && file.exists()){
                fos = new FileOutputStream(file, true);
                writer = new BufferedWriter(new OutputStreamWriter(fos, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            Log.e("error", "Log服务创建失败："+e.getMessage());
        }
    }

    public void log(String message){
        try {
            appendFile(message);
        } catch (Exception e) {
            Log.e("error",  Arrays.toString(e.getStackTrace()));

            Log.e("error", "日志写入错误："+e.getMessage());
        }
    }

    public void appendFile(String message) throws IOException {
        message = formatter.format(new Date())+" "+message;

        // Post-decrement: the check runs when the counter is at or below 0 and then resets it to
        // 1000, so after the first message it recurs every 1001 messages; while fileStr is null
        // the counter keeps falling and the check runs on every call.
        if(checkTimes--<=0){
            if(fileStr!=null){
                // setFile returns true whenever the file exists or was created, so the writer is
                // reopened on nearly every check, not only after a rollover.
                if(setFile(fileStr)){
                    close();
                    init();
                }
                
                checkTimes = 1000;
            }
        }

        logger.info(message);

        if(writer!=null){
            writer.write(message);
            writer.newLine();
            // Flushing each line keeps the file current at the cost of one write per message.
            writer.flush();
        }
    }

    public void close(){
        try {
            if(writer!=null) {
                writer.flush();
                writer.close();
            }

            if(fos!=null){
                fos.close();
            }
        } catch (IOException e) {
            Log.e("error",  "日志服务关闭错误："+e.getMessage());
        }

        Log.e("debug",  "日志服务关闭完成");
    }

    /**
     * Resolves the path under ScriptUtils.getStorageDir(), adding .index when index is above 0,
     * then skips every existing file of 5 MiB or more; e.g. with a.log and a.log.1 both full it
     * settles on a.log.2. Returns false only when creating the file or its directories fails.
     */
    public boolean setFile(final String path){
        try {
            if (fileStr==null){
                fileStr = path;
            }
            
            if(index>0){
                file = new File(ScriptUtils.getStorageDir()+"/"+path+"."+index);
            }else{
                file = new File(ScriptUtils.getStorageDir()+"/"+path);
            }

            while(file.exists() && file.length()>=bytes){
                index++;
                // The open writer belongs to the file being replaced, so it is closed before
                // moving on.
                close();
                file = new File(ScriptUtils.getStorageDir()+"/"+path+"."+index);
            }

            Log.d("debug", "：日志："+file);

            if(!file.exists()){
                Log.d("debug", "文件不存在");

                File parentDir = file.getParentFile();

                if (parentDir != null && (parentDir.exists() || parentDir.mkdirs())) {
                    if (file.createNewFile()){
                        Log.d("debug", "文件创建成功");
            
                        return true;
                    }else{
                        Log.d("debug", "文件创建失败");
            
                        return false;
                    }
                } else {
                    Log.d("debug", "创建文件夹失败");
            
                    return false;
                }
            }

            return true;
        } catch (IOException e) {
            Log.d("debug", "文件创建失败");

            return false;
        }
    }
}
