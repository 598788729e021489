/*
 * Lists membership packages in a two-column grid and enables a pay button only while a package is
 * selected. onCreate finishes at once with a toast when the stored acc_jwt token is empty.
 * Otherwise it binds views, attaches PackPayClickListener codes 0 and 1 to the toolbar navigation
 * and the pay button, shows the loading bar, and queues a PackageListLoader on BackgroundExecutor.
 * updatePayButton reads the adapter's selectedIndex and items. formatDays turns base plus gift
 * days into a label. The activity-result launcher is registered in the constructor.
 */
package top.ralravex.script.ui.home.activity;

import app.coroutine.AccountUtils;

import editor.events.ListenerAdapter;

import membership.PackPayClickListener;
import membership.PackageListLoader;
import membership.PackListAdapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

import androidx.activity.result.contract.ActivityResultContracts;

import app.effect.BaseActivity;

import app.auth.PackageItem;

import executor.BackgroundExecutor;

import top.ralravex.script.R;

/**
 * 充值套餐页：拉取套餐列表
 */
public class MembershipPackPayActivity extends BaseActivity {
    public static final int INITIAL_STATE;
    public RecyclerView packList;
    public ProgressBar loadingBar;
    public TextView emptyText;
    public MaterialButton payButton;

    public PackListAdapter packAdapter;
    /**
     * Bound to the main looper, so runnables posted from background threads run on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Final and assigned in the constructor. registerForActivityResult must be called before the
     * activity reaches STARTED, and construction comes before onCreate.
     */
    public final ActivityResultLauncher<Intent> launcher;

    static {
        INITIAL_STATE = 0;
    }

    public MembershipPackPayActivity() {
        ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();
        launcher = registerForActivityResult(contract, new ListenerAdapter(this, 8));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pack_up);

        // This check runs before any view is bound. The return after finish keeps the rest of
        // onCreate from running.
        if (TextUtils.isEmpty(AccountUtils.getAccountStore(this).getString("acc_jwt"))) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        ((MaterialToolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener(new PackPayClickListener(this, 0));

        packList = findViewById(R.id.rv_pack_list);
        loadingBar = findViewById(R.id.progress_load);
        emptyText = findViewById(R.id.tv_empty);
        payButton = findViewById(R.id.btn_pack_pay);

        // Two columns per row.
        packList.setLayoutManager(new GridLayoutManager(this, 2));
        packAdapter = new PackListAdapter(this);
        packList.setAdapter(packAdapter);
        payButton.setOnClickListener(new PackPayClickListener(this, 1));

        // The loading state is shown before the background load is queued. This class does not
        // hide it again.
        loadingBar.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        BackgroundExecutor.execute(new PackageListLoader(this, 0));
    }

    /**
     * Disabled unless selectedIndex points inside items and the item there is non-null. For
     * example, selectedIndex -1, or 2 with only 2 items, both leave the button disabled. A null
     * adapter also leaves it disabled.
     */
    public final void updatePayButton() {
        boolean enabled = false;
        if (packAdapter != null) {
            PackageItem sel = packAdapter.selectedIndex >= 0 && packAdapter.selectedIndex < packAdapter.items.size()
                    ? (PackageItem) packAdapter.items.get(packAdapter.selectedIndex) : null;
            enabled = sel != null;
        }
        payButton.setEnabled(enabled);
    }

    /**
     * Math.addExact throws on int overflow, and the catch clamps the sum to Integer.MAX_VALUE. For
     * example, 300 + 65 gives 365 and returns the one-year label. 30 + 7 gives 37 and falls
     * through to the days format. Integer.MAX_VALUE + 1 clamps and also uses the days format.
     */
    public final String formatDays(int baseDays, int giftDays) {
        int total;
        try {
            total = Math.addExact(baseDays, giftDays);
        } catch (ArithmeticException e) {
            total = Integer.MAX_VALUE;
        }
        // 99999 天按永久显示
        if (total == 99999) {
            return getString(R.string.pack_duration_permanent);
        }
        // Only exactly 365 maps here. 366 uses the generic days string.
        if (total == 365) {
            return getString(R.string.pack_duration_one_year);
        }
        return getString(R.string.pack_duration_days, total);
    }
}
