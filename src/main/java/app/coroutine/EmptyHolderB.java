/*
 * Abstract class with only an empty public constructor and no state.
 */
package app.coroutine;

public abstract class EmptyHolderB {
    public EmptyHolderB() {
        return;
    }
}
