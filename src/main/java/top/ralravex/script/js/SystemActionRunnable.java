/*
 * Packs a System instance, a string and a kind into a Runnable that either puts the string on the
 * clipboard or shows it as a toast.
 */
package top.ralravex.script.js;

import top.ralravex.script.js.system.System;

/**
 * Runnable包装
 */
public final class SystemActionRunnable implements Runnable {
    public final String str;
    public final System system;
    public final int kind;

    public SystemActionRunnable(System system, String str, int kind) {
        this.kind = kind;
        this.system = system;
        this.str = str;
    }

    @Override
    public final void run() {
        // System here is the imported script class, not java.lang.System; kind 0 is the clipboard
        // and any other value a toast.
        switch (this.kind) {
            case 0:
                System.applyClipboard(this.system, this.str);
                return;
            default:
                System.applyToast(this.system, this.str);
                return;
        }
    }
}
