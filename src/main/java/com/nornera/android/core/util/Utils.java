package com.nornera.android.core.util;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Generic utility methods.
 */
public final class Utils
{
    private Utils()
    {
    }

    /**
     * Checks if the given flag is present in a bitmask.
     */
    public static boolean bitMaskContainsFlag(int bitMask, int flag)
    {
        // Returns true if any bit of flag is set, so a multi-bit flag matches even when only some
        // of its bits are present.
        return (bitMask & flag) != 0;
    }

    /**
     * Checks for equality between two objects, accepting nulls.
     */
    public static boolean equals(Object left, Object right)
    {
        return left == null ? right == null : left.equals(right);
    }

    /**
     * Generates a new UUID.
     *
     * @return a uuid generated identifier
     */
    public static String generateIdentifier()
    {
        return UUID.randomUUID().toString();
    }

    /**
     * Given two sets, return the set that is the intersection of both.
     */
    private static <T> Set<T> intersection(Set<T> setA, Set<T> setB)
    {
        Set<T> tmp = new HashSet<T>(setA);
        tmp.retainAll(setB);
        return tmp;
    }

    /**
     * Measures the ratio of the input lists intersection over their union.
     * It can be thought as a measure of similarity between two lists.
     * @return 0 as minimum (two empty lists also return 0)
     *         and 1 as maximum (it means they are the same).
     */
    public static <T> float intersectionRatio(Set<T> listA, Set<T> listB)
    {
        Set<T> setAB = intersection(listA, listB);
        // Union size is |A|+|B|-|A∩B|; for example {1,2,3} and {2,3,4} give 2/4 = 0.5.
        int divisor = (listA.size() + listB.size()) - setAB.size();
        if(divisor != 0)
        {
            return (float)setAB.size() / divisor;
        }
        // Returns 0 only when both sets are empty.
        return 0;
    }

    public static String generateRandomAlphaNumString(int length)
    {
        StringBuilder builder = new StringBuilder();

        String possibleChars = "abcdefghijklmnopqrstuvwxyz1234567890";

        Random random = new Random();

        while(builder.length() < length)
        {
            float rand = random.nextFloat();
            // nextFloat is below 1, so pos always stays in 0..35. A length of 0 or less gives an
            // empty string.
            int pos = (int) (rand * possibleChars.length());
            builder.append(possibleChars.charAt(pos));
        }

        return builder.toString();
    }
}
