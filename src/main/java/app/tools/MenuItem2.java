/*
 * Mutable data holder for one menu row: a title, an icon resource id, a function-type code and a
 * description, plus a flag for showing a switch and the switch's state. Every field is public and
 * also has a plain getter and setter, except hasSwitch, which has only a setter. Nothing is
 * validated or derived.
 */
package app.tools;

public final class MenuItem2 {
    public String description;
    public int functionType;
    public boolean hasSwitch;
    public int iconResId;
    public boolean switchState;
    public String title;

    /**
     * The switch starts out absent and off; callers enable it afterwards through setHasSwitch and
     * setSwitchState.
     */
    public MenuItem2(final String title, final int iconResId, final int functionType, final String description) {
        this.iconResId = iconResId;
        this.title = title;
        this.description = description;
        this.functionType = functionType;
        this.hasSwitch = false;
        this.switchState = false;
    }

    public final String getDescription() {
        return this.description;
    }

    public final int getFunctionType() {
        return this.functionType;
    }

    public final int getIconResId() {
        return this.iconResId;
    }

    public final boolean getSwitchState() {
        return this.switchState;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setDescription(final String description) {
        this.description = description;
    }

    public final void setFunctionType(final int functionType) {
        this.functionType = functionType;
    }

    public final void setHasSwitch(final boolean hasSwitch) {
        this.hasSwitch = hasSwitch;
    }

    public final void setIconResId(final int iconResId) {
        this.iconResId = iconResId;
    }

    public final void setSwitchState(final boolean switchState) {
        this.switchState = switchState;
    }

    public final void setTitle(final String title) {
        this.title = title;
    }

    /**
     * With the no-argument form, the strings stay null and the numeric and boolean fields take
     * their Java defaults.
     */
    public MenuItem2() {}
}
