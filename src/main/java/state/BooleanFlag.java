package state;

/** A boolean that listeners share with the screen that made it. */
public final class BooleanFlag {
    public boolean value;
}
