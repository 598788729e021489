/*
 * Base adapter that subclasses complete with item count, view holder creation and binding; changes
 * go out through one shared observable of registered observers. Stable-ID mode cannot change once
 * observers exist, while the restoration policy may change at any time and each change is
 * announced to them.
 */
package recyclerview;

import android.view.ViewGroup;

public abstract class RecyclerViewAdapter {
    public final AdapterDataObservable observers;
    public boolean hasStableIds;
    public CoroutineElement stateRestorationPolicy;

    public RecyclerViewAdapter() {
        this.observers = new AdapterDataObservable();
        this.hasStableIds = false;
        this.stateRestorationPolicy = CoroutineElement.ALLOW;
    }

    public abstract int getItemCount();

    /**
     * Default for adapters without stable IDs: -1 for every position.
     */
    public long getItemId(int position) {
        return -1L;
    }

    /**
     * A single view type, 0, for all positions unless overridden.
     */
    public int getItemViewType(int position) {
        return 0;
    }

    public abstract void onBindViewHolder(ViewHolder viewHolder, int position);

    public abstract ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType);

    public final void notifyDataSetChanged() {
        this.observers.notifyChanged();
    }

    public void setHasStableIds(boolean hasStableIds) {
        // Must be called before any observer registers; after that it throws instead of switching
        // modes.
        if (this.observers.hasObservers()) {
            throw new IllegalStateException("Cannot change whether this adapter has stable IDs while the adapter has registered observers.");
        }
        this.hasStableIds = hasStableIds;
    }

    public void setStateRestorationPolicy(CoroutineElement coroutineElement) {
        this.stateRestorationPolicy = coroutineElement;
        this.observers.notifyPolicyChanged();
    }

    public final CoroutineElement getStateRestorationPolicy() {
        return this.stateRestorationPolicy;
    }
}
