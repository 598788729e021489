// Library roles of ui.dispatch.TypedDispatcher, moved aside unchanged.
// Nothing in the app constructs these codes; they need library internals that are not public
// (androidx.transition's transition notification, gson's ConstructorConstructor helpers, Rhino's
// typed-array constructors). This file stays out of the build (<app.excluded> in pom.xml); the
// app roles (edit-text setup, preference change, window insets) stay in TypedDispatcher.java.
package ui.dispatch;

import transition.TransitionCallback;
import transition.TransitionNotifier;
import transition.TransitionSource;

import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.typedarrays.NativeArrayBuffer;
import org.mozilla.javascript.typedarrays.NativeFloat32Array;
import org.mozilla.javascript.typedarrays.NativeFloat64Array;
import org.mozilla.javascript.typedarrays.NativeInt16Array;
import org.mozilla.javascript.typedarrays.NativeInt32Array;
import org.mozilla.javascript.typedarrays.NativeTypedArrayView;

public final class TypedDispatcherLibrary implements TransitionNotifier, ObjectConstructor, NativeTypedArrayView.TypedArrayConstructable, NativeTypedArrayView.RealThis {
   public final int type;


   public TypedDispatcherLibrary(int type) {
    this.type = type;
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
