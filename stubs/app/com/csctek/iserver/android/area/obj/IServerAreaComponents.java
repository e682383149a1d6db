// Stand-in for the csctek iServer area SDK's IServerAreaComponents: one province, city or district
// with its administrative code (GB/T 2260) and whether it has no next level (end).
package com.csctek.iserver.android.area.obj;

public class IServerAreaComponents {
	private String districtCode;
	private String districtName;
	private boolean end;

	public IServerAreaComponents(String districtCode, String districtName, boolean end) {
		this.districtCode = districtCode;
		this.districtName = districtName;
		this.end = end;
	}

	public String getDistrictCode() {
		return districtCode;
	}

	public String getDistrictName() {
		return districtName;
	}

	/** True when this area has no next level (a province without cities, a city without districts). */
	public boolean isEnd() {
		return end;
	}
}
