// Library branches of app.home.ClickAction, moved aside unchanged:
// 10 material date picker (datepicker.n_2), 11 ClearTextEndIconDelegate, 12
// DropdownMenuEndIconDelegate, 13 PasswordToggleEndIconDelegate. Nothing in the app builds a
// ClickAction with these codes, and they need library internals that are not public. This file
// stays out of the build (<app.excluded> in pom.xml); the app codes keep their numbers in
// ClickAction.java.
package app.home;

import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import form.DropdownController;
import form.PasswordToggle;
import form.Toggleable;

final class ClickActionLibrary {
    public Object target;
    public int actionType;

    public final void onClick(View v) {
        switch (actionType) {
            case 10:
                com.google.android.material.datepicker.n_2.L((com.google.android.material.datepicker.n_2) target);
                throw null;
            case 11:
                Toggleable toggleable = (Toggleable) target;
                EditText editText = toggleable.input;
                // A null input skips both the clear and the refresh.
                if (editText != null) {
                    Editable text = editText.getText();
                    if (text != null) text.clear();
                    toggleable.refresh();
                }
                break;
            case 12:
                DropdownController controller = (DropdownController) target;
                controller.dismiss();
                break;
            case 13:
                // 切换密码显示状态
                PasswordToggle passwordToggle = (PasswordToggle) target;
                EditText editText2 = passwordToggle.textView;
                if (editText2 != null) {
                    // The cursor end is saved before the switch and restored after it. -1 (no
                    // selection) is not restored.
                    int selection = editText2.getSelectionEnd();
                    if (passwordToggle.textView != null
                            && passwordToggle.textView.getTransformationMethod() instanceof PasswordTransformationMethod) {
                        passwordToggle.textView.setTransformationMethod(null);
                    } else {
                        passwordToggle.textView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    if (selection >= 0) passwordToggle.textView.setSelection(selection);
                    passwordToggle.refresh();
                }
                break;
        }
    }
}
