/*
 * Keeps an in-memory list of log entries and shows each as one selectable line of small padded
 * text. setData swaps the whole list and redraws every row, and each bind formats its entry
 * afresh.
 */
package adapters;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import top.ralravex.script.entry.LogEntry;

/** LogActivity's rows: one log entry a row, "time [level] tag: message". */
public final class LogAdapter extends RecyclerView.Adapter<LogAdapter.LogViewHolder> {
    public final List<LogEntry> items = new ArrayList<>();
    /**
     * Milliseconds are kept so entries logged within the same second can still be ordered by eye.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

    /**
     * The list is raw, so any element that is not a LogEntry fails with ClassCastException only
     * later, in onBindViewHolder. Entries are copied into items, so a later change to the caller's
     * list does not show until the next setData. An empty list clears the view.
     */
    public void setData(List list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public LogViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView textView = new TextView(parent.getContext());
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Converts 4dp to pixels. At density 2.0 this gives 8px above and below and 16px on each
        // side.
        int padding = (int) (4 * parent.getResources().getDisplayMetrics().density);
        textView.setPadding(padding * 2, padding, padding * 2, padding);
        textView.setTextSize(12);
        textView.setTextIsSelectable(true);
        return new LogViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(@NonNull LogViewHolder holder, int position) {
        LogEntry entry = items.get(position);
        // The timestamp is read as epoch milliseconds, the unit Date expects.
        holder.text.setText(format.format(new Date(entry.timestamp)) + " [" + entry.level + "] " + entry.tag + ": " + entry.message);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static final class LogViewHolder extends RecyclerView.ViewHolder {
        public final TextView text;

        public LogViewHolder(TextView itemView) {
            super(itemView);
            this.text = itemView;
        }
    }
}
