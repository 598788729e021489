/*
 * Builds accessibility-node search criteria through chained setters and runs searches against
 * them. Each setter stores one criterion in the shared attribute object and returns this selector.
 * Every search gives the whole selector to a new UiNodeFinder, which also sees the baseNodeInfos
 * list. Single-result searches set a find count of 1 only while they run. Timed and waiting
 * variants repeat the search and empty baseNodeInfos before each try. findBy and findOneBy with
 * another selector load this selector's matched nodes into that selector's baseNodeInfos before
 * searching with it.
 */
package top.ralravex.script.js.uiSelector;

import android.graphics.Rect;
import android.util.Log;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Scriptable;

import top.ralravex.script.func.UiNodeFinder;

public class UiSelector {

    public boolean simpleMode = false;
    public List<AccessibilityNodeInfo> baseNodeInfos;//存放基础的AccessibilityNodeInfo
    public List<AccessibilityNodeInfo> nodeInfos;//存放最后查找的AccessibilityNodeInfo

    /**
     * Holds the criteria from every setter below and travels with this selector into UiNodeFinder;
     * nothing here clears it, so criteria set earlier stay in force for later searches.
     */
    public final AccessibilityNodeInfoAttribute attribute;

    private final Scriptable scope;

    public UiSelector(boolean simpleMode, Scriptable scope) {
        this.attribute = new AccessibilityNodeInfoAttribute();
        this.baseNodeInfos = new ArrayList<>();
        this.nodeInfos = new ArrayList<>();
        this.simpleMode = simpleMode;
        this.scope = scope;
        this.attribute.setScope(scope);
    }

    /**
     * A new UiNodeFinder is built for each call and given this whole selector; a find count is
     * passed only when findOne is positive, so a plain find() sets no cap.
     */
    private ArrayList<UiObject> _find() {
        UiNodeFinder nodeFinder = new UiNodeFinder();
        nodeFinder.setUiSelector(this);
        if (this.attribute.getFindOne() > 0) {
            nodeFinder.setFindCount(this.attribute.getFindOne());
        }

        ArrayList<UiObject> results = nodeFinder.findNodes();
        // Drops the finder's link to this selector once the results have been taken.
        nodeFinder.setUiSelector(null);
        return results;
    }


    /**
     * Returns the first result of a search capped at one, or null when the list is empty.
     */
    private UiObject _findOne() {
        // findOne is cleared again after the search, so later _find() and find() calls on this
        // selector pass no find count.
        this.attribute.setFindOne(1);
        List<UiObject> list = _find();
        this.attribute.setFindOne(0);
        if (list.isEmpty()) {
            return null;
        } else {
            return list.get(0);
        }
    }


    /**
     * Repeats single searches until one matches or the time in milliseconds runs out, with no
     * pause between tries. At least one search always runs: with time 0.0 the first check gives 0
     * - elapsed <= 0 and breaks. With 500.0, a failed try ending 520 ms after start gives -20 and
     * the loop stops.
     */
    private UiObject _findOneBy(Double time) {
        Log.d("debug", "进入了：" + time);
        long start = System.currentTimeMillis();
        UiObject uiObject = null;
        while (uiObject == null) {
            // Empties baseNodeInfos before each try, so base nodes placed here earlier by another
            // selector's findBy or findOneBy are dropped.
            this.baseNodeInfos = new ArrayList<>();
            uiObject = _findOne();
            long end = System.currentTimeMillis();
            if (time - (end - start) <= 0) {
                break;
            }
        }
        Log.d("debug", "结果：" + uiObject);
        return uiObject;
    }


    /**
     * Uses the same timing rule as _findOneBy but repeats find() until the list is non-empty; when
     * time runs out, an empty list is returned, not null.
     */
    public ArrayList<UiObject> _findBy(Double time) {
        ArrayList<UiObject> resultList = new ArrayList<>();
        long start = System.currentTimeMillis();
        while (resultList.isEmpty()) {
            this.baseNodeInfos = new ArrayList<>();
            resultList = find();
            long end = System.currentTimeMillis();
            if (time - (end - start) <= 0) {
                break;
            }
        }
        return resultList;
    }


    /**
     * Builds the Rect in the order left, top, right, bottom; for example, bounds(0, 0, 1080, 200)
     * describes a box 1080 wide and 200 high.
     */
    public UiSelector bounds(int left, int top, int right, int bottom) {
        Rect bounds = new Rect();
        bounds.left = left;
        bounds.top = top;
        bounds.right = right;
        bounds.bottom = bottom;
        this.attribute.setRect(bounds);
        return this;
    }

    public UiSelector checkable(boolean b) {
        this.attribute.setCheckable(b);
        return this;
    }

    public UiSelector checked(boolean b) {
        this.attribute.setChecked(b);
        return this;
    }

    public UiSelector className(String className) {
        this.attribute.setClassName(className);
        return this;
    }

    public UiSelector clickable(boolean b) {
        this.attribute.setClickable(b);
        return this;
    }

    public UiSelector desc(String str) {
        this.attribute.setContentDescribe(str);
        return this;
    }

    public UiSelector descContains(String str) {
        this.attribute.setContainsDesc(str);
        return this;
    }

    /**
     * The pattern is passed on as any Object; how it is read is left to the attribute.
     */
    public UiSelector descMatches(Object str) {
        this.attribute.setMatchesDesc(str);
        return this;
    }

    public UiSelector editable(boolean b) {
        this.attribute.setEditable(b);
        return this;
    }

    public UiSelector enabled(boolean b) {
        this.attribute.setEnabled(b);
        return this;
    }

    /**
     * Runs one capped search with no waiting, so false only means nothing matched at this moment.
     */
    public boolean exists() {
        return _findOne() != null;
    }

    /**
     * 设置过滤函数
     *
     * @param func JSFunction过滤函数
     * @return UiSelector
     */
    @SuppressWarnings("unused")
    public UiSelector filter(Callable func) {
        this.attribute.setFilterFunc(func);
        return this;
    }

    /**
     * Passes whatever find count the attribute holds; after any _findOne that count is 0 again, so
     * no cap is set.
     */
    public ArrayList<UiObject> find() {
        ArrayList<UiObject> list = _find();
        return list;
    }

    /**
     * A Double argument is a timeout in milliseconds. Any other argument is cast to UiSelector and
     * throws ClassCastException if it is not one. This selector's matches replace that
     * selector's baseNodeInfos, and that selector's find() result is returned.
     * This returns null, not an empty list, when this selector finds nothing.
     */
    public ArrayList<UiObject> findBy(Object obj) {
        if (obj instanceof Double) {
            return _findBy((Double) obj);
        }
        UiSelector uiSelector = (UiSelector) obj;
        List<UiObject> uiObjects = _find();
        if (uiObjects == null) {
            return null;
        }
        if (uiObjects.isEmpty()) {
            return null;
        }
        // Replaces the other selector's base list on each call instead of adding to it.
        uiSelector.baseNodeInfos = new ArrayList<>();
        for (int i = 0; i < uiObjects.size(); i++) {
            UiObject uiObject = uiObjects.get(i);
            AccessibilityNodeInfo node = uiObject.getAccessibilityNodeInfo();
            // Matches without a node are skipped rather than added as null.
            if (node == null) continue;
            uiSelector.baseNodeInfos.add(node);
        }
        return uiSelector.find();
    }

    /**
     * Same as findOne(): a single search without waiting.
     */
    public UiObject findOnce() {
        return _findOne();
    }

    public UiObject findOne() {
        return _findOne();
    }

    /**
     * A Double is a timeout in milliseconds handled by _findOneBy. Otherwise the argument must be
     * a UiSelector, and only this selector's first match becomes that selector's single base node
     * before it runs its own single search. Null comes back when this selector finds nothing or
     * the match has no node.
     */
    public UiObject findOneBy(Object obj) {
        if (obj instanceof Double) {
            Log.d("debug", "执行了: _findOneBy");
            return _findOneBy((Double) obj);
        }
        UiSelector uiSelector = (UiSelector) obj;
        UiObject uiObject = _findOne();
        if (uiObject == null) {
            return null;
        }
        AccessibilityNodeInfo node = uiObject.getAccessibilityNodeInfo();
        if (node == null) return null;
        uiSelector.baseNodeInfos = new ArrayList<>();
        uiSelector.baseNodeInfos.add(node);
        return uiSelector._findOne();
    }

    public UiSelector focusable(boolean b) {
        this.attribute.setFocusable(b);
        return this;
    }

    public UiSelector focused(boolean b) {
        this.attribute.setFocused(b);
        return this;
    }


    public UiSelector id(String str) {
        this.attribute.setId(str);
        return this;
    }

    public UiSelector isVisibleToUser(boolean b) {
        this.attribute.setIsVisibleToUser(b);
        return this;
    }

    public UiSelector scrollable(boolean b) {
        this.attribute.setScrollable(b);
        return this;
    }

    public UiSelector selected(boolean b) {
        this.attribute.setSelected(b);
        return this;
    }

    public UiSelector text(String str) {
        this.attribute.setText(str);
        return this;
    }

    public UiSelector textContains(String str) {
        this.attribute.setContainsText(str);
        return this;
    }

    public UiSelector textMatches(Object o) {
        this.attribute.setMatchesText(o);
        return this;
    }


    /**
     * Keeps searching with no time limit until a match appears; only an interrupt during the sleep
     * ends it without a result, by throwing InterruptedException.
     */
    public UiObject waitFindOne() throws InterruptedException {
        UiObject uiObject = null;
        // The 100 ms sleep also runs after the try that succeeds, so even an immediate match
        // returns about 100 ms later.
        while (uiObject == null) {
            this.baseNodeInfos = new ArrayList<>();
            uiObject = _findOne();
            //查不到UiObject时等待100ms再进行下一次while循环，避免内存和CPU消耗高
            TimeUnit.MILLISECONDS.sleep(100);
        }
        return uiObject;
    }


}
