/*
 * Declares an empty abstract type with no fields or methods.
 */
package app.coroutine;

public abstract class PlaceholderS6 {
}
