/*
 * Holds the custom permission name string used by this app's package.
 */
package com.veldevo.android.Tabla;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.veldevo.android.Tabla.permission.C2D_MESSAGE";
    }
}
