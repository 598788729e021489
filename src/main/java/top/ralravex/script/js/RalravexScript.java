/*
 * Exposes accessibility node data and a few file helpers to Rhino scripts.
 * getAllAccessibilityNodeInfo collects nodes through UiNodeFinder and converts each one with
 * toNativeObject. That method copies only the properties named in a caller-supplied field list and
 * recurses into children with the same list, while getNodeFields builds the list of every
 * supported name. Converted objects get the stored scope as parent and the standard Object or
 * Array prototype, so scripts can treat them as ordinary JS values. getProjectRoot and readFile
 * delegate to the script storage helpers.
 */
package top.ralravex.script.js;

import app.coroutine.AssetReader;

import android.content.Context;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

import top.ralravex.script.func.ScriptFiles;
import top.ralravex.script.func.ScriptUtils;
import top.ralravex.script.func.UiNodeFinder;
import top.ralravex.script.struct.IBounds;
import top.ralravex.script.struct.INodeInfo;

public class RalravexScript {

    /**
     * Each of these 28 names has a matching case in toNativeObject's switch. A name added here
     * without a case is skipped silently.
     */
    private static final String[] NODE_FIELDS = {
        "key", "viewIdResourceName", "text", "contentDescription", 
        "className", "childCount", "packageName", "hintText", 
        "inputType", "drawingOrder", "depth", "maxTextLength", 
        "isPassword", "boundsInScreen", "boundsInParent", "isClickable", 
        "isCheckable", "isChecked", "isEditable", "isEnabled", 
        "isScrollable", "isSelected", "isVisibleToUser", "isFocusable", 
        "isFocused", "isLongClickable", "isDismissable", "children"
    };

    private Context context;
    private org.mozilla.javascript.Context ctx;
    private Callable filter;
    private NativeArray arr;
    /**
     * Supplies the parent scope and prototypes for the objects and arrays built by the conversion
     * helpers.
     */
    private Scriptable scope;
    public RalravexScript(Context context, org.mozilla.javascript.Context ctx, Scriptable scope) {
        super();
        this.context = context;
        this.ctx = ctx;
        this.scope = scope;
    }

    /**
     * A null bounds becomes a JS null property rather than an absent one.
     */
    private NativeObject toBoundsObject(IBounds bounds) {
        if (bounds == null) {
            return null;
        }
        NativeObject boundsObj = new NativeObject();
        boundsObj.setParentScope(scope);
        boundsObj.setPrototype(ScriptableObject.getObjectPrototype(scope));
        boundsObj.put("left", boundsObj, bounds.left);
        boundsObj.put("top", boundsObj, bounds.top);
        boundsObj.put("width", boundsObj, bounds.width);
        boundsObj.put("height", boundsObj, bounds.height);
        return boundsObj;
    }

    /**
     * The field list is walked once per node, so its order sets the property insertion order, and
     * unknown names are ignored. Each element must be a string: a non-string throws
     * ClassCastException and a null throws NullPointerException at the switch. Example: ["text",
     * "children"] on a node with two leaf children gives {text, children: [{text}, {text}]}.
     */
    private NativeObject toNativeObject(INodeInfo nodeInfo, NativeArray arr) {
        NativeObject res = new NativeObject();
        res.setParentScope(scope);
        res.setPrototype(ScriptableObject.getObjectPrototype(scope));
        long len = arr.getLength();
        for (int i = 0; i < len; i++) {
            String arrElement = (String)arr.get(i, arr);
            switch (arrElement) {
                case "key":
                    res.put("key", res, nodeInfo.key);
                    break;
                case "viewIdResourceName":
                    res.put("viewIdResourceName", res, nodeInfo.viewIdResourceName);
                    break;
                case "text":
                    res.put("text", res, nodeInfo.text);
                    break;
                case "contentDescription":
                    res.put("contentDescription", res, nodeInfo.contentDescription);
                    break;
                case "className":
                    res.put("className", res, nodeInfo.className);
                    break;
                case "childCount":
                    res.put("childCount", res, nodeInfo.childCount);
                    break;
                case "packageName":
                    res.put("packageName", res, nodeInfo.packageName);
                    break;
                case "hintText":
                    res.put("hintText", res, nodeInfo.hintText);
                    break;
                case "inputType":
                    res.put("inputType", res, nodeInfo.inputType);
                    break;
                case "drawingOrder":
                    res.put("drawingOrder", res, nodeInfo.drawingOrder);
                    break;
                case "depth":
                    res.put("depth", res, nodeInfo.depth);
                    break;
                case "maxTextLength":
                    res.put("maxTextLength", res, nodeInfo.maxTextLength);
                    break;
                case "isPassword":
                    res.put("isPassword", res, nodeInfo.isPassword);
                    break;
                case "boundsInScreen":
                    res.put("boundsInScreen", res, toBoundsObject(nodeInfo.boundsInScreen));
                    break;
                case "boundsInParent":
                    res.put("boundsInParent", res, toBoundsObject(nodeInfo.boundsInParent));
                    break;
                case "isClickable":
                    res.put("isClickable", res, nodeInfo.isClickable);
                    break;
                case "isCheckable":
                    res.put("isCheckable", res, nodeInfo.isCheckable);
                    break;
                case "isChecked":
                    res.put("isChecked", res, nodeInfo.isChecked);
                    break;
                case "isEditable":
                    res.put("isEditable", res, nodeInfo.isEditable);
                    break;
                case "isEnabled":
                    res.put("isEnabled", res, nodeInfo.isEnabled);
                    break;
                case "isScrollable":
                    res.put("isScrollable", res, nodeInfo.isScrollable);
                    break;
                case "isSelected":
                    res.put("isSelected", res, nodeInfo.isSelected);
                    break;
                case "isVisibleToUser":
                    res.put("isVisibleToUser", res, nodeInfo.isVisibleToUser);
                    break;
                case "isFocusable":
                    res.put("isFocusable", res, nodeInfo.isFocusable);
                    break;
                case "isFocused":
                    res.put("isFocused", res, nodeInfo.isFocused);
                    break;
                case "isLongClickable":
                    res.put("isLongClickable", res, nodeInfo.isLongClickable);
                    break;
                case "isDismissable":
                    res.put("isDismissable", res, nodeInfo.isDismissable);
                    break;
                case "children":
                    // A node with no children gets no children property at all, not an empty
                    // array, even when "children" is requested.
                    if (nodeInfo.children != null && nodeInfo.children.length > 0) {
                        NativeArray childrenArr = new NativeArray(nodeInfo.children.length);
                        childrenArr.setParentScope(scope);
                        childrenArr.setPrototype(ScriptableObject.getArrayPrototype(scope));
                        for (int j = 0; j < nodeInfo.children.length; j++) {
                            // The recursion reuses the same field list, so every descendant
                            // carries the same set of requested properties, and depth follows the
                            // collected tree.
                            childrenArr.put(j, childrenArr, toNativeObject(nodeInfo.children[j], arr));
                        }
                        res.put("children", res, childrenArr);
                    }
                    break;
            }
        }
        return res;
    }

    /**
     * Returns {nodes: [...]} with one converted object per top-level INodeInfo, or null when
     * UiNodeFinder returns null. The boolean is passed on as 1 or 0. nodeFields decides which
     * properties each node carries, and passing getNodeFields() requests all of them.
     */
    public NativeObject getAllAccessibilityNodeInfo(boolean callJsFilter, NativeArray nodeFields) {
        INodeInfo[] nodeInfoList = UiNodeFinder.collectNodeInfos(
            callJsFilter ? 1 : 0,
            null,
            1
        );
        if (nodeInfoList == null) return null;
        
        NativeObject root = new NativeObject();
        NativeArray children = new NativeArray(nodeInfoList.length);
        children.setParentScope(scope);
        children.setPrototype(ScriptableObject.getArrayPrototype(scope));
        for (int i = 0; i < nodeInfoList.length; i++) {
            children.put(i, children, toNativeObject(nodeInfoList[i], nodeFields));
        }

        root.put("nodes", root, children);
        return root;

    }

    /**
     * Builds a new array on each call with the names in declaration order, so a script may trim it
     * before passing it to getAllAccessibilityNodeInfo without affecting later calls.
     */
    public NativeArray getNodeFields() {
        NativeArray nodeFields = new NativeArray(NODE_FIELDS.length);
        for (int i = 0; i < NODE_FIELDS.length; i++) {
            nodeFields.put(i, nodeFields, NODE_FIELDS[i]);
        }
        return nodeFields;
    }

    /**
     * A null storage directory is reported as an empty string.
     */
    public String getProjectRoot() {
        String dir = ScriptUtils.getStorageDir();
        if(dir != null) {
            return dir;
        }
        return "";
    }

    public String readFile(String filePath) {
        // Read like the scripts themselves: from storage for the official package, else from the
        // JS base dir in assets (filePath appended with no separator).
        return ScriptFiles.readScriptFile(this.context, filePath);
    }

}
