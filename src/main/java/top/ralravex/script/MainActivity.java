/*
 * Hosts the main screen. It inflates the layout and checks that each required child view exists,
 * shows ProjectFilesFragment under a bottom navigation bar, and fills a side menu with four
 * switches whose states are read fresh on every refresh. It binds the socket server service and
 * starts the HTTP server service during creation, and binds the overlay service on resume once
 * overlay drawing is allowed. A shared ServiceState object holds the connections, the socket
 * intent, the bound services and the last toggled switch, and is passed to the connection objects
 * and to the develop-switch handler. onDestroy stops the socket server and unbinds the bound
 * services.
 */
package top.ralravex.script;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;
import androidx.viewbinding.ViewBindings;

import com.android.deeke.script.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textview.MaterialTextView;

import adapters.SettingsAdapter;

import app.dispatch.DispatchTask;
import app.ui.fragment.ProjectFilesFragment;

import editor.events.ListenerAdapter;

import g0.MediaProjectionCallback;

import g8.NavMenuController;

import app.effect.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import k9.SocketServiceConnection;

import n.ServiceState;

import layout.CoordinatorBinding;
import layout.FrameBinding;

import p9.OnSwitchChangeListener;

import settings.SettingItem;

import top.ralravex.script.func.PermissionUtils;
import top.ralravex.script.func.ScriptUtils;
import top.ralravex.script.service.FloatService;
import top.ralravex.script.service.HttpServerService;
import top.ralravex.script.service.SocketServerService;

import k9.FloatServiceConnection;

@SuppressWarnings("ALL")
public class MainActivity extends BaseActivity implements OnSwitchChangeListener {
    /**
     * Has the same value as case 0 in onRequestPermissionsResult, the branch that creates the
     * script folder.
     */
    public static final int REQUEST_CODE = 0;
    //侧边栏
    public ListView navMenu;
    /**
     * Created on the first refreshNavMenu call and refilled in place on later calls, so the list
     * view keeps a single adapter.
     */
    public SettingsAdapter navMenuAdapter;
    //底部导航栏
    public FragmentManager fragmentManager;
    public int selectedNavItem;
    //请求权限：permissionLauncher (BaseActivity)
    //多媒体投影授权
    public MediaProjectionCallback projectionLauncher;
    public MediaProjectionManager mediaProjectionManager;
    //服务状态存储类
    public final ServiceState serviceState = new ServiceState();
    /**
     * Records that a bind to FloatService was requested in onResume, so onDestroy can unbind it
     * even if serviceState.floatService was never set.
     */
    private boolean floatBound;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化页面
        View view = getLayoutInflater().inflate(R.layout.activity_main, null, false);
        // 检查布局中必需的视图，缺少时抛出异常
        int id = R.id.android_id;
        // Before each lookup, id is moved to the id about to be checked, so a failed lookup breaks
        // out with id naming the missing view, and the throw after this block reports that name;
        // for example, a missing android_ip leaves id equal to R.id.android_ip.
        missingView:
        {
            if ((MaterialTextView) ViewBindings.findChildViewById(view, R.id.android_id) == null) break missingView;
            id = R.id.android_ip;
            if ((MaterialTextView) ViewBindings.findChildViewById(view, R.id.android_ip) == null) break missingView;
            id = R.id.android_px;
            if ((MaterialTextView) ViewBindings.findChildViewById(view, R.id.android_px) == null) break missingView;
            id = R.id.android_version;
            if ((MaterialTextView) ViewBindings.findChildViewById(view, R.id.android_version) == null) break missingView;
            id = R.id.app_bar_main;
            View appBarView = ViewBindings.findChildViewById(view, R.id.app_bar_main);
            if (appBarView == null) break missingView;
            int appBarId = R.id.bottom_navigation;
            // Uses the same scheme for children of the app bar view; a failure here is reported
            // through appBarId, resolved against the app bar's resources.
            appBarMissingView:
            {
                if ((BottomNavigationView) ViewBindings.findChildViewById(appBarView, R.id.bottom_navigation) == null) break appBarMissingView;
                appBarId = R.id.fragment_container;
                if ((FragmentContainerView) ViewBindings.findChildViewById(appBarView, R.id.fragment_container) == null) break appBarMissingView;
                appBarId = R.id.toolbar;
                Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(appBarView, R.id.toolbar);
                if (toolbar == null) break appBarMissingView;
                appBarId = R.id.toolbar_parent;
                if ((AppBarLayout) ViewBindings.findChildViewById(appBarView, R.id.toolbar_parent) == null) break appBarMissingView;
                CoordinatorBinding appBarMain = new CoordinatorBinding((CoordinatorLayout) appBarView, toolbar);
                // The root of activity_main must itself be a FrameLayout. Any other root type
                // throws ClassCastException here rather than the missing-view exception.
                FrameLayout drawerLayout = (FrameLayout) view;
                // These lookups sit inside the inner block but break the outer label, so their
                // failures are reported through id, not appBarId.
                id = R.id.menu;
                LinearLayout menu = (LinearLayout) ViewBindings.findChildViewById(view, R.id.menu);
                if (menu == null) break missingView;
                id = R.id.menu_box;
                RelativeLayout menuBox = (RelativeLayout) ViewBindings.findChildViewById(view, R.id.menu_box);
                if (menuBox == null) break missingView;
                id = R.id.nav_menu;
                if ((ListView) ViewBindings.findChildViewById(view, R.id.nav_menu) == null) break missingView;
                // Built only after every check has passed; its root is the inflated view, which
                // becomes the content view.
                FrameBinding binding = new FrameBinding(drawerLayout, appBarMain, menu, menuBox);
                setContentView(binding.getRoot());

                //底部导航栏
                BottomNavigationView navigationView = findViewById(R.id.bottom_navigation);
                fragmentManager = getSupportFragmentManager();
                // Starts on item 1 because ProjectFilesFragment is the fragment added to the
                // container just below. After recreation the fragment manager restores it.
                selectedNavItem = R.id.home_bottom_navigation_item_1;
                // Skipped on recreation because the restored fragment is already in the container,
                // and adding it again would put a second instance there.
                if (savedInstanceState == null) {
                    fragmentManager.beginTransaction().setReorderingAllowed(true).add(R.id.fragment_container, ProjectFilesFragment.class, null).commit();
                }
                navigationView.setOnItemSelectedListener(new ListenerAdapter(this, 15));
                // Uses the toolbar instance that was found during the checks above.
                setSupportActionBar(toolbar);

                //侧边栏
                new NavMenuController(binding, this);

                //监听服务
                serviceState.floatConnection = new FloatServiceConnection(serviceState, this);
                // floatConnection, created on the line above, is bound only later in onResume,
                // while the socket service is bound now with BIND_AUTO_CREATE, which creates it
                // for as long as the binding lasts.
                serviceState.socketConnection = new SocketServiceConnection(serviceState, this);
                Intent serviceIntent = new Intent(this, SocketServerService.class);
                // Kept in serviceState so that onSwitchChanged and onDestroy start, stop and
                // rebind with this same intent.
                serviceState.serviceIntent = serviceIntent;
                bindService(serviceIntent, serviceState.socketConnection, Context.BIND_AUTO_CREATE);
                // Must run after setContentView, because it looks up nav_menu with findViewById.
                refreshNavMenu();

                //启动HTTP服务
                startForegroundService(new Intent(this, HttpServerService.class));

                // 获取多媒体投影管理器
                mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                // 注册请求权限
                ActivityResultContracts.RequestMultiplePermissions permission = new ActivityResultContracts.RequestMultiplePermissions();
                // Stored in the permissionLauncher field inherited from BaseActivity;
                // registerForActivityResult has to be called during creation, before the activity
                // is started, or it throws.
                permissionLauncher = registerForActivityResult(permission, new MediaProjectionCallback(this));
                // Returns before either throw, which can be reached only through a break.
                return;
            }
            // Reached only when a break leaves the inner block.
            throw new NullPointerException("Missing required view with ID: ".concat(appBarView.getResources().getResourceName(appBarId)));
        }
        // Reached only when a break leaves the outer block.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so the options menu has no entries.
        return true;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:
                // Ignores the grantResults array and checks the permission again directly;
                // returning here also skips the super call at the end.
                if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                //执行创建文件夹
                File externalStorageDirectory = Environment.getExternalStorageDirectory();
                // Makes a folder directly under the external storage root; mkdirs creates any
                // missing parents, and an existing folder is left as it is.
                File file = new File(externalStorageDirectory, "ralravexScript");
                Log.d("debug", "开始创建文件：" + file);
                if (!file.exists()) {
                    if (file.mkdirs()) {
                        Log.d("debug", "文件夹创建成功");
                    } else {
                        Log.d("debug", "文件夹创建失败");
                    }
                }
                break;
            // Request code 1 does nothing here but still reaches the super call.
            case 1:
                break;
            // Every request code other than 0 and 1 comes here.
            default:
                // 获取SubscriptionManager
                SubscriptionManager subscriptionManager = (SubscriptionManager) getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                Log.d("debug", "subscriptionManager:" + subscriptionManager.toString());
                // As in case 0, returning early skips the super call.
                if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // 获取所有活动的SIM卡信息列表
                List<SubscriptionInfo> subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
                // A null list skips the loop.
                if (subscriptionInfoList != null) {
                    for (SubscriptionInfo subscriptionInfo : subscriptionInfoList) {

                        Log.d("debug", "ICCID:" + subscriptionInfo.getIccId());
                        Log.d("debug", "Number:" + subscriptionInfo.getNumber());
                    }
                }

                break;
        }
        // Runs only for branches that finish with break.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    public final void onDestroy() {
        Log.d("debug", "ScriptActivity界面销毁");
        // Stops the socket server and its started service only while the server reports that it is
        // running.
        if (SocketServerService.isRunning()) {
            serviceState.socketService.stop();
            stopService(serviceState.serviceIntent);
        }
        // Unbinds whenever a bind was requested, also before the service connected.
        if (floatBound) {
            floatBound = false;
            unbindService(serviceState.floatConnection);
            serviceState.floatService = null;
        }
        // Unbinds the socket connection only when socketService has been set, then drops the
        // connection.
        if (serviceState.socketService != null) {
            unbindService(serviceState.socketConnection);
            serviceState.socketConnection = null;
        }
        if (serviceState.serviceIntent != null) {
            serviceState.serviceIntent = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Rebuilds the switch states on every resume, so permissions changed on other screens are
        // shown.
        refreshNavMenu();
        // Binds the overlay service only when no float service is set and overlay drawing is
        // allowed; floatBound records the request for onDestroy.
        if (serviceState.floatService == null && Settings.canDrawOverlays(this)) {
            bindService(new Intent(this, FloatService.class), serviceState.floatConnection, Context.BIND_AUTO_CREATE);
            floatBound = true;
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    /*侧边栏切换部分实现*/
    @Override
    public final void onSwitchChanged(CompoundButton switchButton, String menuName, boolean isChecked) {
        // Only the develop switch is handled here; toggles of any other menu name have no effect.
        if (Objects.equals(menuName, getResources().getString(R.string.menu_develop))) {
            Log.d("debug", "开发模式--");
            // The switch is kept in serviceState, which is handed to DispatchTask below.
            serviceState.switchButton = switchButton;
            if (isChecked) {
                // When the server already reports that it is running, turning the switch on only
                // logs.
                if (SocketServerService.isRunning()) {
                    Log.d("debug", "启动中");
                } else {
                    String ipAddress = ScriptUtils.getLocalIp();
                    Log.d("debug", "ip:" + ipAddress);
                    // With no local IP, the message is posted to the UI thread through
                    // DispatchTask and the service is not started.
                    if (ipAddress.isEmpty()) {
                        Runnable runnableCode = new DispatchTask(10, serviceState, "未获取到局域网IP，请连接WiFi后再开启", MainActivity.this);
                        runOnUiThread(runnableCode);
                    } else {
                        // Starts the same intent that onCreate bound, so the bound service also
                        // becomes a started service.
                        startService(serviceState.serviceIntent);
                    }
                }
            }
            // 如果是关闭Server
            else if (serviceState.serviceIntent != null) {
                unbindService(serviceState.socketConnection); //断开与Service的绑定
                stopService(serviceState.serviceIntent); //强制关闭后台Service
                // 注意。处理掉之前的serviceIntent，下面初始化重新绑定服务
                // 解绑后，connection和serviceIntent并不会被清空，也就无法区分是否开启Service
                serviceState.serviceIntent = null;
                // A new connection and intent are bound right away, so the activity stays bound
                // while the switch is off, and BIND_AUTO_CREATE creates the service again without
                // starting it.
                serviceState.socketConnection = new SocketServiceConnection(serviceState, this);
                Intent serviceIntent = new Intent(this, SocketServerService.class);
                serviceState.serviceIntent = serviceIntent;
                bindService(serviceIntent, serviceState.socketConnection, Context.BIND_AUTO_CREATE);
                Log.d("debug", "关闭服务");
            } else {
                Log.d("debug", "服务没有了");
            }
        }
    }

    // 侧边栏打开时刷新各个按钮
    public final void onMenuOpen() {
        refreshNavMenu();
    }

    //复位侧边栏各个按钮
    public final void refreshNavMenu() {
        // Looked up on every call, so this must run after setContentView.
        navMenu = findViewById(R.id.nav_menu);
        // 创建菜单项并添加到菜单列表中
        List<SettingItem> menuItems = new ArrayList<>();
        // Always four items, in a fixed order, each with its on state read at call time:
        // accessibility enabled, overlay allowed, media projection granted, socket server running.
        menuItems.add(new SettingItem(R.drawable.menu_accessibility, getResources().getString(R.string.menu_accessibility), PermissionUtils.isAccessibilityServiceEnabled(MainActivity.this)));
        menuItems.add(new SettingItem(R.drawable.menu_float, getResources().getString(R.string.menu_float), Settings.canDrawOverlays(this)));
        menuItems.add(new SettingItem(R.drawable.menu_image_color, getResources().getString(R.string.menu_image_color), ((MyApplication) getApplication()).getMediaProjectionGranted()));
        menuItems.add(new SettingItem(R.drawable.menu_develop, getResources().getString(R.string.menu_develop), SocketServerService.isRunning()));
        Log.d("debug", "存渲染数据" + menuItems.size());
        // Later calls replace the contents of the existing adapter instead of creating a new one.
        if (navMenuAdapter != null) {
            navMenuAdapter.clear();
            navMenuAdapter.addAll(menuItems);
            navMenuAdapter.notifyDataSetChanged();
        } else {
            // On the first call, this activity, which implements OnSwitchChangeListener, is passed
            // to the adapter as its item listener.
            navMenuAdapter = new SettingsAdapter(this, R.layout.item_settings, menuItems);
            navMenuAdapter.setOnNavMenuItemClickListener(this);
            navMenu.setAdapter(navMenuAdapter);
        }
    }
}
