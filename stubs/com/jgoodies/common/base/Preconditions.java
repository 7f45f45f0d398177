/*
 * Stand-in for the maker's helper class of the same name, which cannot be had.
 * It holds only the members that this library calls.
 */
package com.jgoodies.common.base;

/**
 * Checks arguments and states, and throws the matching exception
 * with a formatted message if a check fails.
 */
public final class Preconditions {

    private Preconditions() {
        // prevent instantiation
    }


    /**
     * Returns the given reference if it is not {@code null}.
     *
     * @throws NullPointerException if the reference is {@code null}
     */
    public static <T> T checkNotNull(T reference, String messageFormat, Object... messageArgs) {
        if (reference == null) {
            throw new NullPointerException(String.format(messageFormat, messageArgs));
        }
        return reference;
    }


    /**
     * Returns the given string if it is neither {@code null}, empty nor whitespace only.
     *
     * @throws NullPointerException if the string is {@code null}
     * @throws IllegalArgumentException if the string is empty or whitespace only
     */
    public static String checkNotBlank(String str, String messageFormat, Object... messageArgs) {
        checkNotNull(str, messageFormat, messageArgs);
        checkArgument(Strings.isNotBlank(str), messageFormat, messageArgs);
        return str;
    }


    /**
     * @throws IllegalArgumentException if the expression is {@code false}
     */
    public static void checkArgument(boolean expression, String messageFormat, Object... messageArgs) {
        if (!expression) {
            throw new IllegalArgumentException(String.format(messageFormat, messageArgs));
        }
    }


    /**
     * @throws IllegalStateException if the expression is {@code false}
     */
    public static void checkState(boolean expression, String messageFormat, Object... messageArgs) {
        if (!expression) {
            throw new IllegalStateException(String.format(messageFormat, messageArgs));
        }
    }

}
