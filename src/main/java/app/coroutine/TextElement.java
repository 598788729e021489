/*
 * Parcelable record of a text string, its bounding Rect, a list of lines and two float
 * coordinates, written field by field in a tagged layout.
 */
package app.coroutine;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import app.parcel.SafeParcelBase;

public final class TextElement extends SafeParcelBase {

    public final String text;
    public final Rect bounds;
    public final ArrayList lines;
    public final float left;
    public final float top;
    public static final Parcelable.Creator<TextElement> CREATOR = new ParcelCreator(10);

    public TextElement(String text, Rect rect, ArrayList lines, float left, float top) {
        this.text = text;
        this.bounds = rect;
        this.lines = lines;
        this.left = left;
        this.top = top;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // beginObject returns a position that endObject needs in order to close the object, so
        // every field write must happen between the two calls.
        int x = ParcelWriter.beginObject(dest, 20293);
        ParcelWriter.writeString(dest, 1, this.text);
        ParcelWriter.writeParcelable(dest, 2, this.bounds, flags);
        ParcelWriter.writeList(dest, 3, this.lines);
        // Fields carry ids 1 to 5 in declaration order; each float gets an explicit writeHeader
        // with its id before the raw writeFloat.
        ParcelWriter.writeHeader(dest, 4, 4);
        dest.writeFloat(this.left);
        ParcelWriter.writeHeader(dest, 5, 4);
        dest.writeFloat(this.top);
        ParcelWriter.endObject(dest, x);
    }
}
