/*
 * Holds the conditions a UiSelector builds up and tests nodes against them. Every setter except
 * setContainsText overwrites its one condition, while setContainsText appends to a list. filter
 * reads the node's text and description once, checks the conditions in a fixed order and returns
 * false at the first one that fails. The script's filter function comes last, so it runs only on
 * nodes that passed every other check, in the scope given by setScope.
 */
package top.ralravex.script.js.uiSelector;

import android.graphics.Rect;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

import app.coroutine.ScriptHelper;

/**
 * The conditions of a UiSelector. A condition left unset (null) is not checked; filter passes a
 * node only when every set condition holds.
 */
public class AccessibilityNodeInfoAttribute {
    private Scriptable scope;
    /**
     * Defaults to 0 and is only stored here for callers; filter does not read it.
     */
    private int findOne = 0;

    private String id;
    private String text;
    /**
     * Each repeated textContains adds another entry, and every entry must occur in the node's
     * text.
     */
    private final List<String> containsText = new ArrayList<>();
    private Object matchesText;
    private String contentDescribe;
    private String containsDesc;
    private Object matchesDesc;
    private String className;
    private Rect rect;
    /**
     * Boolean objects rather than primitives, so null means "not checked", which is distinct from
     * false.
     */
    private Boolean checkable;
    private Boolean checked;
    private Boolean clickable;
    private Boolean editable;
    private Boolean enabled;
    private Boolean focusable;
    private Boolean focused;
    private Boolean scrollable;
    private Boolean selected;
    private Boolean isVisibleToUser;
    private Callable filterFunc;

    public void setScope(Scriptable scope) {
        this.scope = scope;
    }

    public int getFindOne() {
        return findOne;
    }

    public void setFindOne(int findOne) {
        this.findOne = findOne;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Every textContains value given; each must be in the node's text.
     */
    public List getContainsText() {
        return containsText;
    }

    /**
     * Appends rather than replaces; nothing in this class clears the list.
     */
    public void setContainsText(String str) {
        this.containsText.add(str);
    }

    public void setMatchesText(Object matchesText) {
        this.matchesText = matchesText;
    }

    public void setContentDescribe(String contentDescribe) {
        this.contentDescribe = contentDescribe;
    }

    public void setContainsDesc(String containsDesc) {
        this.containsDesc = containsDesc;
    }

    public void setMatchesDesc(Object matchesDesc) {
        this.matchesDesc = matchesDesc;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setIsVisibleToUser(boolean isVisibleToUser) {
        this.isVisibleToUser = isVisibleToUser;
    }

    public void setFilterFunc(Callable filterFunc) {
        this.filterFunc = filterFunc;
    }

    /**
     * Regexes (textMatches, descMatches) go through ScriptHelper.matchesPattern; the filter
     * function gets the node as a UiObject and passes it when it returns a truthy value.
     */
    public boolean filter(AccessibilityNodeInfo info) {
        // Both values are null when the node has none, and then any text or description condition
        // that is set fails.
        String nodeText = info.getText() == null ? null : info.getText().toString();
        String nodeDesc = info.getContentDescription() == null ? null : info.getContentDescription().toString();
        // This is an exact match against the full view id resource name; a node without one fails
        // whenever id is set.
        if (id != null && !id.equals(info.getViewIdResourceName())) return false;
        if (text != null && !text.equals(nodeText)) return false;
        for (String part : containsText) {
            if (nodeText == null || !nodeText.contains(part)) return false;
        }
        if (matchesText != null && (nodeText == null || !ScriptHelper.matchesPattern(matchesText, nodeText))) return false;
        if (contentDescribe != null && !contentDescribe.equals(nodeDesc)) return false;
        if (containsDesc != null && (nodeDesc == null || !nodeDesc.contains(containsDesc))) return false;
        if (matchesDesc != null && (nodeDesc == null || !ScriptHelper.matchesPattern(matchesDesc, nodeDesc))) return false;
        // An exact compare with the class name string, for example android.widget.Button; there is
        // no match on a suffix.
        if (className != null && (info.getClassName() == null || !className.equals(info.getClassName().toString()))) return false;
        if (rect != null) {
            Rect bounds = new Rect();
            info.getBoundsInScreen(bounds);
            // Rect.equals compares all four edges, so a node passes only if its screen bounds
            // equal rect exactly.
            if (!rect.equals(bounds)) return false;
        }
        // The Boolean is unboxed for the comparison, so for example a set value of false passes
        // only nodes that are not checkable.
        if (checkable != null && checkable != info.isCheckable()) return false;
        if (checked != null && checked != info.isChecked()) return false;
        if (clickable != null && clickable != info.isClickable()) return false;
        if (editable != null && editable != info.isEditable()) return false;
        if (enabled != null && enabled != info.isEnabled()) return false;
        if (focusable != null && focusable != info.isFocusable()) return false;
        if (focused != null && focused != info.isFocused()) return false;
        if (scrollable != null && scrollable != info.isScrollable()) return false;
        if (selected != null && selected != info.isSelected()) return false;
        if (isVisibleToUser != null && isVisibleToUser != info.isVisibleToUser()) return false;
        if (filterFunc != null) {
            // Enters a Context on the calling thread, nested if one is already entered there; the
            // exit in finally keeps enter and exit balanced even if the function throws.
            Context cx = Context.enter();
            try {
                Object result = filterFunc.call(cx, scope, scope, new Object[]{Context.javaToJS(new UiObject(info), scope)});
                // JavaScript truthiness applies: 0, "", null and undefined reject the node, while
                // any object or non-empty string passes it.
                return Context.toBoolean(result);
            } finally {
                Context.exit();
            }
        }
        return true;
    }
}
