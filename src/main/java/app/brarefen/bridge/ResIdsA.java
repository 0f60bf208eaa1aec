/*
 * Holds three integer resource ids as mutable public static fields.
 */
package app.brarefen.bridge;

public abstract class ResIdsA {
    public static int primaryResId = 2131296574;
    public static int secondaryResId = 2131296655;
    public static int tertiaryResId = 2131296801;
}
