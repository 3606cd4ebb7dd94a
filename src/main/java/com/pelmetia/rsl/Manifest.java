/*
 * Declares the app's C2D_MESSAGE permission name as a constant.
 */
package com.pelmetia.rsl;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.pelmetia.rsl.permission.C2D_MESSAGE";
    }
}
