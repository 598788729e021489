/*
 * Turns the semicolon-separated "name" field of a JSON object into typed actions with quoted
 * arguments, and applies a "tid" action by storing a key and value in the session tracker.
 * handleTidAction reads only args, not type, so it accepts any parsed action.
 */
package action;

import helper.ActionTypeHelper;

import config.AppConfigHolder;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONObject;

import session.SessionTracker;

public final class JsAction {
    /**
     * Null when no '(' comes before a later ')'; otherwise at least one string, possibly empty.
     */
    public String[] args;

    public int type;

    public static void handleTidAction(JsAction jsAction) {
        String[] args = jsAction.args;
        // Anything but exactly three args starting with "tid" is ignored; an empty key or value
        // also stores nothing.
        if (args != null && args.length == 3 && TextUtils.equals("tid", args[0])) {
            SessionTracker sessionTracker = SessionTracker.from(AppConfigHolder.getInstance().context);
            if (TextUtils.isEmpty(args[1]) || TextUtils.isEmpty(args[2])) {
                return;
            }
            sessionTracker.store(args[1], args[2]);
        }
    }

    public static ArrayList parseActions(JSONObject json) {
        ArrayList actions = new ArrayList();
        if (json == null) {
            return actions;
        }
        String[] names = null;
        // A missing or empty "name" gives an empty list; split drops trailing empty pieces but
        // keeps inner ones, as in "a;;b".
        String nameValue = json.optString("name", "");
        if (!TextUtils.isEmpty(nameValue)) {
            names = nameValue.split(";");
        }
        for (int index = 0; names != null && index < names.length; index++) {
            String name = names[index];
            // Type 1 also means no match, so empty names, unmatched names and names starting with
            // "none" are all skipped below.
            int type = 1;
            if (!TextUtils.isEmpty(name)) {
                int[] types = ActionTypeHelper.ordinals(6);
                int length = types.length;
                int typeIndex = 0;
                while (typeIndex < length) {
                    int candidate = types[typeIndex];
                    String prefix;
                    switch (candidate) {
                        case 1:
                            prefix = "none";
                            break;
                        case 2:
                            prefix = "js://wappay";
                            break;
                        case 3:
                            prefix = "js://update";
                            break;
                        case 4:
                            prefix = "loc:openweb";
                            break;
                        case 5:
                            prefix = "loc:setResult";
                            break;
                        case 6:
                            prefix = "loc:exit";
                            break;
                        default:
                            throw null;
                    }
                    // The first candidate, in the order ordinals returns them, whose prefix starts
                    // the name wins.
                    if (name.startsWith(prefix)) {
                        type = candidate;
                        break;
                    }
                    typeIndex++;
                }
            }
            if (type != 1) {
                String actionText = names[index];
                JsAction jsAction = new JsAction();
                jsAction.type = type;
                ArrayList argList = new ArrayList();
                // arguments are the quoted values between '(' and ')'
                int openIndex = actionText.indexOf(40);
                int closeIndex = actionText.lastIndexOf(41);
                String[] argArray = null;
                if (openIndex != -1 && closeIndex != -1 && closeIndex > openIndex) {
                    for (String arg : actionText.substring(openIndex + 1, closeIndex).split("' *, *'", -1)) {
                        argList.add(arg.trim().replaceAll("'", "").replaceAll("\"", ""));
                    }
                    argArray = (String[]) argList.toArray(new String[0]);
                }
                jsAction.args = argArray;
                actions.add(jsAction);
            }
        }
        return actions;
    }
}
