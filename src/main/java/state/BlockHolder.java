/*
 * Holds a two-argument block and checks the given coroutine context with ContextValidator at
 * construction.
 */
package state;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

import coroutine.ContextValidator;

public final class BlockHolder {
  public final Function2 block;

  public BlockHolder(CoroutineContext context, Function2 block) {
    this.block = block;
    ContextValidator.validate(context);
  }
}
