/*
 * Holds the card and its four text views for one pack row, looked up once when the holder is
 * created so binding does not search the view tree again.
 */
package membership;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;

import androidx.recyclerview.widget.RecyclerView;

public final class PackViewHolder
extends RecyclerView.ViewHolder {
    public final MaterialCardView card;
    public final TextView durationView;
    public final TextView nameView;
    public final TextView priceView;
    public final TextView sloganView;

    public PackViewHolder(View view) {
        super(view);
        // The inflated root itself is cast to MaterialCardView, so the row layout's root must be
        // that card or creation throws ClassCastException.
        this.card = (MaterialCardView) view;
        this.nameView = (TextView) view.findViewById(2131296913);
        this.sloganView = (TextView) view.findViewById(2131296915);
        this.durationView = (TextView) view.findViewById(2131296912);
        this.priceView = (TextView) view.findViewById(2131296914);
    }
}
