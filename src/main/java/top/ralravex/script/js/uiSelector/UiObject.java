package top.ralravex.script.js.uiSelector;

import android.view.accessibility.AccessibilityNodeInfo;

/**
 * One node a UiSelector found.
 */
public class UiObject {
    private final AccessibilityNodeInfo accessibilityNodeInfo;

    public UiObject(AccessibilityNodeInfo accessibilityNodeInfo) {
        this.accessibilityNodeInfo = accessibilityNodeInfo;
    }

    public AccessibilityNodeInfo getAccessibilityNodeInfo() {
        return accessibilityNodeInfo;
    }
}
