/*
 * Holds update data: the latest version string, update text, a URL and two int flags, all read and
 * written through plain accessors.
 */
package com.beltadex.magicen.adr.model;

import java.io.Serializable;

public class VersionInfo implements Serializable {

	private String latestVersion;
	private String upInfo;
	private String url;
	/**
	 * Both flags start at 0 and stay there unless their setters are called; no value is checked.
	 */
	private int downMode = 0;
	private int force = 0;

	public int getDownMode() {
		return downMode;
	}

	public int getForce() {
		return force;
	}

	public String getLatestVersion() {
		return latestVersion;
	}

	public String getUpInfo() {
		return upInfo;
	}

	public String getUrl() {
		return url;
	}

	public void setDownMode(int downMode) {
		this.downMode = downMode;
	}

	public void setForce(int force) {
		this.force = force;
	}

	public void setLatestVersion(String latestVersion) {
		this.latestVersion = latestVersion;
	}

	public void setUpInfo(String upInfo) {
		this.upInfo = upInfo;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
