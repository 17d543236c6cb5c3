/*
 * Static helpers that join number or object arrays into separated strings and split a separated
 * string back into ints.
 */
package com.iw.cloud.conn;

public class StringUtils {
	private StringUtils () {
		
	}
	
	/**
	 * Appends every value followed by the separator, then deletes the last separator; {1,2,3} with
	 * ',' gives "1,2,3", and a null or empty array gives "".
	 */
	public static String join (int[] ints, char chr) {
		if (ints == null || ints.length == 0) return "";
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < ints.length; i ++) {
			buf.append(ints[i]);
			buf.append(chr);
		}
		buf.deleteCharAt(buf.length() - 1);
		return buf.toString();
	}
	
	public static String join (long[] ints, char chr) {
		if (ints == null || ints.length == 0) return "";
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < ints.length; i ++) {
			buf.append(ints[i]);
			buf.append(chr);
		}
		buf.deleteCharAt(buf.length() - 1);
		return buf.toString();
	}
	
	/**
	 * Same as the char form, but removes str.length() trailing chars so multi-char separators
	 * work; {1,2} with ", " gives "1, 2".
	 */
	public static String join (int[] ints, String str) {
		if (ints == null || ints.length == 0) return "";
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < ints.length; i ++) {
			buf.append(ints[i]);
			buf.append(str);
		}
		buf.delete(buf.length() - str.length(), buf.length());
		return buf.toString();
	}
	
	public static String join (Object[] ints, String str) {
		if (ints == null || ints.length == 0) return "";
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < ints.length; i ++) {
			buf.append(ints[i]);
			buf.append(str);
		}
		buf.delete(buf.length() - str.length(), buf.length());
		return buf.toString();
	}

	/**
	 * sep is a regular expression for String.split, which drops trailing empty pieces ("1,2,"
	 * gives {1,2}); each remaining piece must parse with Integer.parseInt, or
	 * NumberFormatException is thrown.
	 */
	public static int[] parseInts (String ints, String sep) {
		if (ints == null) return new int[0];
		String[] id = ints.split(sep);
		if (id == null || id.length == 0) return new int[0];
		int[] ID = new int[id.length];
		for (int i = 0; i < id.length; i++)
			ID[i] = Integer.parseInt(id[i]);
		return ID;
	}
	
	public static int[] parseInts (String ints){
		return parseInts(ints, ",");
	}
}
