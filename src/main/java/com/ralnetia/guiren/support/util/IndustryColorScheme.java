/*
 * Returns a colour for an index by wrapping it modulo the table length; the table repeats its
 * first five entries, so index 7 matches index 2.
 */
package com.ralnetia.guiren.support.util;

public class IndustryColorScheme {
	private static int[] COLOR_SCHEME = new int[]{
		0xff0A98FC,0xffFBA115,0xff0EC9FC,0xff47DDB0,0xffFF70CA,0xff0A98FC,0xffFBA115,0xff0EC9FC,0xff47DDB0,0xffFF70CA
	};
	public static int getColor(int index){
		return COLOR_SCHEME[index%COLOR_SCHEME.length];
	}
}
