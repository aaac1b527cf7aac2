/*
 * Serializable record for one list entry, filled from XML attributes by the handlers and inserted
 * into several database tables.
 */
package com.cyvarel.entity;

import java.io.Serializable;

public class Listitem implements Serializable {
	public String title, des, icon, u_date, url, src, author, type, shareurl;

	public Integer c_id;
	public String good;
	public String isgood = "0";
	/** 默认未读 **/
	public Integer read = 0;

	public String content = "";
	public Integer pid = 0;
}
