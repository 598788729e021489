/*
 * Sets up the main script screen and keeps its side panel and floating-window service in step with
 * the device's permissions. onCreate checks that every required view exists, builds the bindings,
 * and sets the title and logo from the project info. When the project has a host, it also adds
 * bottom-navigation items and the home fragment. onResume binds FloatService once overlay
 * permission is granted, and onDestroy unbinds it. refreshMenu rebuilds three permission switch
 * rows in the side panel on create, on resume and when the panel opens, reusing one adapter after
 * the first call.
 */
package top.ralravex.script;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;
import androidx.viewbinding.ViewBindings;

import com.android.deeke.script.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.Gson;

import app.dispatch.ItemListAdapter;
import app.home.ClickAction;
import app.home.HomeFragment;
import app.home.MultiActionClickListener;

import app.effect.BaseActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import editor.events.ListenerAdapter;

import k9.FloatServiceConnection;

import layout.CoordinatorToolbarBinding;
import layout.FrameDetailBinding;

import n.ServiceState;

import p9.OnSwitchChangeListener;

import settings.SettingItem;

import state.BooleanFlag;

import top.ralravex.script.func.PermissionUtils;
import top.ralravex.script.func.ScriptFiles;
import top.ralravex.script.project.Project;
import top.ralravex.script.project.json.RalravexScriptJsonBottomMenu;
import top.ralravex.script.service.ConsoleCode;
import top.ralravex.script.service.FloatService;
import top.ralravex.script.service.QueueService;

/**
 * Receives switch callbacks through OnSwitchChangeListener, but onSwitchChanged has an empty body,
 * so the switch rows only show state.
 */
public class ScriptActivity extends BaseActivity implements OnSwitchChangeListener {

    /**
     * onCreate assigns floatConnection.floatConnection before onResume uses it to bind. A null
     * floatService is treated as not yet connected.
     */
    public final ServiceState floatConnection = new ServiceState();
    /**
     * Set only in onResume right after bindService is requested; onDestroy reads it to decide
     * whether to unbind.
     */
    private boolean floatBound;

    /**
     * Null until the first refreshMenu call; every later call refills this same instance.
     */
    public ItemListAdapter adapter;

    /**
     * Assigned only when the project host is non-empty, so it stays null otherwise.
     */
    public FragmentManager fragmentManager;

    /**
     * Is 0 on a fresh start, is written by onSaveInstanceState and is read back in onCreate on
     * recreation.
     */
    public int fragmentId;

    public ListView navMenu;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Log.d("debug", "开始启动");
        super.onCreate(savedInstanceState);

        // 加载布局并检查必需的控件
        View rootView = getLayoutInflater().inflate(R.layout.script_activity_main, null, false);
        // missingId always holds the id being checked, so a break reports that view; if android_px
        // is absent, the exception names android_px.
        int missingId = R.id.android_app_download;
        // Each break leaves this block and falls through to the throw after it; the successful
        // path returns from inside instead.
        bindViews:
        {
            // The first four lookups only confirm the views exist; their results are not kept.
            if ((LinearLayout) ViewBindings.findChildViewById(rootView, R.id.android_app_download) == null) {
                break bindViews;
            }
            missingId = R.id.android_id;
            if ((MaterialTextView) ViewBindings.findChildViewById(rootView, R.id.android_id) == null) {
                break bindViews;
            }
            missingId = R.id.android_px;
            if ((MaterialTextView) ViewBindings.findChildViewById(rootView, R.id.android_px) == null) {
                break bindViews;
            }
            missingId = R.id.android_version;
            if ((MaterialTextView) ViewBindings.findChildViewById(rootView, R.id.android_version) == null) {
                break bindViews;
            }
            // The root of the layout must be a FrameLayout. Any other root type throws
            // ClassCastException instead of the missing-view exception.
            FrameLayout drawerLayout = (FrameLayout) rootView;
            missingId = R.id.menu;
            LinearLayout menu = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.menu);
            if (menu == null) {
                break bindViews;
            }
            missingId = R.id.menu_box;
            RelativeLayout menuBox = (RelativeLayout) ViewBindings.findChildViewById(rootView, R.id.menu_box);
            if (menuBox == null) {
                break bindViews;
            }
            missingId = R.id.script_app_bar_main;
            View appBarView = ViewBindings.findChildViewById(rootView, R.id.script_app_bar_main);
            if (appBarView == null) {
                break bindViews;
            }

            // App-bar children are looked up under appBarView, so they have their own tracker and
            // their own throw using appBarView's resources.
            int missingAppBarId = R.id.script_bottom_navigation;
            bindAppBar:
            {
                if ((BottomNavigationView) ViewBindings.findChildViewById(appBarView, R.id.script_bottom_navigation) == null) {
                    break bindAppBar;
                }
                missingAppBarId = R.id.script_fragment_container;
                if ((FragmentContainerView) ViewBindings.findChildViewById(appBarView, R.id.script_fragment_container) == null) {
                    break bindAppBar;
                }
                missingAppBarId = R.id.script_toolbar;
                Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(appBarView, R.id.script_toolbar);
                if (toolbar == null) {
                    break bindAppBar;
                }
                missingAppBarId = R.id.script_toolbar_parent;
                if ((AppBarLayout) ViewBindings.findChildViewById(appBarView, R.id.script_toolbar_parent) == null) {
                    break bindAppBar;
                }
                // appBarView must be a CoordinatorLayout; any other type throws ClassCastException
                // here.
                CoordinatorToolbarBinding appBar = new CoordinatorToolbarBinding((CoordinatorLayout) appBarView, toolbar);
                // Although it is checked inside the app-bar block, a missing nav list breaks the
                // outer block, so missingId names it.
                missingId = R.id.script_nav_menu;
                if ((ListView) ViewBindings.findChildViewById(rootView, R.id.script_nav_menu) == null) {
                    break bindViews;
                }
                FrameDetailBinding binding = new FrameDetailBinding(drawerLayout, menu, menuBox, appBar);

                // Content must be set before setSupportActionBar and before the findViewById calls
                // below and in refreshMenu.
                setContentView(binding.getRoot());
                setSupportActionBar(toolbar);

                // 标记是否是菜单启动
                BooleanFlag isMenuOpened = new BooleanFlag();
                // The same flag object goes to both the toolbar and panel listeners, so they share
                // one open state.
                isMenuOpened.value = false;

                // Through the activity: the action bar would put the activity label back over a
                // title set on the toolbar itself.
                setTitle(Project.info(getApplicationContext()).getName());

                // 读取左侧菜单logo
                ImageView logoImageView = (ImageView) menu.findViewById(R.id.imageView);
                // The stream is closed automatically; if opening fails, the logo only logs and the
                // layout's image stays.
                try (InputStream logoStream = ScriptFiles.openScriptStream(this, Project.info(this).getIcon())) {
                    logoImageView.setImageDrawable(Drawable.createFromStream(logoStream, Project.info(this).getIcon()));
                } catch (IOException e) {
                    Log.d("debug", "logo文件没有配置");
                }

                // 菜单监听
                binding.panel.toolbar.setNavigationOnClickListener(new MultiActionClickListener(2, isMenuOpened, this, binding));
                binding.relativePanel.setOnClickListener(new ClickAction(isMenuOpened, binding, 15));

                // 服务连接实例化
                floatConnection.floatConnection = new FloatServiceConnection(floatConnection, this);

                // 读取主内容
                Log.d("debug", "fragment内容");
                BottomNavigationView bottomNavigationView = findViewById(R.id.script_bottom_navigation);
                Log.d("debug", new Gson().toJson(Project.info(getApplicationContext())));
                // 配置了 host 时才加载底部菜单
                if (!Project.info(getApplicationContext()).getHost().isEmpty()) {
                    // i is both the item id and its order, so three menus become ids 0, 1 and 2 in
                    // list order.
                    int i = 0;
                    for (RalravexScriptJsonBottomMenu buttonMenu : Project.info(getApplicationContext()).getButtonMenus()) {
                        Log.d("debug", buttonMenu.getTitle());
                        // "{NAME}" in a title is replaced with the project name: "{NAME} home"
                        // with name "Demo" gives "Demo home".
                        MenuItem item = bottomNavigationView.getMenu().add(0, i, i, buttonMenu.getTitle().replace("{NAME}", Project.info(getApplicationContext()).getName()));

                        // A missing icon logs, queues a console message and leaves the item
                        // without an icon; i still advances.
                        try (InputStream iconStream = ScriptFiles.openScriptStream(this, buttonMenu.getIcon())) {
                            item.setIcon(Drawable.createFromStream(iconStream, buttonMenu.getIcon()));
                        } catch (IOException e) {
                            Log.d("debug", "图标不存在：" + e.getMessage());
                            QueueService.queueOffer(this, ConsoleCode.CONSOLE, "底部图标不存在：" + buttonMenu.getIcon());
                        }
                        i++;
                    }

                    fragmentManager = getSupportFragmentManager();
                    // HomeFragment is added only on first creation; on recreation the fragment
                    // manager restores the container, so adding again would duplicate it.
                    if (savedInstanceState == null) {
                        fragmentId = 0;
                        fragmentManager.beginTransaction().setReorderingAllowed(true).add(R.id.script_fragment_container, HomeFragment.class, null).commit();
                    } else {
                        // getInt yields 0 when the key is absent.
                        fragmentId = savedInstanceState.getInt("fragmentId");
                    }
                    bottomNavigationView.setOnItemSelectedListener(new ListenerAdapter(this, 3));
                }

                // Runs whether or not a host is configured.
                refreshMenu();
                Log.d("debug", "启动结束");
                return;
            }
            String resourceName = appBarView.getResources().getResourceName(missingAppBarId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        String resourceName = rootView.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated; returning true still lets the menu display.
        return true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Log.d("debug", "ScriptActivity界面销毁");

        // Unbinds whenever a bind was requested, also before the service connected.
        if (floatBound) {
            floatBound = false;
            unbindService(floatConnection.floatConnection);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Refreshing here picks up permission changes the user made in system settings while away.
        refreshMenu();


        // 绑定悬浮窗口
        if (floatConnection.floatService == null) {
            if (Settings.canDrawOverlays(this)) {
                bindService(new Intent(this, FloatService.class), floatConnection.floatConnection, Context.BIND_AUTO_CREATE);
                floatBound = true;
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("fragmentId", this.fragmentId);
    }

    // 侧边栏打开时刷新各个开关
    public final void onDetailPanelOpen() {
        refreshMenu();
    }

    @Override
    public final void onSwitchChanged(CompoundButton compoundButton, String menuName, boolean isChecked) {
    }

    public final void refreshMenu() {
        // The list view is looked up again on each call rather than cached from onCreate.
        navMenu = (ListView) findViewById(R.id.script_nav_menu);
        ArrayList<SettingItem> list = new ArrayList<>();
        // 无障碍权限
        boolean result = PermissionUtils.isAccessibilityServiceEnabled(this);
        list.add(new SettingItem(R.drawable.menu_accessibility, getResources().getString(R.string.menu_accessibility), result));

        boolean isFloatOpen = Settings.canDrawOverlays(this);
        list.add(new SettingItem(R.drawable.menu_float, getResources().getString(R.string.menu_float), isFloatOpen));

        // 其他机型默认视为已开启
        boolean isBackground = true;
        // 小米手机
        if ("xiaomi".equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
            String miuiVersion = null;
            BufferedReader reader = null;
            try {
                // Reads one system property through a shell command; only the first output line is
                // kept, and no output leaves it null.
                InputStream inputStream = Runtime.getRuntime().exec("getprop ro.miui.ui.version.name").getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream), 1024);
                String line = reader.readLine();
                reader.close();
                miuiVersion = line;
            } catch (IOException e) {
                // 读取失败时按非 MIUI 处理
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                    }
                }
            }

            // MIUI 系统通过 AppOps 检查后台权限
            if (!TextUtils.isEmpty(miuiVersion)) {
                AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
                try {
                    // checkOpNoThrow is called through reflection with an op code, this app's uid
                    // and package; any failure, including a null result, ends in the catch.
                    Integer mode = (Integer) appOpsManager.getClass()
                            .getMethod("checkOpNoThrow", int.class, int.class, String.class)
                            .invoke(appOpsManager, 10021, android.os.Process.myUid(), getPackageName());
                    // Mode 0 is AppOpsManager.MODE_ALLOWED, so only that counts as granted.
                    isBackground = mode.intValue() == 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    isBackground = false;
                }
            }
        } else if ("vivo".equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
            // vivo 手机
            Uri uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/start_bg_activity");
            String[] selectionArgs = {getPackageName()};
            try {
                // Granted only if the provider returns a row for this package whose currentstate
                // is 0; a null cursor or no row gives false.
                Cursor cursor = getContentResolver().query(uri, null, "pkgname = ?", selectionArgs, null);
                isBackground = cursor != null && cursor.moveToFirst()
                        && cursor.getInt(cursor.getColumnIndexOrThrow("currentstate")) == 0;
            } catch (Exception e) {
                e.printStackTrace();
                isBackground = false;
            }
        } else if ("oppo".equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
            // OPPO 手机
            isBackground = Settings.canDrawOverlays(this);
        }

        list.add(new SettingItem(R.drawable.menu_background_alert, getResources().getString(R.string.menu_background_alert), isBackground));
        // Later calls replace the items in place, so the list keeps the same adapter. The switch
        // rows use the launcher BaseActivity registered once (getLauncher).
        if (adapter != null) {
            // Clearing and refilling in place keeps the ListView bound to the existing adapter.
            adapter.clear();
            adapter.addAll(list);
            adapter.notifyDataSetChanged();
        } else {
            // Only the first call creates and attaches the adapter.
            adapter = new ItemListAdapter(this, R.layout.item_settings, list, 0);
            navMenu.setAdapter(adapter);
        }
    }

}
