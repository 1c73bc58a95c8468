package com.lenovo.lsf.upgrade.vo;

/**
 * One package to download: its URL and, once downloaded, the directory it was saved in.
 */
public class Update {

	private String url;

	private String desc;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
