/*
 * Shows one configured method page. The intent extras groupIndex and index pick a method from the
 * Project.info groups, that method's activity title goes on the toolbar, and a MethodPageFragment
 * fills R.id.method_base. When overlays are allowed, onCreate and onResume bind FloatService
 * through serviceConnection, and onDestroy unbinds it if a bind was requested. As a
 * FloatService.MyCallback, the activity shows each onTaskCompleted result as a long toast.
 */
package top.ralravex.script.scriptActivity;

import app.home.ClickAction;
import app.home.MethodPageFragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.ActionBar;
import app.effect.BaseActivity;

import androidx.fragment.app.FragmentManager;

import androidx.fragment.app.FragmentTransaction;

import top.ralravex.script.R;
import top.ralravex.script.project.Project;
import top.ralravex.script.project.json.RalravexScriptJsonGroup;
import top.ralravex.script.project.json.RalravexScriptJsonGroupMethod;
import top.ralravex.script.project.json.RalravexScriptJsonGroupMethodActivity;
import top.ralravex.script.service.FloatService;

// 用于页面，显示自定义内容
public class CustomActivity extends BaseActivity implements FloatService.MyCallback {
    /**
     * One fragment instance per activity, inserted into the layout by onCreate.
     */
    public final MethodPageFragment fragment = new MethodPageFragment();
    public FloatService floatService;
    public final FloatServiceConnection2 serviceConnection = new FloatServiceConnection2(this);
    /**
     * Set whenever bindService is called, so onDestroy knows whether to unbind.
     */
    private boolean bound;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Log.d("debug","开始启动");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_page);

        // Binds only while floatService is unset and the overlay permission is granted; without
        // the permission no bind is requested and bound stays false.
        if(floatService==null && Settings.canDrawOverlays(this)){
            Log.d("debug","--连接悬浮窗--");
            Intent intent = new Intent(this, FloatService.class);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            bound = true;
        }
        // 添加fragment
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.method_base,fragment);
        // commitNow runs the transaction synchronously, so the fragment is attached before
        // onCreate continues.
        fragmentTransaction.commitNow();


        ActionBar actionBar=getSupportActionBar();
        if(actionBar!=null){
            Log.d("debug","设置bar");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Toolbar toolbar = findViewById(R.id.toolbar2);
        // Missing extras default to 0, which selects the first group and its first method.
        int groupIndex = getIntent().getIntExtra("groupIndex", 0);
        int index = getIntent().getIntExtra("index", 0);
        String type = getIntent().getStringExtra("type");

        // The list lookups throw IndexOutOfBoundsException when the extras point past the
        // configured groups or methods.
        RalravexScriptJsonGroup group = Project.info(this).getGroups().get(groupIndex);
        RalravexScriptJsonGroupMethod groupMethod=group.getRalravexScriptJsonMethods().get(index);
        RalravexScriptJsonGroupMethodActivity methodActivity=groupMethod.getMethodActivity();

        toolbar.setTitle(methodActivity.getTitle());
        toolbar.setVisibility(View.VISIBLE);

        toolbar.setNavigationOnClickListener(new ClickAction(this,17));
        Log.d("debug","启动结束");
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Unbinds whenever a bind was requested.
        if(bound){
            // Cleared before unbinding so a later destroy path cannot unbind the same connection
            // again.
            bound = false;
            unbindService(serviceConnection);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Like onCreate, binding needs the overlay permission.
        if(floatService==null && Settings.canDrawOverlays(this)){
            Intent intent = new Intent(this, FloatService.class);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            bound = true;
        }
    }

    @Override
    public final void onTaskCompleted(String result) {
        Log.d("debug", "执行了弹窗"); // 用于调试
        Toast.makeText(this, result, Toast.LENGTH_LONG).show();
    }
}
