/*
 * Gives distinct integer codes 0 to 8 to a middle position, four sides and four corners.
 */
package com.drarelin.DrareLinWatch.util;

public class DrareLinConstants {
	public static final int MIDDLE = 0;
	public static final int LEFT = 1;
	public static final int TOP = 2;
	public static final int RIGHT = 3;
	public static final int BOTTOM = 4;
	public static final int BOTTOM_RIGHT = 5;
	public static final int BOTTOM_LEFT = 6;
	public static final int TOP_LEFT = 7;
	public static final int TOP_RIGHT = 8;
}
