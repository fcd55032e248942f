/*
 * Three int compile-time constants, copied into each class that reads them.
 */
package resources;

public final class StringIds {
    public static final int stringIdFirst = 2131689476;
    public static final int stringIdSecond = 2131689794;
    public static final int stringIdThird = 2131689806;
}
