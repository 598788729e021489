/*
 * A raw HashMap subtype with no members of its own.
 */
package ui.settings;

import java.util.HashMap;

public final class ParamMap extends HashMap {
}
