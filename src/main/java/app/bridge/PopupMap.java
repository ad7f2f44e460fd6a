/*
 * Holds one static, untyped map that is shared across the whole process.
 */
package app.bridge;

import java.util.HashMap;

public abstract class PopupMap {
    public static final HashMap popups = new HashMap<>();
}
