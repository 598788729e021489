/*
 * Defines a Rhino host object named View. Its script constructor ignores count, log writes one
 * fixed debug line, and count always reads 3.
 */
package top.ralravex.script.js;

import android.util.Log;

import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;
import org.mozilla.javascript.annotations.JSGetter;

public class View extends ScriptableObject {
    private static final long serialVersionUID = 438270592527335642L;

    @Override
    public String getClassName() {
        return "View";
    }

    /**
     * A no-argument constructor lets Rhino build the prototype instance.
     */
    public View() {
    }

    @JSConstructor
    public View(int count) {

    }

    @JSFunction
    public void log() {
        Log.d("RalravexScriptConsole", "-----000");
    }

    @JSGetter
    public int getCount(){
        return 3;
    }
}
