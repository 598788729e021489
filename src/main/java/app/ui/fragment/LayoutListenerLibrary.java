// Library branches of app.ui.fragment.LayoutListener, moved aside unchanged:
// 1 CascadingMenuPopup, 2 StandardMenuPopup, 3 AppCompatSpinner, default
// AppCompatSpinner.DropdownPopup global-layout listeners. Nothing in the app builds a
// LayoutListener with these kinds, and they need appcompat internals that are not public. This
// file stays out of the build (<app.excluded> in pom.xml); kind 0 keeps its number in
// LayoutListener.java.
package app.ui.fragment;

import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;

import menu.MenuPopupEntry;
import menu.MultiMenuPopup;
import menu.SingleMenuPopup;

import widget.PopupSpinner;
import widget.SpinnerDropdown;

final class LayoutListenerLibrary implements ViewTreeObserver.OnGlobalLayoutListener {
    public int kind;
    public Object target;

    public final void onGlobalLayout() {
        switch (this.kind) {
            case 1:
                MultiMenuPopup multiPopup = (MultiMenuPopup) this.target;
                if (multiPopup.isShowing()) {
                    ArrayList<MenuPopupEntry> entries = multiPopup.showingMenus;
                    // With no open menus, or a modal first window, the popup is left as it is.
                    if (entries.size() <= 0 || entries.get(0).window.modal) {
                        return;
                    }
                    View view = multiPopup.shownAnchor;
                    // If the anchor is gone or hidden, the popup is dismissed rather than shown
                    // against a view that is not on screen.
                    if (view == null || !view.isShown()) {
                        multiPopup.dismiss();
                        return;
                    }
                    // show() is called again on every open window after each layout pass.
                    for (MenuPopupEntry entry : entries) {
                        entry.window.show();
                    }

                    return;
                }

                return;
            case 2:
                SingleMenuPopup singlePopup = (SingleMenuPopup) this.target;
                if (singlePopup.isShowing()) {
                    if (singlePopup.popup.modal) {
                        return;
                    }
                    View view2 = singlePopup.shownAnchor;
                    if (view2 == null || !view2.isShown()) {
                        singlePopup.dismiss();
                        return;
                    } else {
                        singlePopup.popup.show();
                        return;
                    }
                }

                return;
            case 3:
                PopupSpinner spinner = (PopupSpinner) this.target;
                // Shows only if not already showing. The listener is then removed, so this runs
                // for one layout pass.
                if (!spinner.getInternalPopup().isShowing()) {
                    int textDirection = spinner.getTextDirection();
                    int textAlignment = spinner.getTextAlignment();
                    spinner.popup.show(textDirection, textAlignment);
                }
                ViewTreeObserver viewTreeObserver = spinner.getViewTreeObserver();
                if (viewTreeObserver != null) {
                    viewTreeObserver.removeOnGlobalLayoutListener(this);
                }
                return;
            default:
                SpinnerDropdown dropdown = (SpinnerDropdown) this.target;
                View view3 = dropdown.spinnerView;
                // getGlobalVisibleRect fills visibleRect and is false when no part of the anchor
                // is visible. In that case, or when the anchor is detached, the dropdown is
                // dismissed.
                if (view3.isAttachedToWindow() && view3.getGlobalVisibleRect(dropdown.visibleRect)) {
                    dropdown.computeContentWidth();
                    dropdown.show();
                    return;
                }
                dropdown.dismiss();
                return;
        }
    }
}
