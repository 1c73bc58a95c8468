package com.lenovo.lsf.upgrade.vo;

import java.util.ArrayList;
import java.util.List;

public class Apks {

	private List<Apk> apks = null;

	public void addApk(Apk apk) {
		if (apks == null) {
			apks = new ArrayList<Apk>();
		}
		apks.add(apk);
	}

	/** Null until a package was added. */
	public List<Apk> getApks() {
		return apks;
	}
}
