/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.calmelix.ost.nsp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.calmelix.ost.nsp.permission.C2D_MESSAGE";
    }
}
