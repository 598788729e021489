package ui.dispatch;

import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import java.io.Serializable;

/**
 * One class serves several callback interfaces. The type code given to the constructor picks the
 * branch each method takes, so a code only means something for the interface the instance is
 * handed to. The library roles of this class are set aside in TypedDispatcherLibrary.java.
 */
public final class TypedDispatcher implements EditTextPreference.OnBindEditTextListener, Preference.OnPreferenceChangeListener, OnApplyWindowInsetsListener {
   public final int type;


   public TypedDispatcher(int type) {
    this.type = type;
   }

   private final void ignoreValueChange(Preference preference, Serializable serializable) {}

   @Override
   public void onBindEditText(EditText editText) {
      // Input type 2 is a plain number field and 129 is a hidden password text field. In every
      // branch the caret then moves to the end of the current text.
      switch(this.type) {
      case 2:
         editText.setInputType(InputType.TYPE_CLASS_NUMBER);
         editText.setSelection(editText.getText().length());
         break;
      case 4:
         editText.setInputType(InputType.TYPE_CLASS_NUMBER);
         editText.setSelection(editText.getText().length());
         break;
      default:
         editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
         editText.setSelection(editText.getText().length());
      }
   }

   @Override
   public boolean onPreferenceChange(Preference preference, Object serializable) {
      // Code 1 takes the change without a trace. Every other code logs the new value, which may be
      // null. Either way the preference stores the value.
      switch(this.type) {
      case 1:
         return true;
      default:
         Log.d("debug", "新的值:" + serializable);
      }
      return true;
   }

   @Override
   public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
      Insets insets = windowInsets.getInsets(519);
      int left = insets.left;
      int right = insets.right;
      int bottom = insets.bottom;
      // The four edges of the selected insets become the view's padding, replacing any padding set
      // before. The insets object is returned unchanged.
      view.setPadding(left, insets.top, right, bottom);
      return windowInsets;
   }
}
