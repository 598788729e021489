/*
 * Builds the settings list with four function-typed rows and routes taps to SettingsListener.
 * SettingsListener runs the update check or project cleanup on a background executor through
 * UpdateTask. checkForUpdate reads the first line of a remote version file, extracts a three-part
 * version and compares it segment by segment with the installed versionName. It then posts one
 * UI-thread runnable for the outcome. deleteRecursively and calculateSize walk the file tree for
 * the cleanup. onViewCreated, onResume and SettingsListener all use the same items list, so row
 * positions and function types must agree among them.
 */
package app.ui.main;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.config.RemoteHosts;
import app.dispatch.DispatchTask;
import app.tools.MenuItem2;

import settings.SettingsAdapter;

import top.ralravex.script.R;

/**
 * The static helpers block on network or disk and report back through
 * requireActivity().runOnUiThread.
 */
public class SettingsFragment extends Fragment {

    public RecyclerView settingsList;
    public SettingsAdapter settingsAdapter;
    public ArrayList items;
    public View systemInfoButton;
    public View openSourceButton;

    /**
     * Runs off the UI thread (UpdateTask type 1) and posts at most one UI-thread runnable.
     * UpdateDialogRunnable is posted when the remote version is newer and UpdateTask 3 when it is
     * not. UpdateTask 4 covers a regex miss and UpdateTask 0 an empty line. DispatchTask 4 covers
     * a non-200 status and ErrorRunnable 0 any exception.
     */
    public static void checkForUpdate(SettingsFragment fragment, AlertDialog dialog) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(RemoteHosts.resolve("https://doc.scripthub.example/assets/apk/version.txt"));
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // Both timeouts are 15 seconds; a timeout surfaces as an exception and ends in
            // ErrorRunnable type 0.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("User-Agent", "RalravexScript-Android");

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                String latestVersion;
                try {
                    // Only the first line is read, and the reader is closed even if readLine
                    // throws.
                    latestVersion = reader.readLine();
                } finally {
                    reader.close();
                }

                // null means the body had no line at all; a blank line is handled the same way.
                if (latestVersion != null && !latestVersion.trim().isEmpty()) {
                    // 从文件名中提取版本号
                    Pattern pattern = Pattern.compile("v(\\d+\\.\\d+\\.\\d+)-release\\.apk");
                    // find searches anywhere in the line, so app-v1.4.2-release.apk yields group 1
                    // equal to 1.4.2.
                    Matcher matcher = pattern.matcher(latestVersion);

                    if (matcher.find()) {
                        String newVersion = matcher.group(1);
                        String currentVersion = fragment.getCurrentVersion();

                        // 逐段按数字比较版本号
                        boolean newer = false;
                        String[] newParts = newVersion.split("\\.");
                        String[] currentParts = currentVersion.split("\\.");
                        int max = Math.max(newParts.length, currentParts.length);
                        // Segments compare as numbers, and a missing segment counts as 0. 1.4.2
                        // against 1.4.0 is newer at the third segment. 1.10.0 beats 1.9.0 although
                        // it is lower as text. 1.4 equals 1.4.0, so no update is offered. A
                        // non-numeric installed segment makes parseInt throw, which lands in the
                        // catch below.
                        for (int index = 0; index < max; index++) {
                            int newPart = index < newParts.length ? Integer.parseInt(newParts[index]) : 0;
                            int currentPart = index < currentParts.length ? Integer.parseInt(currentParts[index]) : 0;
                            if (newPart > currentPart) {
                                newer = true;
                                break;
                            }
                            if (newPart < currentPart) {
                                break;
                            }
                        }
                        if (newer) {
                            // The whole raw line is passed on together with both versions.
                            fragment.requireActivity().runOnUiThread(new UpdateDialogRunnable(fragment, dialog, latestVersion, newVersion,
                                    currentVersion));
                        } else {
                            fragment.requireActivity().runOnUiThread(new UpdateTask(fragment, dialog, 3));
                        }
                    } else {
                        fragment.requireActivity().runOnUiThread(new UpdateTask(fragment, dialog, 4));
                    }
                } else {
                    fragment.requireActivity().runOnUiThread(new UpdateTask(fragment, dialog, 0));
                }
            } else {
                fragment.requireActivity().runOnUiThread(new DispatchTask(4, dialog, fragment.requireActivity(), conn));
            }

        } catch (Exception e) {
            e.printStackTrace();
            // getActivity is used here because requireActivity throws once the fragment is
            // detached. With no activity nothing is posted, and the waiting dialog is not
            // dismissed.
            FragmentActivity activity = fragment.getActivity();
            if (activity != null) {
                activity.runOnUiThread(new ErrorRunnable(fragment, dialog, e, 0));
            }
        } finally {
            // Disconnect runs on success and failure alike.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Returns how many files and directories were actually deleted. Children go first because
     * File.delete fails on a non-empty directory, so a folder holding two files gives 3. If a
     * child survives, its parent's delete fails and is not counted. A null listFiles result skips
     * straight to deleting the entry itself.
     */
    public static int deleteRecursively(File file) {
        int deleteCount = 0;
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteCount += deleteRecursively(f);
                }
            }
        }
        if (file.delete()) {
            deleteCount++;
        }
        return deleteCount;
    }

    /**
     * Sums file lengths in bytes over the whole tree. Directories add nothing themselves, and a
     * path that is neither a file nor a directory, such as one that no longer exists, gives 0.
     */
    public static long calculateSize(File file) {
        long size = 0;
        if (file.isFile()) {
            size = file.length();
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    size += calculateSize(f);
                }
            }
        }
        return size;
    }

    /**
     * Falls back to 1.0.0 when the package lookup fails, so the comparison in checkForUpdate still
     * gets three numeric segments.
     */
    private String getCurrentVersion() {
        try {
            PackageInfo packageInfo = requireContext().getPackageManager().getPackageInfo(requireContext().getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "1.0.0";
        }
    }

    /**
     * Builds and shows an AlertDialog, so it must run on the UI thread; ErrorRunnable and
     * UpdateTask call it only from there.
     */
    public final void showUpdateError(String message) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(requireContext());
        dialogBuilder.setTitle("检查更新失败");
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton("确定", null);
        dialogBuilder.show();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    /**
     * Re-reads the battery optimization exemption each time the fragment resumes, so the switch
     * reflects changes made in the system screen that SettingsListener opens. Only the first
     * type-5 row is updated. Any exception is printed and otherwise ignored.
     */
    @Override
    public final void onResume() {
        super.onResume();
        try {
            Context context = requireContext();
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            boolean isIgnoring = powerManager.isIgnoringBatteryOptimizations(requireContext().getPackageName());

            for (int index = 0; index < items.size(); index++) {
                MenuItem2 item = (MenuItem2) items.get(index);
                if (item.getFunctionType() == 5) { // 关闭优化
                    item.setSwitchState(isIgnoring);
                    settingsAdapter.notifyDataSetChanged();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {

        // 创建应用程序部分
        systemInfoButton = view.findViewById(
                R.id.system_info_button
        );
        openSourceButton = view.findViewById(R.id.open_source_btn);

        settingsList = view.findViewById(R.id.function_list);

        // 创建设置列表
        items = new ArrayList<>();

        // The numbers 3 to 6 are function types that identify items. onResume looks up type 5 to
        // sync its switch.
        items.add(new MenuItem2("日志查看", R.drawable.ic_log, 3, "查看应用运行日志和调试信息"));
        items.add(new MenuItem2("检查更新", R.drawable.system_update, 4, "检查应用是否有新版本可用"));
        MenuItem2 batteryItem = new MenuItem2();
        batteryItem.iconResId = R.drawable.ic_battery;
        batteryItem.title = "关闭优化";
        batteryItem.description = "管理电池优化设置和后台限制";
        batteryItem.functionType = 5;
        batteryItem.hasSwitch = true;
        // The switch starts off; onResume sets the real state.
        batteryItem.switchState = false;
        items.add(batteryItem);

        items.add(new MenuItem2("清理项目", R.drawable.ic_file_clear, 6, "清理项目文件和缓存数据"));

        // 设置适配器
        Context context = requireContext();

        ArrayList adapterItems = items;
        // The adapter's context and items are assigned as fields before setAdapter; it holds the
        // same list that onResume and SettingsListener index into.
        SettingsAdapter settingsAdapter = new SettingsAdapter();
        settingsAdapter.context = context;
        settingsAdapter.items = adapterItems;
        this.settingsAdapter = settingsAdapter;
        settingsList.setLayoutManager(new LinearLayoutManager(requireContext()));
        this.settingsList.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));
        settingsList.setAdapter(this.settingsAdapter);

        // Two separate SettingsListener instances, one for row taps and one for switch changes,
        // both backed by this fragment.
        settingsAdapter.setOnItemClickListener(new SettingsListener(this));
        this.settingsAdapter.setOnSwitchChangeListener(new SettingsListener(this));

        systemInfoButton.setOnClickListener(new ActivityLaunchListener(this, 0));
        openSourceButton.setOnClickListener(new ActivityLaunchListener(this, 1));
    }

}
