/*
 * Comparator with two unrelated orderings chosen by type; FileBrowserFragment sorts directory
 * listings with type 0.
 */
package app.ui.main;

import java.io.File;
import java.util.Comparator;

public final class SortComparator implements Comparator {
    public final int type;

    public SortComparator(int type) {
        this.type = type;
    }

    // Type 0 orders files with directories first, then by name; other types order byte arrays by length, then content.
    @Override
    public final int compare(Object lhs, Object rhs) {
        switch (type) {
            case 0:
                File file = (File) lhs;
                File otherFile = (File) rhs;
                boolean isDirectory = file.isDirectory();
                boolean otherIsDirectory = otherFile.isDirectory();
                // Names compare with String.compareTo, which is case-sensitive, so Zoo sorts
                // before apple because uppercase letters have lower code points.
                if (isDirectory && otherIsDirectory) {
                    return file.getName().compareTo(otherFile.getName());
                }
                if (isDirectory) {
                    return -1;
                }
                return otherIsDirectory ? 1 : file.getName().compareTo(otherFile.getName());
            default:
                byte[] left = (byte[]) lhs;
                byte[] right = (byte[]) rhs;
                if (left.length != right.length) {
                    // Shorter arrays sort first whatever their content, so {9} precedes {0, 0}.
                    return left.length - right.length;
                }
                for (int index = 0; index < left.length; index++) {
                    byte b = left[index];
                    byte other = right[index];
                    if (b != other) {
                        // Bytes are signed, so -1 sorts before 0; lengths and byte differences are
                        // small enough that the subtractions cannot overflow.
                        return b - other;
                    }
                }
                return 0;
        }
    }
}
