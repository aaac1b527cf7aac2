/*
 * Holds the version-check reply that check_update fills from JSON, and toString prints
 * latestversion under the label msg.
 */
package com.cyvarel.dao;

/**
 * 版本信息类
 *
 */
public class Version {
	public String available;
	public String update_url;
	public String force;
	public String alert;
	public String code;
	public String latestversion;
	@Override
	public String toString() {
		return "Version [available=" + available + ", update_url=" + update_url
				+ ", force=" + force + ", alert=" + alert + ", code=" + code
				+ ", msg=" + latestversion + "]";
	}
}
