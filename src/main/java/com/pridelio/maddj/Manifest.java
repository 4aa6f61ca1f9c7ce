/*
 * Holds the package's C2D message permission name as a string constant.
 */
package com.pridelio.maddj;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "com.pridelio.maddj.dev.release.permission." +
                "C2D_MESSAGE";
    }
}
