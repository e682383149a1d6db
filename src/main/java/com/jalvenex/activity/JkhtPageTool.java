/*
 * Static helpers that split a comma-separated content string into segments and sort them by
 * marker: segments containing "[attach]" count as images, those containing "<a>" as links, and the
 * rest as plain text. Map-building methods record each segment's position in the split array (as
 * the key, or in getTextSrcNumberWhere as the value), so results from different methods can be
 * matched by index. getTextUrlAll and getTextUrlSpanned parse the link segment at one index into
 * bracketed keys and parenthesised values, and getTextUrlSpanned renders it as coloured HTML.
 * Several static fields carry results between calls and are shared by more than one method. The
 * remaining helpers scan a JSON image list and format millisecond timestamps.
 */
package com.jalvenex.activity;

import android.text.Html;
import android.text.Spanned;

import com.jalvenex.tool.CNTrace;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JkhtPageTool {
	/**
	 * Shared by getOnlyTextNumber and getTextSrcNumber; each resets it to zero before counting, so
	 * it holds the count of whichever of them ran last.
	 */
	static int textnumber = 0;
	static int number = 0;
	static String imageUrl;
	/**
	 * Reset to zero at the start of each getImageAllnumber call, then left holding that call's
	 * image count.
	 */
	static int imagenumber = 0;
	static int textsrcnumber = 0;
	String linnumber;
	/**
	 * Changed only by getTextUrl, which adds one per matching call; nothing here resets it, so it
	 * keeps growing for the life of the process.
	 */
	static int texurl = 0;
	static Map<String, String> lm;
	/**
	 * Overwritten by getTextUrlAll with the whole link segment, and by getTextUrlSpanned first
	 * with that segment and then with the text before its first "<a>".
	 */
	static String TextUrlAll;

	/**
	 * String.split drops trailing empty strings, so "a,b,," gives 2 and "a,,b" gives 3, while an
	 * empty string gives 1.
	 */
	public static int getAllNumber(String str) {
		String[] st = str.split(",");
		return st.length;

	}

	/**
	 * A segment counts if "[attach]" appears anywhere in it, e.g. "x,[attach]7,y" gives 1.
	 */
	public static int getImageAllnumber(String str) {
		imagenumber = 0;
		String[] st = str.split(",");
		for (int i = 0; i < st.length; i++) {
			if (st[i].contains("[attach]"))
				imagenumber = imagenumber + 1;
		}
		return imagenumber;
	}

	public static Map<String, String> getlinewhere(String str) {
		// LinkedHashMap keeps entries in ascending segment order.
		Map<String, String> lm2 = new LinkedHashMap<String, String>();
		String[] st = str.split(",");
		for (int i = 0; i < st.length; i++) {
			if (st[i].contains("[attach]")) {
				String sd = st[i].replaceAll("[attach]", "").replaceAll("]", "")
						.replaceAll("\\[", "").replaceAll("\\/", "")
						.replaceAll("\\\\", "");
				// The key is the segment's position among all comma pieces, not its rank among
				// images, so it lines up with the keys of getOnlyText.
				lm2.put(i + "", sd);
			}
		}
		return lm2;
	}

	public static String getImageUrl(String str, String no) {

		JSONObject jason;
		try {
			jason = new JSONObject(str);
			JSONObject data = jason.getJSONObject("data");
			JSONArray array1 = data.getJSONArray("infoImages_url");

			// Logs every entry of infoImages_url along with the searched id; for an entry whose
			// text contains no, it also logs that text without its first and last characters.
			for (int i = 0; i < array1.length(); i++) {
				Object object = array1.get(i);
				CNTrace.d(object.toString());
				CNTrace.d(no);
				if (object.toString().contains(no)) {
					CNTrace.d(object.toString()
							.substring(1, object.toString().length() - 1));

				}
			}

		} catch (Exception e) {
		}

		return imageUrl;

	}

	/**
	 * Counts segments containing neither "[attach]" nor "<a>"; "a,[attach]3,<a>x,b" gives 2.
	 */
	public static int getOnlyTextNumber(String str) {
		textnumber = 0;
		String[] st = str.split(",");
		for (int i = 0; i < st.length; i++) {
			if (st[i].contains("[attach]"))
				continue;
			else if (st[i].contains("<a>")) {
				continue;
			} else
				textnumber = textnumber + 1;
		}
		return textnumber;

	}

	/**
	 * Uses the same filter as getOnlyTextNumber, so the map's size equals that count;
	 * "a,[attach]3,<a>x,b" gives {"0"="a", "3"="b"}.
	 */
	public static Map<String, String> getOnlyText(String str) {
		Map<String, String> textm2 = new LinkedHashMap<String, String>();
		String[] st = str.split(",");
		for (int i = 0; i < st.length; i++) {
			if (st[i].contains("[attach]"))
				continue;
			else if (st[i].contains("<a>"))
				continue;
			else
				textm2.put(i + "", st[i]);
		}
		return textm2;
	}

	/**
	 * Reuses the textnumber field, so it overwrites any count left there by getOnlyTextNumber.
	 */
	public static int getTextSrcNumber(String str) {
		textnumber = 0;
		String[] st = str.split(",");
		for (int i = 0; i < st.length; i++) {
			if (st[i].contains("<a>")) {
				textnumber = textnumber + 1;
			}
		}
		return textnumber;

	}

	/**
	 * Maps each link segment's 1-based rank to its segment index: "a,<a>x,b,<a>y" gives {"1"="1",
	 * "2"="3"}.
	 */
	public static Map<String, String> getTextSrcNumberWhere(String str) {
		int texurlwhere = 0;
		Map<String, String> lm = new LinkedHashMap<String, String>();
		String[] st = str.split(",");
		for (int i = 0; i < st.length; i++) {
			if (st[i].contains("<a>")) {
				texurlwhere = texurlwhere + 1;
				lm.put(texurlwhere + "", i + "");
			}
		}
		return lm;

	}

	/**
	 * Adds one to texurl when the segment at index number contains "<a>"; an index outside the
	 * array matches nothing.
	 */
	public static Map<String, String> getTextUrl(String str, int number) {

		Map<String, String> lm = new LinkedHashMap<String, String>();
		String[] st = str.split(",");
		for (int i = 0; i < st.length; i++) {
			if (st[i].contains("<a>")) {
				if (i == number) {
					texurl = texurl + 1;

				}
			}
		}
		return lm;

	}

	/**
	 * Only the segment at index number is parsed, and only if it contains "<a>"; otherwise the
	 * returned map is empty.
	 */
	public static Map<String, String> getTextUrlAll(String str, int number) {
		Map<String, String> lm = new LinkedHashMap<String, String>();
		String[] st = str.split(",");
		for (int i = 0; i < st.length; i++) {
			if (st[i].contains("<a>")) {
				if (i == number) {
					TextUrlAll = st[i];
					// Pieces are separated by "<a>" immediately followed by "、"; a segment without
					// that separator stays as one piece.
					String[] st1 = TextUrlAll.split("<a>、");
					for (int j = 0; j < st1.length; j++) {
						String ss = st1[j];
						// The key runs from the first "[" through the first "]", and the value
						// from the first "(" through the first ")" after that: "[Shop](42)" gives
						// key "[Shop]" and value "(42)". A piece without "[" makes substring throw
						// StringIndexOutOfBoundsException, which is not caught.
						int b = ss.indexOf("[");
						int c = ss.indexOf("]");
						String key;
						if (ss.length() >= b && ss.length() <= c + 1) {

							key = ss.substring(b, c + 1);
						} else {
							key = ss.substring(b, c + 1);
						}
						String value = ss.substring(c + 1);
						int d = value.indexOf("(");
						int e = value.indexOf(")");
						String va;
						if (value.length() >= d && value.length() <= e + 1) {
							va = value.substring(d, e + 1);
						} else {
							va = value.substring(d, e + 1);
						}	
						// A later piece with the same bracketed key replaces the earlier value but
						// keeps the key's first position.
						lm.put(key, va);
					}
				}
			}
		}
		return lm;
	}

	// Builds the line's text with the bracketed link text shown in the highlight colour.
	public static Spanned getTextUrlSpanned(String str, int number) {
		String stringss = "";
		// Stays null unless the segment at number contains "<a>"; each piece overwrites it, so the
		// result comes from the last piece's key.
		Spanned spanned = null;
		Map<String, String> lm = new LinkedHashMap<String, String>();
		String[] st = str.split(",");
		for (int i = 0; i < st.length; i++) {
			if (st[i].contains("<a>")) {
				if (i == number) {
					TextUrlAll = st[i];
					String ss1 = st[i];
					String[] st1 = TextUrlAll.split("<a>、");
					for (int j = 0; j < st1.length; j++) {
						String ss = st1[j];
						int b = ss.indexOf("[");
						int c = ss.indexOf("]");
						String key;
						if (ss.length() >= b && ss.length() <= c + 1) {
							key = ss.substring(b, c + 1);
						} else {
							key = ss.substring(b, c + 1);
						}
						String value = ss.substring(c + 1);
						int d = value.indexOf("(");
						int e = value.indexOf(")");
						String va;
						if (value.length() >= d && value.length() <= e + 1) {
							va = value.substring(d, e + 1);
						} else {
							va = value.substring(d, e + 1);
						}
						// f is where the first "<a>" starts; g skips the last ")" plus the three
						// characters after it, which covers an "<a>" placed right after it.
						int f=ss1.indexOf("<a>");
						int g=ss1.lastIndexOf(")")+4;
						// If the segment starts with "<a>", this prefix is empty and the
						// substring(1) below throws.
						TextUrlAll =ss1.substring(0,f);	
						String regEx = "\\[";
						// Strips every bracket from the key, leaving only the link text to colour.
						String aa = key.replaceAll(regEx,"");
								String regEx1 = "\\]";
								String bb = aa.replaceAll(regEx1,"");
						// Example: for "Q[Shop](42)<a>xyZ", f=11 and g=14; the prefix
						// "Q[Shop](42)" loses its first character and the tail "xyZ" its last,
						// giving "[Shop](42)<font color=#4996A7 >Shop</font>xy".
						if(ss1.length()>g){
							stringss =	TextUrlAll.substring(1)+"<font color=#4996A7 >"+ bb +"</font>"+ss1.substring(g).substring(0, ss1.substring(g).length()-1);
						  spanned = Html.fromHtml(stringss);
						}else{
						// When g reaches or passes the end there is no tail, so the output ends
						// with the coloured text.
						stringss =	TextUrlAll.substring(1)+"<font color=#4996A7 >"+ bb +"</font>";
						spanned = Html.fromHtml(stringss);
						}
						lm.put(bb, va);
					}
				}
			}
		}
		return spanned;
	}
	public static String getDate(String ss) {
		// Reads ss as epoch milliseconds and formats it in the device's default time zone;
		// non-numeric input throws NumberFormatException.
		SimpleDateFormat simpledate = new SimpleDateFormat("HH:mm:ss");
		Date d = new Date(Long.parseLong(ss));
		return simpledate.format(d);

	}
	public static String getDateXiangQing(String ss) {
		// Parses ss the same way as getDate, but shows month, day, hour and minute and drops the
		// seconds.
		SimpleDateFormat simpledate = new SimpleDateFormat("MM-dd HH:mm");
		Date d = new Date(Long.parseLong(ss));
		return simpledate.format(d);

	}
}
