/*
 * Holds two integer resource ids as mutable public static fields.
 */
package app.resources;

public abstract class StringResIds {
    public static int firstResId = 2131886253;
    public static int bookDirName = 2131886424;
}
