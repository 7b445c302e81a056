/*
 * Holds mutable static values that any class in the process can read and change.
 */
package com.zalmerix;

import java.util.ArrayList;

public class GlobalValues {
	// Global Variables
	public static long gSessionSequence = -1L;
	public static String regId;
	public static ArrayList gMarkerList = new ArrayList();
	public static boolean gShow = true;
}
