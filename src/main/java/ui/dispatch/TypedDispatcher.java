package ui.dispatch;

import edit.EditTextConfigurer;

import transition.TransitionCallback;
import transition.TransitionNotifier;
import transition.TransitionSource;

import insets.InsetsListener;
import insets.InsetsSnapshot;

import geometry.EdgeInsets;

import handler.TypeHandler;

import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.preference.Preference;

import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;

import java.io.Serializable;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.typedarrays.NativeArrayBuffer;
import org.mozilla.javascript.typedarrays.NativeFloat32Array;
import org.mozilla.javascript.typedarrays.NativeFloat64Array;
import org.mozilla.javascript.typedarrays.NativeInt16Array;
import org.mozilla.javascript.typedarrays.NativeInt32Array;
import org.mozilla.javascript.typedarrays.NativeTypedArrayView;

import top.ralravex.script.ui.home.activity.MembershipPayCashierActivity;

import prefs.AccountInfo;
import prefs.PreferenceCallback;

/**
 * One class serves several callback interfaces. The type code given to the constructor picks the
 * branch each method takes, so a code only means something for the interface the instance is
 * handed to.
 */
public final class TypedDispatcher implements EditTextConfigurer, TypeHandler, TransitionNotifier, ObjectConstructor, PreferenceCallback, InsetsListener, AccountInfo, NativeTypedArrayView.TypedArrayConstructable, NativeTypedArrayView.RealThis {
   public final int type;


   public TypedDispatcher(int type) {
    this.type = type;
   }

   private final void ignoreValueChange(Preference preference, Serializable serializable) {}

   @Override
   public void configureInput(EditText editText) {
      // Input type 2 is a plain number field and 129 is a hidden password text field. In every
      // branch the caret then moves to the end of the current text.
      switch(this.type) {
      case 2:
         editText.setInputType(2);
         editText.setSelection(editText.getText().length());
         break;
      case 4:
         editText.setInputType(2);
         editText.setSelection(editText.getText().length());
         break;
      default:
         editText.setInputType(129);
         editText.setSelection(editText.getText().length());
      }
   }

   @Override
   public void applyAction(TransitionCallback callback, TransitionSource source) {
      // Codes 7 to 10 map to start, end, cancel and pause. Every other code, including unknown
      // ones, resumes.
      switch(this.type) {
      case 7:
         callback.onStarted(source);
         break;
      case 8:
         callback.onEnded(source);
         break;
      case 9:
         callback.onCancelled(source);
         break;
      case 10:
         callback.onPaused();
         break;
      default:
         callback.onResumed();
      }
   }

   @Override
   public void onValueChanged(Preference preference, Serializable serializable) {
      // Code 1 drops the change without a trace. Every other code logs the new value, which may be
      // null.
      switch(this.type) {
      case 1:
         return;
      default:
         Log.d("debug", "新的值:" + serializable);
      }
   }

   @Override
   public InsetsSnapshot applyWindowInsets(View view, InsetsSnapshot windowInsets) {
      int flag = MembershipPayCashierActivity.layoutFlag;
      EdgeInsets insets = windowInsets.impl.getInsets(519);
      int left = insets.left;
      int right = insets.right;
      int bottom = insets.bottom;
      // The four edges of the selected insets become the view's padding, replacing any padding set
      // before. The insets object is returned unchanged.
      view.setPadding(left, insets.top, right, bottom);
      return windowInsets;
   }

   @Override
   public NativeTypedArrayView construct(NativeArrayBuffer nativeArrayBuffer, int i, int i2) {
      // Codes 23, 25 and 27 build float32, float64 and int16 views. Any other code builds an int32
      // view over the same buffer, offset and length.
      switch(this.type) {
      case 23:
         return new NativeFloat32Array(nativeArrayBuffer, i, i2);
      case 25:
         return new NativeFloat64Array(nativeArrayBuffer, i, i2);
      case 27:
         return new NativeInt16Array(nativeArrayBuffer, i, i2);
      default:
         return new NativeInt32Array(nativeArrayBuffer, i, i2);
      }
   }

   @Override
   public Object construct() {
      // Codes 13 to 20 each pick one factory. Any code outside that range falls through to t().
      switch(this.type) {
      case 13:
         return ConstructorConstructor.p();
      case 14:
         return ConstructorConstructor.c();
      case 15:
         return ConstructorConstructor.j();
      case 16:
         return ConstructorConstructor.a();
      case 17:
         return ConstructorConstructor.h();
      case 18:
         return ConstructorConstructor.b();
      case 19:
         return ConstructorConstructor.l();
      case 20:
         return ConstructorConstructor.r();
      default:
         return ConstructorConstructor.t();
      }
   }

   @Override
   public NativeTypedArrayView realThis(Scriptable scriptable) {
      // Codes 24 and 26 unwrap as float32 and float64. Any other code is treated as int16.
      switch(this.type) {
      case 24:
         return NativeFloat32Array.V(scriptable);
      case 26:
         return NativeFloat64Array.V(scriptable);
      default:
         return NativeInt16Array.W(scriptable);
      }
   }
}
