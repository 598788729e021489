package p9;

import android.widget.CompoundButton;

/** A drawer switch row was toggled: the row's name and its new state. */
public interface OnSwitchChangeListener {
    void onSwitchChanged(CompoundButton switchButton, String menuName, boolean isChecked);
}
