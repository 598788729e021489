/*
 * Drives the account screen: it switches between a logged-out and a logged-in panel, shows the
 * stored email and membership expiry, and hosts a settings list of three MenuItem2 rows.
 * onViewCreated binds the views, wires the four buttons to ActionClickListener actions 0 to 3 and
 * the list to SettingsListeners, then calls refreshAccountState. onResume calls it again, syncs
 * the battery switch with the system's optimization state and, when logged in, queues background
 * work. refreshAccountState reads everything from AccountUtils, so it can run again at any time,
 * as the logout dialog does. The static helpers measure and delete file trees and fit an image so
 * it covers its view.
 */
package app.ui.fragment;

import app.coroutine.AccountUtils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import androidx.fragment.app.Fragment;

import app.task2.ActionRunner;
import app.tools.MenuItem2;
import executor.BackgroundExecutor;
import settings.SettingsAdapter;

import top.ralravex.script.R;

public class AccountFragment extends Fragment {
    public View loggedOutPanel;
    public View loggedInPanel;
    public TextView emailText;
    public TextView expireText;
    public View openVipView;
    public View renewView;
    public ImageView avatarView;
    public ImageView loggedInAvatarView;

    public RecyclerView settingsList;
    public SettingsAdapter settingsAdapter;

    /**
     * Raw list of MenuItem2 rows; the adapter is given this same list object, so changing an
     * element's switchState in onResume shows up after notifyDataSetChanged.
     */
    public ArrayList settingItems;

    /**
     * 删除文件夹所有文件，返回删除的数量
     */
    public static int deleteAndCount(File file) {
        // Children are deleted before the directory itself, because File.delete only removes an
        // empty directory; each successful delete adds one, so a folder holding two files gives 3
        // when all succeed.
        int deleteCount = 0;
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // listFiles returns null on an I/O error; the children are then skipped, and the
            // folder's own delete fails if it still holds entries.
            if (children != null) {
                for (File child : children) {
                    deleteCount += deleteAndCount(child);
                }
            }
        }
        if (file.delete()) {
            deleteCount++;
        }
        return deleteCount;
    }

    /**
     * 计算文件大小
     */
    public static long sizeOf(File file) {
        // Directories add no bytes of their own; only regular files add their length, and a path
        // that is neither, such as a missing one, gives 0.
        if (file.isFile()) {
            return file.length();
        }
        if (!file.isDirectory()) {
            return 0L;
        }
        long total = 0L;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += sizeOf(child);
            }
        }
        return total;
    }

    /**
     * set新图片样式
     */
    public static void scaleImageCover(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (drawable == null) {
            return;
        }
        int ivW = view.getWidth();
        int ivH = view.getHeight();
        int dW = drawable.getIntrinsicWidth();
        int dH = drawable.getIntrinsicHeight();
        // Drawables without an intrinsic size, such as color drawables, report -1, so their
        // current bounds are tried instead.
        if (dW <= 0 || dH <= 0) {
            dW = drawable.getBounds().width();
            dH = drawable.getBounds().height();
        }
        // Before layout the view is 0 by 0, and the image is then left untouched; LayoutListener
        // kind 0 calls this once layout has run.
        if (dW <= 0 || dH <= 0 || ivW <= 0 || ivH <= 0) {
            return;
        }
        // The larger ratio makes the image cover both sides, and it is then enlarged 1.42 times
        // more: a 200×100 view and a 100×100 image give max(2, 1) × 1.42 = 2.84, and the 284×284
        // result is shifted by (-42, -92) to centre it, cropping the overflow.
        float scale = Math.max((float) ivW / dW, (float) ivH / dH);
        scale *= 1.42f;
        Matrix m = new Matrix();
        m.setScale(scale, scale);
        m.postTranslate((ivW - dW * scale) * 0.5f,
                (ivH - dH * scale) * 0.5f);

        // setImageMatrix only affects drawing when the scale type is MATRIX.
        view.setScaleType(ImageView.ScaleType.MATRIX);
        view.setImageMatrix(m);

    }


    public final void refreshAccountState() {
        // Reads all state from AccountUtils each time, so it can run from onViewCreated, onResume
        // and after logout without relying on earlier values.
        boolean loggedIn = AccountUtils.isLoggedIn(requireContext());
        loggedOutPanel.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        loggedInPanel.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        if (loggedIn) {
            String email = AccountUtils.getAccountStore(requireContext()).getString("acc_email");
            // A missing or empty stored email shows a dash.
            emailText.setText((email == null || email.isEmpty()) ? "—" : email);
            boolean vip = AccountUtils.isMembershipActive(requireContext());

            openVipView.setVisibility(vip ? View.GONE : View.VISIBLE);
            renewView.setVisibility(vip ? View.VISIBLE : View.GONE);
            if (vip) {
                long exp = AccountUtils.getMembershipExpiresAt(requireContext());
                String text;
                // A member with no expiry time (0 or negative) still gets the 未开通 text.
                if (exp <= 0) {
                    text = "未开通";
                } else {
                    // The stored expiry is in seconds and is scaled to milliseconds for Date;
                    // comparing it with the clock turns a passed expiry into the 已于 … 到期 form.
                    long ms = exp * 1000L;
                    String date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
                            .format(new Date(ms));
                    text = (ms > System.currentTimeMillis()) ? date : "已于 " + date + " 到期";
                }
                expireText.setText(text);
            }
        }
        // Picks the avatar inside whichever panel is visible; the runnable is posted to the view's
        // message queue instead of running at once.
        ImageView target = AccountUtils.isLoggedIn(requireContext()) ? loggedInAvatarView : avatarView;
        if (target != null) {
            target.post(new ActionRunner(15, this, target));
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        loggedOutPanel = view.findViewById(R.id.panel_logged_out);
        loggedInPanel = view.findViewById(R.id.panel_logged_in);
        emailText = view.findViewById(R.id.tv_current_email);
        expireText = view.findViewById(R.id.tv_expire_time);
        openVipView = view.findViewById(R.id.btn_open_vip);
        renewView = view.findViewById(R.id.btn_renew);
        avatarView = view.findViewById(R.id.iv_avatar);
        loggedInAvatarView = view.findViewById(R.id.iv_avatar_loggedin);
        settingsList = view.findViewById(R.id.rv_settings);

        // Action codes 0 to 3 select login, register, membership purchase and logout confirmation
        // in ActionClickListener.
        view.findViewById(R.id.btn_login).setOnClickListener(new ActionClickListener(this, 0));
        view.findViewById(R.id.btn_register).setOnClickListener(new ActionClickListener(this, 1));
        openVipView.setOnClickListener(new ActionClickListener(this, 2));
        view.findViewById(R.id.btn_edit_account).setOnClickListener(new ActionClickListener(this, 3));

        settingItems = new ArrayList<>();
        // 用户反馈群
        settingItems.add(new MenuItem2(
                getString(R.string.menu_feedback_group),
                R.drawable.ic_qq,
                7,
                getString(R.string.menu_feedback_group_desc)
        ));

        // 关闭优化（开关）
        MenuItem2 batteryItem = new MenuItem2();
        batteryItem.iconResId = R.drawable.ic_battery;
        batteryItem.title = "关闭优化";
        batteryItem.description = "管理电池优化设置和后台限制";
        // Function type 5 marks this row; onResume and SettingsListeners find it by that code, not
        // by its position.
        batteryItem.functionType = 5;
        batteryItem.hasSwitch = true;
        // Starts off; onResume replaces it with the real battery optimization state.
        batteryItem.switchState = false;
        settingItems.add(batteryItem);
        // 清理项目
        settingItems.add(new MenuItem2(
                "清理项目",
                R.drawable.ic_file_clear,
                6,
                "清理项目文件和缓存数据"
        ));

        Context context = requireContext();

        ArrayList items = settingItems;


        // The adapter's context and items fields are set directly before it is attached to the
        // list.
        SettingsAdapter adapter = new SettingsAdapter();

        adapter.context = context;
        adapter.items = items;


        settingsAdapter = adapter;

        settingsList.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false));
        settingsList.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));
        settingsList.setAdapter(settingsAdapter);
        // Separate SettingsListeners instances handle row clicks and switch changes, both pointing
        // back to this fragment.
        settingsAdapter.setOnItemClickListener(new SettingsListeners(this));
        settingsAdapter.setOnSwitchChangeListener(new SettingsListeners(this));

        // Fills the panels for the first display; onResume runs it again afterwards.
        refreshAccountState();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshAccountState();

        try {
            Context context = requireContext();
            requireContext();
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // True when the app is already exempt from battery optimization; that value becomes
            // the switch state.
            boolean isIgnoring = pm.isIgnoringBatteryOptimizations(requireContext().getPackageName());

            // 更新适配器中的开关状态
            for (int i = 0; i < settingItems.size(); i++) {
                MenuItem2 item = (MenuItem2) settingItems.get(i);
                // Only the first matching row is updated, and the list is redrawn once before the
                // loop stops.
                if (item.getFunctionType() == 5) { // 根据功能类型识别“关闭优化”项
                    item.setSwitchState(isIgnoring);
                    settingsAdapter.notifyDataSetChanged(); // 刷新列表
                    break;
                }
            }
        } catch (Exception e) {
            // A failure while reading the power state is only printed, so the login check below
            // still runs.
            e.printStackTrace();
        }



        // Background work with code 18 is queued only for a logged-in account, given this fragment
        // and the application context.
        if (AccountUtils.isLoggedIn(requireContext())) {
            Context app = requireContext().getApplicationContext();
            BackgroundExecutor.execute(new ActionRunner(18, this, app));
        }
    }
}
