/*
 * Dialog button handler that sets a fixed checkbox state whenever its button is pressed, whichever
 * button that is.
 */
package app.home;

import android.content.DialogInterface;

import com.google.android.material.checkbox.MaterialCheckBox;

public final class CheckBoxClickListener implements DialogInterface.OnClickListener {
    public final int checkMode;
    public final MaterialCheckBox checkBox;

    public CheckBoxClickListener(MaterialCheckBox checkBox, int checkMode) {
        this.checkMode = checkMode;
        this.checkBox = checkBox;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Mode 0 unchecks the box; every other mode value checks it.
        switch (checkMode) {
            case 0:
                checkBox.setChecked(false);
                break;
            default:
                checkBox.setChecked(true);
        }
    }
}
