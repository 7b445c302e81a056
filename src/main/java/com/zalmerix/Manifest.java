/*
 * Holds the app's custom permission name strings as constants inside a nested permission class.
 */
package com.zalmerix;

public final class Manifest {

	public static final class permission {

        public static final String MAPS_RECEIVE = "com.zalmerix.permission.MAPS_RECEIVE";
        public static final String C2D_MESSAGE = "com.zalmerix.permission.C2D_MESSAGE";
    }
}
