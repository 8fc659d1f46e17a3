/*
 * Holds the app's custom permission name as a string constant.
 */
package com.jalvadex.mxep;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.jalvadex.mxep.permission.JPUSH_MESSAGE";
    }
}
