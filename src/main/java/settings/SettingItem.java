package settings;

/** One drawer row of a home screen: icon, name and the state of its switch. */
public final class SettingItem {
    public final int imageID;
    public final String name;
    public final boolean checked;

    public SettingItem(int imageID, String name, boolean checked) {
        this.imageID = imageID;
        this.name = name;
        this.checked = checked;
    }

    public int getImageID() {
        return imageID;
    }

    public String getName() {
        return name;
    }

    public boolean getChecked() {
        return checked;
    }
}
