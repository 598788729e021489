package s5;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;

import app.dispatch.ScriptListAdapter;
import app.task2.ActionRunner;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import top.ralravex.script.project.json.RalravexResponse;

/**
 * Result of the log upload of a settings row ("uploadLog"). Both outcomes are posted to the
 * adapter's handler: a failure as ActionRunner kind 4 with the message, a reply as the parsed
 * RalravexResponse in ActionRunner kind 3. The uploaded zip is deleted once the request is over.
 */
public final class UploadCallback implements Callback {
    public final ScriptListAdapter adapter;
    public final File zipFile;

    public UploadCallback(ScriptListAdapter adapter, File zipFile) {
        this.adapter = adapter;
        this.zipFile = zipFile;
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        Log.d("debug", "上传失败：" + e.getMessage());
        zipFile.delete();
        adapter.handler.post(new ActionRunner(4, adapter, e.getMessage()));
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        String body = response.body().string();
        response.close();
        zipFile.delete();
        RalravexResponse resp = new Gson().fromJson(body, RalravexResponse.class);
        adapter.handler.post(new ActionRunner(3, resp, adapter));
    }
}
