/*
 * Stand-in for the maker's helper class of the same name, which cannot be had.
 * It holds only the members that this library calls.
 */
package com.jgoodies.common.base;

/**
 * Provides checks for strings.
 */
public final class Strings {

    private Strings() {
        // prevent instantiation
    }


    /**
     * Checks and returns whether the given string is not {@code null},
     * not empty and not whitespace only.
     */
    public static boolean isNotBlank(String str) {
        return str != null && str.trim().length() > 0;
    }

}
