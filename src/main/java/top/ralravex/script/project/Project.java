/*
 * Loads the project settings from ralravexScript.json and keeps the parsed object in one static
 * field, which info returns until the field is emptied. When ScriptFiles.isOfficialPackage is
 * false, the JSON is read from the app assets under the script base directory, and a failure shows
 * a toast and makes the call return null. Otherwise it is read from a file in the storage
 * directory. There, a missing file, a read error or a syntax error yields a default
 * RalravexScriptJson that is cached.
 */
package top.ralravex.script.project;

import app.coroutine.AssetReader;
import app.coroutine.DialogUtils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import top.ralravex.script.func.ScriptFiles;
import top.ralravex.script.func.ScriptUtils;
import top.ralravex.script.project.json.RalravexScriptJson;

/**
 * Process-wide cache of the parsed ralravexScript.json. info fills it, and clear or reloadInfo drop
 * it so the next call parses again.
 */
public class Project {
    /**
     * Shared by every caller in the process; null means the next info call parses the source
     * again.
     */
    private static RalravexScriptJson ralravexScriptJson;
    public static void clear(){
        ralravexScriptJson=null;
    }
    /**
     * Only a null field triggers a read, so edits to the JSON source are not seen by later calls
     * while a value is cached.
     */
    public static RalravexScriptJson info(Context context) {
        Log.d("debug","开始解析内容");
        if(ralravexScriptJson!=null){
            return ralravexScriptJson;
        }
        // 配置文件对象
        Log.d("debug","解析");
        Gson gson = new Gson();
        Log.d("debug","isRalravexScriptApp:"+ScriptFiles.isOfficialPackage());

        // Picks the source: assets for a non-official package, the storage directory otherwise.
        if(!ScriptFiles.isOfficialPackage()){
            try {
                // 读取文本文件内容
                String jsonContent = AssetReader.readAssetText(context, ScriptFiles.getJsBaseDir() + "ralravexScript.json");

                // If the asset text is null this throws NullPointerException, which the handler
                // below turns into a toast.
                Log.d("debug","内容长度："+jsonContent.length());
                // 解析JSON数据
                ralravexScriptJson = gson.fromJson(jsonContent, RalravexScriptJson.class);
                // Guards the debug log so an empty bottomMenus list does not make get(0) throw.
                if (ralravexScriptJson.getButtonMenus() != null && !ralravexScriptJson.getButtonMenus().isEmpty()) {
                    Log.d("debug",ralravexScriptJson.getButtonMenus().get(0).getTitle());
                }
                return ralravexScriptJson;
            } catch (JsonSyntaxException e) {
                ScriptUtils.showToast(context,"ralravexScript.json文件有问题："+e.getMessage());
                Log.d("debug","ralravexScript.json文件有问题："+e.getMessage());
            } catch (NullPointerException e) {
                ScriptUtils.showToast(context,"ralravexScript.json文件有问题："+e.getMessage());
            } catch (Exception e) {
                ScriptUtils.showToast(context,"ralravexScript.json文件有问题："+e.getMessage());
            }
            // Reached only after a handler above ran; the caller gets null here, not the default
            // object the storage branch returns.
            return null;
        }else{
            // 读取配置文件路径
            String filePath = ScriptUtils.getStorageDir() + "/ralravexScript.json";
            Log.d("debug","获取配置文件："+filePath);

            File jsonFile = new File(filePath);

            // A missing file is not an error. The caller gets a default-filled RalravexScriptJson,
            // and it is cached.
            if(!jsonFile.exists()){
                Log.d("debug","文件不存在");
                ralravexScriptJson=new RalravexScriptJson();
                return ralravexScriptJson;
            }

            // try-with-resources closes the reader whether parsing succeeds or throws.
            try (BufferedReader br = new BufferedReader(new FileReader(filePath))) {
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                // readLine strips line terminators, so the lines reach Gson joined with no
                // separator.
                while ((line = br.readLine()) != null) {
                    stringBuilder.append(line);
                }
                // 解析JSON数据
                ralravexScriptJson = gson.fromJson(stringBuilder.toString(), RalravexScriptJson.class);

                return ralravexScriptJson;
            }catch (IOException e) {
                Log.d("debug",e.getMessage());
            }catch (JsonSyntaxException e) {
                DialogUtils.showMessageDialog(context,"ralravexScript.json格式出错，原因："+e.getMessage());
            }
        }
        // The storage branch's fallback is cached, so later calls reuse it instead of retrying the
        // file.
        ralravexScriptJson=new RalravexScriptJson();
        return ralravexScriptJson;
    }
    /**
     * Order matters: info returns early while the field is set, so clear must run first.
     */
    public static RalravexScriptJson reloadInfo(Context context){
        clear();
        return info(context);
    }
}
