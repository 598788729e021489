package top.ralravex.script.func;

import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.accessibility.selecttospeak.SelectToSpeakService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import top.ralravex.script.js.uiSelector.UiObject;
import top.ralravex.script.js.uiSelector.UiSelector;
import top.ralravex.script.struct.IBounds;
import top.ralravex.script.struct.INodeInfo;

/**
 * Runs one selector query against the accessibility tree. findCount caps the number of matches,
 * and 0 means no cap. matchCount only grows in this class, so it keeps counting across calls.
 */
public final class UiNodeFinder {
    public int findCount = 0;
    public int matchCount = 0;
    public UiSelector selector;

// 递归收集所有节点信息
    public static INodeInfo[] collectNodeInfos(final int finish,
                                               AccessibilityNodeInfo[] accessibilityNodeInfo,
                                               int depth) {
        // Nodes are fetched only when the array is null; an empty array gives an empty result. A
        // null from either source leaves the array null, and the method then returns null.
        if (accessibilityNodeInfo==null) {
            Boolean enableRoot = finish==0;  // 0: 根节点, 其他: 所有节点
            List<AccessibilityNodeInfo> tmp = null;
            if(SelectToSpeakService.instance!=null){
                tmp = new ArrayList<>();
                if(!enableRoot){
                    tmp=SelectToSpeakService.getAllAccessibilityNodeInfo();
                }else{
                    AccessibilityNodeInfo rootNode = SelectToSpeakService.instance.getRootInActiveWindow();
                    if(rootNode!=null) {
                        tmp.add(rootNode);
                    }else{
                        // A missing root is reset to null so it reads the same as having no source
                        // at all.
                        tmp=null;
                    };
                }

            }
            if(tmp!=null){
                accessibilityNodeInfo = tmp.toArray(new AccessibilityNodeInfo[0]);
                Log.d("debug","tmp不为null，"+tmp);
            }
        }

        if (accessibilityNodeInfo==null) {
            Log.d("debug","accessibilityNodeInfo==null");
            return null;
        }


        // Sized to the input, but null entries are skipped without advancing index; the unused
        // trailing slots are cut off before returning. Three children with the middle one null
        // give [a, c].
        INodeInfo[] infoList = new INodeInfo[accessibilityNodeInfo.length];
        int index = 0;
        // One Rect is reused for both bound reads of every node. Its values are copied into
        // IBounds before the next read overwrites it.
        Rect rect=new Rect();
        for (AccessibilityNodeInfo info : accessibilityNodeInfo) {
            if (info == null){
                continue;
            }

            info.getBoundsInScreen(rect);
            IBounds boundsInScreen=new IBounds(rect.left , rect.top, rect.width(), rect.height());
            info.getBoundsInParent(rect);
            IBounds boundsInParent=new IBounds(rect.left , rect.top, rect.width(), rect.height());

            int childCount=info.getChildCount();

            // The id comes from this AccessibilityNodeInfo object, not from the view. A fresh
            // fetch of the same view can get a different id.
            INodeInfo nodeInfo = new INodeInfo(System.identityHashCode(info),
                                               info.getViewIdResourceName(),
                                               info.getText()==null?null:info.getText().toString(),
                                               info.getContentDescription()==null?null:info.getContentDescription().toString(),
                                               info.getClassName()==null?null:info.getClassName().toString(),
                                               childCount,
                                               info.getPackageName()==null?null:info.getPackageName().toString(),
                                               info.getHintText()==null?null:info.getHintText().toString(),
                                               info.getInputType(),
                                               info.getDrawingOrder(),
                                               depth,
                                               info.getMaxTextLength(),
                                               info.isPassword(),
                                               boundsInScreen,
                                               boundsInParent,
                                               info.isClickable(),
                                               info.isCheckable(),
                                               info.isChecked(),
                                               info.isEditable(),
                                               info.isEnabled(),
                                               info.isScrollable(),
                                               info.isSelected(),
                                               info.isVisibleToUser(),
                                               info.isFocusable(),
                                               info.isFocused(),
                                               info.isLongClickable(),
                                               info.isDismissable());
            // 递归收集子节点信息
            if (childCount > 0) {
                // The array has childCount slots. A child that getChild returns as null leaves a
                // null slot, which the recursive call skips.
                AccessibilityNodeInfo[] accessibilityNodeInfos = new AccessibilityNodeInfo[childCount];
                for (int i = 0; i < childCount; i++) {
                    AccessibilityNodeInfo childAccessibilityNodeInfo = info.getChild(i);
                    if (childAccessibilityNodeInfo != null) {
                        accessibilityNodeInfos[i] = childAccessibilityNodeInfo;
                    }
                }
                INodeInfo[] children =collectNodeInfos(finish,
                                                               accessibilityNodeInfos,
                                                               depth + 1);
                if(children!=null){
                    nodeInfo.setChildren(children);
                }
            }
            //将节点添加到节点数组的当前index位置，然后index加1
            infoList[index++] = nodeInfo;
        }

        return index == infoList.length ? infoList : Arrays.copyOf(infoList, index);
    }


    /**
     *
     * @return 找到的所有节点
     */
    public ArrayList<UiObject> findNodes() {
        // Always returns a list, never null. It is empty when there is no node data, no match, or
        // an exception.
        ArrayList<UiObject> results = new ArrayList<>();
        try {
            ArrayList<AccessibilityNodeInfo> override = null;
            // 没有已知节点，则获取所有节点
            if (selector.baseNodeInfos.isEmpty()) {
                Boolean enableRoot = selector.simpleMode;
                ArrayList<AccessibilityNodeInfo> all = null;
                if(SelectToSpeakService.instance!=null){
                    all = new ArrayList<>();
                    if(enableRoot){
                        AccessibilityNodeInfo rootNode = SelectToSpeakService.instance.getRootInActiveWindow();
                        if(rootNode!=null){
                            all.add(rootNode);
                        }else{
                            all=null;
                        }

                    }else{
                        all= SelectToSpeakService.getAllAccessibilityNodeInfo();
                    }
                }
                if (all == null) {
                    Log.d("debug","没有节点数据");
                    return results;
                }
                selector.baseNodeInfos.addAll(all);
            }
            Boolean getAllBoolean=false;
            // The id takes priority. When both id and text are set, only the id lookup runs here,
            // and text is left to attribute.filter.
            if (this.selector.attribute.getId() != null) {
                // 基于已知节点，用findAccessibilityNodeInfosByViewId()查找
                override = new ArrayList<>();
                for (AccessibilityNodeInfo info : selector.baseNodeInfos) {
                    List<AccessibilityNodeInfo> nodes = info.findAccessibilityNodeInfosByViewId(this.selector.attribute.getId());
                    if (!nodes.isEmpty()) {
                        override.addAll(nodes);
                    }
                }
                Log.d("debug","id节点数据："+selector.nodeInfos.size()+":"+this.selector.attribute.getId());
                if (override.isEmpty()) {
                    return results;
                }
                selector.nodeInfos = override;
            } else if (this.selector.attribute.getText()!=null  || !this.selector.attribute.getContainsText().isEmpty()) {
                // 基于已知节点，用findAccessibilityNodeInfosByText()查找
                String text=this.selector.attribute.getText()!=null?this.selector.attribute.getText(): (String) this.selector.attribute.getContainsText().get(0);
                override = new ArrayList<>();
                for (AccessibilityNodeInfo info : selector.baseNodeInfos) {
                    List<AccessibilityNodeInfo> nodes = info.findAccessibilityNodeInfosByText(text);
                    if (!nodes.isEmpty()) {
                        override.addAll(nodes);
                    }
                }
                Log.d("debug","text节点数据："+selector.nodeInfos.size()+":"+this.selector.attribute.getText());
                if (override.isEmpty()) {
                    return results;
                }
                selector.nodeInfos = override;
            } else {
                getAllBoolean=true;
            }


            // 既没有 id 也没有 text 条件时，从已知节点递归查找；否则只过滤已找到的节点
            Log.d("debug","getAllBoolean="+getAllBoolean);
            // The full recursive scan runs only when neither id nor text narrowed the set. The
            // platform searches already cover descendants, so their results are filtered flat.
            if(getAllBoolean){
                selector.nodeInfos=filterNodes(info->{
                    return selector.attribute.filter(info);
                }, selector.baseNodeInfos);

            }else{
                // 有id 或 text 条件，直接根据已知的节点遍历查找
                ArrayList<AccessibilityNodeInfo> tmp = new ArrayList<>();
                for (AccessibilityNodeInfo info : selector.nodeInfos) {
                    // Once findCount matches are reached, the remaining candidates are recycled
                    // instead of kept.
                    if(findCount>0 && matchCount>=findCount){
                        recycleNode(info);
                        continue;
                    }
                    if (selector.attribute.filter(info)) {
                        tmp.add(info);
                        matchCount++;
                    }else{
                        recycleNode(info);
                    }

                }
                selector.nodeInfos=tmp;
            }
            if (selector.nodeInfos.isEmpty()) {
                return results;
            }

            // Nodes wrapped in UiObject are not recycled here; they belong to the returned
            // objects.
            for (AccessibilityNodeInfo node : selector.nodeInfos) {
                results.add(new UiObject(node));
            }


        } catch (NullPointerException e) {
            Log.d("debug", "空指针find异常：" + Arrays.toString(e.getStackTrace()));
        } catch (Exception e) {
            Log.d("debug", "find异常：" + e.getMessage());
        }
        return results;
    }


    // 检查节点是否满足条件，并递归查找
    public ArrayList<AccessibilityNodeInfo> filterNodes(
            Function<AccessibilityNodeInfo, Boolean> predicate,
            List<AccessibilityNodeInfo> nodes) {
        // Pre-order and depth-first: each node is tested before its children, so parents come
        // ahead of their descendants in the result.
        ArrayList<AccessibilityNodeInfo> result = new ArrayList<>();
        for (AccessibilityNodeInfo info : nodes) {
            if (info == null) {
                continue;
            }
            // The cap is checked per node, so it also cuts off every subtree visited after the
            // limit is reached.
            if (findCount > 0 && matchCount >= findCount) {
                this.recycleNode(info);
                continue;
            }
            // A node is recycled only when neither it nor any of its descendants matched.
            boolean isRecycle=true;
            // 检查当前节点是否满足所有条件
            if (predicate.apply(info)) {
                result.add(info);
                matchCount++;
                isRecycle=false;
            }

            // 递归查找其子节点
            int count = info.getChildCount();
            if (count == 0) {
                continue;
            }
            for (int i = 0; i < count; i++) {
                AccessibilityNodeInfo childInfo = info.getChild(i);
                //递归查找子节点
                if (childInfo == null) {
                    continue;
                }
                List<AccessibilityNodeInfo> tmp=new ArrayList<>();
                // Each child goes in a one-element list so the same loop handles it. Recursion
                // depth equals tree depth.
                tmp.add(childInfo);
                ArrayList<AccessibilityNodeInfo> children = filterNodes(predicate, tmp);
                if (!children.isEmpty()) {
                    result.addAll(children);
                    isRecycle=false;
                }

            };
            if(isRecycle){
                this.recycleNode(info);
            };

        }
        return result;
    }
    public void recycleNode(AccessibilityNodeInfo node){
        if(node==null){
            return;
        }
        // recycle() is deprecated from TIRAMISU on, so it is only called below that level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU){
            // Cached start nodes are never recycled, because later queries search from them again.
            if(!selector.baseNodeInfos.contains(node)){
                try{
                    node.recycle();
                }catch(Exception e){
                    Log.d("debug","===回收异常了");
                };

            }
        }
    }

    public int getFindCount() {
        return findCount;
    }

    /**
     * A value of 0 or less disables the cap, since every check uses findCount > 0.
     */
    public void setFindCount(int findCount) {
        this.findCount = findCount;
    }
    public void setUiSelector(UiSelector uiSelector) {
        this.selector = uiSelector;
    }
}
