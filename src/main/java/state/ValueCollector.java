/*
 * Emitter that writes each emitted value into a mutable value flow and returns Unit at once,
 * without suspending.
 */
package state;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import flow.Emitter;

public final class ValueCollector implements Emitter {
  public final int kind;
  public final MutableValueFlow target;

  public ValueCollector(MutableValueFlow mvf, int id) {
    this.kind = id;
    this.target = mvf;
  }

  @Override
  public final Object emit(Object object, Continuation continuation) {
    // The target must be a MutableValueFlowImpl or this cast throws ClassCastException; every kind
    // takes the same setValue path.
    MutableValueFlowImpl impl = (MutableValueFlowImpl)this.target;
    switch(this.kind) {
      case 0: {
        impl.setValue(object);
        Unit unit = Unit.INSTANCE;
        return unit;
      }
      default: {
        impl.setValue(object);
        Unit unit2 = Unit.INSTANCE;
        return unit2;
      }
    }
  }
}
