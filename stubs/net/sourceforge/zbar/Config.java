/*
 * Replacement for ZBar's Java binding (not served, and its native library would not load on a
 * JVM): the configuration keys the scan screens pass to ImageScanner.setConfig.
 */
package net.sourceforge.zbar;

public class Config {
    public static final int ENABLE = 0;
    public static final int X_DENSITY = 0x100;
    public static final int Y_DENSITY = 0x101;
}
