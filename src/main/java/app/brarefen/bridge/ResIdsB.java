/*
 * Holds one integer resource id as a mutable public static field.
 */
package app.brarefen.bridge;

public abstract class ResIdsB {
    public static int resId = 2131492914;
}
