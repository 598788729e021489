/*
 * Packs the arguments of one deferred call into a Runnable, and kind chooses the target when it
 * runs. Kind 0 shows a confirm dialog with an AtomicBoolean and a latch, and kind 1 shows an input
 * dialog with a StringBuilder and a latch. Any other kind runs a script through Engines with a
 * Scriptable scope. The fields are loosely typed, so callers must store, for each kind, the exact
 * types that run() casts them to.
 */
package top.ralravex.script.js;

import java.io.Serializable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.mozilla.javascript.Scriptable;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object owner;
    public final String name;
    public final Object label;
    public final Serializable payload;
    public final Object argument;

    /**
     * For kind 0, label must be a String and argument a CountDownLatch. For other kinds apart from
     * 1, argument must be a Scriptable.
     */
    public DispatchRunnable(Object owner, String name, String label, Serializable payload, Object argument, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.name = name;
        this.label = label;
        this.payload = payload;
        this.argument = argument;

    }

    /**
     * Fixes kind at 1 and stores the StringBuilder as payload, where the input dialog branch
     * expects it.
     */
    public DispatchRunnable(Dialogs owner, Object label, String name, CountDownLatch argument, StringBuilder payload) {
        this.kind = 1;
        this.owner = owner;
        this.label = label;
        this.name = name;
        this.argument = argument;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                AtomicBoolean flag = (AtomicBoolean) this.payload;
                CountDownLatch confirmLatch = (CountDownLatch) this.argument;
                String confirmName = this.name;
                String confirmLabel = (String) this.label;
                Dialogs.showConfirmDialog((Dialogs) this.owner, confirmName, confirmLabel, flag, confirmLatch);
                return;
            case 1:
                CountDownLatch inputLatch = (CountDownLatch) this.argument;
                StringBuilder inputBuilder = (StringBuilder) this.payload;
                Object inputLabel = this.label;
                String inputName = this.name;
                Dialogs.showInputDialog((Dialogs) this.owner, inputLabel, inputName, inputLatch, inputBuilder);
                return;
            default:
                // The payload is cast to String here. Name, label, text and scope reach Engines in
                // that order.
                String text = (String) this.payload;
                org.mozilla.javascript.Scriptable scope = (Scriptable) this.argument;
                Engines.executeScriptTask((Engines) this.owner, this.name, (String) this.label, text, scope);
        }
    }
}
