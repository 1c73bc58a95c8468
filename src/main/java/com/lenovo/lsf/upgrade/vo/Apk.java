package com.lenovo.lsf.upgrade.vo;

/**
 * An installed package as the upgrade server sees it: package, version, signature, language.
 */
public class Apk {

	private String p;

	private int v;

	private String s;

	private String l;

	public String getP() {
		return p;
	}

	public void setP(String p) {
		this.p = p;
	}

	public int getV() {
		return v;
	}

	public void setV(int v) {
		this.v = v;
	}

	public String getS() {
		return s;
	}

	public void setS(String s) {
		this.s = s;
	}

	public String getL() {
		return l;
	}

	public void setL(String l) {
		this.l = l;
	}
}
