/*
 * Shows a formatted text page: the "file" extra names a script file read through
 * ScriptFiles.readScriptFile, its contents are rendered as HTML into tv_content, and the "title"
 * extra becomes the toolbar title.
 */
package top.ralravex.script.scriptActivity;

import app.home.ClickAction;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.ActionBar;
import app.effect.BaseActivity;

import top.ralravex.script.R;
import top.ralravex.script.func.ScriptFiles;

public class HtmlActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html);
        TextView textView = findViewById(R.id.tv_content);

        String title= getIntent().getStringExtra("title");
        String contentFile=getIntent().getStringExtra("file");
        String content=ScriptFiles.readScriptFile(this,contentFile);

        // FROM_HTML_MODE_LEGACY separates block-level elements with blank lines, matching the
        // older Html.fromHtml behaviour.
        textView.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY)); // 支持html格式的字符串

        ActionBar actionBar=getSupportActionBar();
        if(actionBar!=null){
            Log.d("debug","设置bar");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        // Toolbar navigation clicks go to ClickAction with this activity and the code 18.
        toolbar.setNavigationOnClickListener(new ClickAction(this,18));
    }
}
