/*
 * Exposes one custom permission name as a compile-time string constant for other code to
 * reference.
 */
package com.jalvenex;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.jalvenex.permission.JPUSH_MESSAGE";
    }
}
