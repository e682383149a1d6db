/*
 * Keeps one mutable static text size, starting at 15, for shared use.
 */
package com.jalvenex.publicdata;

public class Repository {
	// 首页的文字大小
	public static int FONTSIZE = 15;
}
