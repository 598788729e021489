package app.coroutine;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import parcel.ParcelableBase;

public final class OverlayState extends ParcelableBase {
    /**
     * Reading is handled by this creator, so its field ids must match those written below.
     */
    public static final Parcelable.Creator<OverlayState> CREATOR = new ParcelCreator(7);
    public final ArrayList entries;
    public final String caption;
    public final String label;
    public final ArrayList items;
    public final Rect bounds;
    public final float scaleX;
    public final float scaleY;

    /**
     * Lists and bounds are stored as given, not copied. Argument order differs from field order.
     */
    public OverlayState(float scaleX, float scaleY, Rect bounds, String label, String caption, ArrayList items, ArrayList entries) {
        this.label = label;
        this.bounds = bounds;
        this.items = items;
        this.caption = caption;
        this.entries = entries;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // The position returned here must be passed back to finishObject. Field ids 1–7 are fixed
        // and must not be reused.
        int start = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeString(parcel, 1, this.label);
        ParcelWriter.writeParcelable(parcel, 2, this.bounds, i);
        ParcelWriter.writeList(parcel, 3, this.items);
        ParcelWriter.writeString(parcel, 4, this.caption);
        ParcelWriter.writeList(parcel, 5, this.entries);
        // Floats are written as a raw header plus value. The size 4 is the byte width of a float.
        ParcelWriter.writeHeader(parcel, 6, 4);
        parcel.writeFloat(this.scaleX);
        ParcelWriter.writeHeader(parcel, 7, 4);
        parcel.writeFloat(this.scaleY);
        ParcelWriter.finishObject(parcel, start);
    }
}
