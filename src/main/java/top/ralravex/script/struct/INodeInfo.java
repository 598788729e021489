package top.ralravex.script.struct;

/**
 * Snapshot of one accessibility node and its children (UiNodeFinder.collectNodeInfos); field
 * names are the ones RalravexScript.NODE_FIELDS gives scripts.
 */
public class INodeInfo {
    public final int key;
    public final String viewIdResourceName;
    public final String text;
    public final String contentDescription;
    public final String className;
    public final int childCount;
    public final String packageName;
    public final String hintText;
    public final int inputType;
    public final int drawingOrder;
    public final int depth;
    public final int maxTextLength;
    public final boolean isPassword;
    public final IBounds boundsInScreen;
    public final IBounds boundsInParent;
    public final boolean isClickable;
    public final boolean isCheckable;
    public final boolean isChecked;
    public final boolean isEditable;
    public final boolean isEnabled;
    public final boolean isScrollable;
    public final boolean isSelected;
    public final boolean isVisibleToUser;
    public final boolean isFocusable;
    public final boolean isFocused;
    public final boolean isLongClickable;
    public final boolean isDismissable;
    public INodeInfo[] children;

    public INodeInfo(int key,
                     String viewIdResourceName,
                     String text,
                     String contentDescription,
                     String className,
                     int childCount,
                     String packageName,
                     String hintText,
                     int inputType,
                     int drawingOrder,
                     int depth,
                     int maxTextLength,
                     boolean isPassword,
                     IBounds boundsInScreen,
                     IBounds boundsInParent,
                     boolean isClickable,
                     boolean isCheckable,
                     boolean isChecked,
                     boolean isEditable,
                     boolean isEnabled,
                     boolean isScrollable,
                     boolean isSelected,
                     boolean isVisibleToUser,
                     boolean isFocusable,
                     boolean isFocused,
                     boolean isLongClickable,
                     boolean isDismissable) {
        this.key = key;
        this.viewIdResourceName = viewIdResourceName;
        this.text = text;
        this.contentDescription = contentDescription;
        this.className = className;
        this.childCount = childCount;
        this.packageName = packageName;
        this.hintText = hintText;
        this.inputType = inputType;
        this.drawingOrder = drawingOrder;
        this.depth = depth;
        this.maxTextLength = maxTextLength;
        this.isPassword = isPassword;
        this.boundsInScreen = boundsInScreen;
        this.boundsInParent = boundsInParent;
        this.isClickable = isClickable;
        this.isCheckable = isCheckable;
        this.isChecked = isChecked;
        this.isEditable = isEditable;
        this.isEnabled = isEnabled;
        this.isScrollable = isScrollable;
        this.isSelected = isSelected;
        this.isVisibleToUser = isVisibleToUser;
        this.isFocusable = isFocusable;
        this.isFocused = isFocused;
        this.isLongClickable = isLongClickable;
        this.isDismissable = isDismissable;
    }

    public void setChildren(INodeInfo[] children) {
        this.children = children;
    }
}
