// Library branch of app.ui.main.BackPressCallback, moved aside unchanged:
// type 1 is androidx FragmentManager's own OnBackPressedCallback (n0.O_2 = FragmentManager
// internals: execPendingActions, popBackStackImmediate). Nothing in the app builds it. This file
// stays out of the build (<app.excluded> in pom.xml); type 0 keeps its number in
// BackPressCallback.java.
package app.ui.main;

import d.u_2;

import n0.O_2;

final class BackPressCallbackLibrary extends u_2 {
    public final int type;
    public final Object target;

    public BackPressCallbackLibrary(O_2 fragmentManager) {
        super(false);
        this.type = 1;
        this.target = fragmentManager;
    }

    @Override // d.u_2
    public final void a() {
        int type = this.type;
        Object obj = this.target;
        switch (type) {
            default:
                O_2 fragmentManager = (O_2) obj;
                fragmentManager.y(true);
                if (fragmentManager.h.a) {
                    fragmentManager.L();
                    return;
                } else {
                    fragmentManager.g.c();
                    return;
                }
        }
    }
}
