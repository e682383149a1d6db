// Stand-in for the csctek iServer area SDK's IServerAreaSupport: province, city and district lists
// read from area.txt beside this class (a class-path resource). Each line there is
// "code name" with a six-digit administrative code (GB/T 2260): a province is XX0000, its cities
// XXYY00, their districts XXYYZZ, so the levels are found from the codes themselves.
package com.csctek.iserver.android.area;

import com.csctek.iserver.android.area.obj.IServerAreaComponents;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IServerAreaSupport {
	// code -> name, in the file's order
	private static Map<String, String> areas;

	/** Every province; a fresh list on each call (callers clear the lists they are given). */
	public static List<IServerAreaComponents> getProviceList() {
		return children("", 2);
	}

	/** The cities of the province with that code. */
	public static List<IServerAreaComponents> getCityList(String provinceCode) {
		return children(provinceCode.substring(0, 2), 4);
	}

	/** The districts (counties) of the city with that code. */
	public static List<IServerAreaComponents> getCountyList(String cityCode) {
		return children(cityCode.substring(0, 4), 6);
	}

	// Areas whose code starts with prefix and is significant for exactly len digits (the rest
	// zeros); end when nothing lies below them.
	private static List<IServerAreaComponents> children(String prefix, int len) {
		List<IServerAreaComponents> list = new ArrayList<IServerAreaComponents>();
		for (Map.Entry<String, String> e : load().entrySet()) {
			String code = e.getKey();
			if (code.startsWith(prefix) && level(code) == len) {
				boolean end = len == 6 || !hasChildren(code.substring(0, len));
				list.add(new IServerAreaComponents(code, e.getValue(), end));
			}
		}
		return list;
	}

	private static boolean hasChildren(String prefix) {
		for (String code : load().keySet()) {
			if (code.startsWith(prefix) && level(code) > prefix.length()) {
				return true;
			}
		}
		return false;
	}

	// 2 for a province, 4 for a city, 6 for a district
	private static int level(String code) {
		if (code.endsWith("0000")) {
			return 2;
		}
		if (code.endsWith("00")) {
			return 4;
		}
		return 6;
	}

	private static synchronized Map<String, String> load() {
		if (areas == null) {
			Map<String, String> map = new LinkedHashMap<String, String>();
			InputStream in = IServerAreaSupport.class.getResourceAsStream("area.txt");
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					if (line.length() == 0 || line.startsWith("#")) {
						continue;
					}
					String[] parts = line.split("\\s+", 2);
					map.put(parts[0], parts[1]);
				}
				reader.close();
			} catch (IOException e) {
				throw new RuntimeException("area.txt", e);
			}
			areas = map;
		}
		return areas;
	}
}
