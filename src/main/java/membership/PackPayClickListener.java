/*
 * Handles the pack screen buttons: kind 0 closes the screen and any other kind opens the cashier
 * for the selected pack. The selection comes from the activity's PackListAdapter, and the cashier
 * is started through the activity's launcher with the pack id, name, price text and a duration
 * line from formatDays.
 */
package membership;

import android.content.Intent;
import android.view.View;

import app.auth.PackageItem;

import java.util.ArrayList;

import top.ralravex.script.ui.home.activity.MembershipPackPayActivity;
import top.ralravex.script.ui.home.activity.MembershipPayCashierActivity;

public final class PackPayClickListener
implements View.OnClickListener {
    public final int kind;
    public final MembershipPackPayActivity activity;

    public PackPayClickListener(MembershipPackPayActivity membershipPackPayActivity, int n) {
        this.kind = n;
        this.activity = membershipPackPayActivity;
    }

    @Override
    public final void onClick(View view) {
        MembershipPackPayActivity activity = this.activity;
        switch (this.kind) {
            case 0: {
                int state = MembershipPackPayActivity.INITIAL_STATE;
                activity.finish();
                return;
            }
            default: {
                PackListAdapter adapter = activity.packAdapter;
                int selectedIndex = adapter.selectedIndex;
                PackageItem item;
                // Both bounds are checked, so -1 from an empty list or an index past the end
                // yields no item; with two packs, index 2 gives null and nothing launches.
                if (selectedIndex >= 0) {
                    ArrayList items = adapter.items;
                    if (selectedIndex < items.size()) {
                        item = (PackageItem) items.get(adapter.selectedIndex);
                    } else {
                        item = null;
                    }
                } else {
                    item = null;
                }
                if (item != null) {
                    long id = item.id;
                    // Packs whose id parsed as 0, or any negative id, are skipped without a
                    // message.
                    if (id > 0L) {
                        Intent intent = new Intent(activity, MembershipPayCashierActivity.class);
                        intent.putExtra("package_id", id);
                        intent.putExtra("package_name", item.name);
                        intent.putExtra("price_display", item.price);
                        // The duration line is built with the same formatDays call as the card, so
                        // the cashier shows matching text.
                        intent.putExtra("duration_line", activity.formatDays(item.membershipDays, item.bonusDays));
                        activity.launcher.launch(intent);
                    }
                }
                return;
            }
        }
    }
}
