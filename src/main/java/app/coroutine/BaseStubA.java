/*
 * Empty abstract class declaring no members, so it has no state or behavior.
 */
package app.coroutine;

public abstract class BaseStubA {
}
