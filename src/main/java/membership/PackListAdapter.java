/*
 * Shows membership packs as cards in a RecyclerView and tracks which one is selected. setItems
 * replaces the list and selects the first pack, onBindViewHolder fills each PackViewHolder and
 * outlines only the selected card, and PackPayClickListener later reads items and selectedIndex to
 * start payment for that pack.
 */
package membership;

import com.google.android.material.color.MaterialColors;

import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.auth.PackageItem;
import app.form.widgets.ActionClickListener;

import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;

import androidx.recyclerview.widget.RecyclerView;

import top.ralravex.script.ui.home.activity.MembershipPackPayActivity;

public final class PackListAdapter
extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Replaced through setItems; PackPayClickListener indexes it directly with selectedIndex.
     */
    public final ArrayList items = new ArrayList();
    public final MembershipPackPayActivity activity;
    /**
     * Position of the selected pack, or -1 for none; it starts at -1 and setItems sets it to 0 or
     * -1.
     */
    public int selectedIndex = -1;

    public PackListAdapter(MembershipPackPayActivity membershipPackPayActivity) {
        this.activity = membershipPackPayActivity;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int n) {
        PackViewHolder holder = (PackViewHolder) viewHolder;
        PackageItem item = (PackageItem) this.items.get(n);
        holder.nameView.setText(item.name);
        String slogan = item.slogan;
        TextView textView = holder.sloganView;
        // Visibility 8 is GONE and 0 is VISIBLE, so a pack without a slogan leaves no empty row.
        if (TextUtils.isEmpty(slogan)) {
            textView.setVisibility(8);
        } else {
            textView.setVisibility(0);
            textView.setText(slogan);
        }
        int state = MembershipPackPayActivity.INITIAL_STATE;
        MembershipPackPayActivity activity = this.activity;
        String duration = activity.formatDays(item.membershipDays, item.bonusDays);
        holder.durationView.setText(duration);
        String price = activity.getString(2131886353, item.price);
        holder.priceView.setText(price);
        MaterialCardView materialCardView = holder.card;
        // Converts 2dp to pixels and truncates: at density 2.75 this gives 5.5, so a 5-pixel
        // stroke.
        int strokeWidth = (int) (materialCardView.getResources().getDisplayMetrics().density * 2.0F);
        boolean selected = n == this.selectedIndex;
        // Unselected cards get width 0, which also clears an outline left on a recycled holder
        // that was bound to the selected pack before.
        materialCardView.setStrokeWidth(selected ? strokeWidth : 0);
        if (selected) {
            // The colour is set only for the selected card, since a width of 0 shows no outline
            // anyway.
            materialCardView.setStrokeColor(ColorStateList.valueOf(MaterialColors.getColor(materialCardView, 2130968881)));
        }
        // Passes the adapter and the bound position n to the listener, so a click acts on this
        // row.
        ActionClickListener listener = new ActionClickListener(this, n, 1);
        holder.itemView.setOnClickListener(listener);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int n) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(2131492950, viewGroup, false);
        return new PackViewHolder(view);
    }

    public final void setItems(ArrayList arrayList) {
        this.items.clear();
        this.items.addAll(arrayList);
        // An empty list gives -1 so nothing is selected; otherwise the first pack is preselected,
        // e.g. three packs start at index 0.
        int n = this.items.isEmpty() ? -1 : 0;
        this.selectedIndex = n;
        // A full refresh rebinds every card, so both the old outline and the new one update.
        this.notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }
}
