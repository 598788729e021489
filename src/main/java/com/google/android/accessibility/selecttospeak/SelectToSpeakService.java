/*
 * Keeps the connected service reachable through a static instance, set on connect and cleared on
 * unbind, so static helpers such as getAllAccessibilityNodeInfo need no reference. On connect, the
 * stored isAccessibilityQuick flag decides whether the service requests the system accessibility
 * button. The button's callback then runs ScriptThreads.runMatchingScripts(true). Events and
 * interrupts are ignored.
 */
package com.google.android.accessibility.selecttospeak;

import android.accessibilityservice.AccessibilityButtonController;
import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Intent;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import java.util.ArrayList;

import top.ralravex.script.func.KeyValueStore;
import top.ralravex.script.func.ScriptThreads;

/**
 * The app's accessibility service: scripts read the screen's nodes through the running instance.
 * Quick control puts the system accessibility button to use: a press stops the running scripts.
 */
public class SelectToSpeakService extends AccessibilityService {

    /**
     * Null until the service connects and again after unbind, so every reader must check it.
     */
    public static SelectToSpeakService instance;

    /**
     * Kept in one field so the instance that is unregistered is the same one that was registered.
     */
    private final AccessibilityButtonController.AccessibilityButtonCallback buttonCallback =
            new AccessibilityButtonController.AccessibilityButtonCallback() {
                @Override
                public void onClicked(AccessibilityButtonController controller) {
                    ScriptThreads.runMatchingScripts(true);
                }
            };

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        instance = this;
        // apply is true here, so the saved setting takes effect as soon as the service connects.
        setQuickControl(new KeyValueStore(this).getBoolean("isAccessibilityQuick"), true);
        Log.d("debug", "无障碍服务已连接");
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        instance = null;
        return super.onUnbind(intent);
    }

    /**
     * The root node of every window on screen; empty while the service is not running.
     */
    public static ArrayList<AccessibilityNodeInfo> getAllAccessibilityNodeInfo() {
        ArrayList<AccessibilityNodeInfo> roots = new ArrayList<>();
        SelectToSpeakService service = instance;
        if (service == null) {
            return roots;
        }
        // Windows whose root is null are skipped, so the list can be shorter than the number of
        // windows.
        for (AccessibilityWindowInfo window : service.getWindows()) {
            AccessibilityNodeInfo root = window.getRoot();
            if (root != null) {
                roots.add(root);
            }
        }
        return roots;
    }

    /**
     * Turns quick control on or off; apply sets the accessibility button of the running service.
     */
    public void setQuickControl(boolean enabled, boolean apply) {
        // With apply false, neither the flag nor the callback changes.
        if (!apply) {
            return;
        }
        AccessibilityServiceInfo info = getServiceInfo();
        // Without service info nothing changes, not even the button callback.
        if (info == null) {
            return;
        }
        if (enabled) {
            info.flags |= AccessibilityServiceInfo.FLAG_REQUEST_ACCESSIBILITY_BUTTON;
        } else {
            info.flags &= ~AccessibilityServiceInfo.FLAG_REQUEST_ACCESSIBILITY_BUTTON;
        }
        // The flag change reaches the system only through setServiceInfo, and the callback is
        // registered or removed after it.
        setServiceInfo(info);
        AccessibilityButtonController controller = getAccessibilityButtonController();
        if (enabled) {
            controller.registerAccessibilityButtonCallback(buttonCallback);
        } else {
            controller.unregisterAccessibilityButtonCallback(buttonCallback);
        }
    }
}
