/*
 * Value holder tied to a coroutine context, redeclaring getValue and setValue from ActionResult
 * and context access from ContextOwner as abstract.
 */
package state;

import kotlin.coroutines.CoroutineContext;

import coroutine.ContextOwner;

public interface MutableValueFlow extends ActionResult, ContextOwner {
  @Override
  public abstract CoroutineContext getCoroutineContext();

  @Override
  public abstract Object getValue();

  @Override
  public abstract void setValue(Object object);
}
