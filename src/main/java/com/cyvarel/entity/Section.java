/*
 * Holds only public static final String constants, several per declaration, with no state and no
 * methods; each value must be parsed to an int before it can be used as a number.
 */
package com.cyvarel.entity;

// Drawable resource ids, kept as strings
public class Section {
	public static final String yxrw = "2130837537", tx = "2130837558", ldl = "2130837586", sd = "2130837555",
			blsx1 = "2130837573", sc = "2130837582", mdm = "2130837581", hw = "2130837580", zydt1 = "2130837577",
			jb = "2130837557", yyz = "2130837585", gd1 = "2130837560";
	public static final String gd2 = "2130837543", bbtj = "2130837504";
	public static final String mh = "2130837542";
	public static final String xy = "2130837539", sqyyzd = "2130837549", ss = "2130837554", hy = "2130837556";
	public static final String ys = "2130837538", wcnw = "2130837541";
	public static final String zl = "2130837540", jbjnts = "2130837547", qs = "2130837576";
	public static final String rdzj = "2130837533", sj = "2130837536", zl2 = "2130837576", jkfbjy = "2130837548",
			yk = "2130837588";
		
	/**
	 * blsx2, zydt2 and xw3 hold the same values as blsx1, zydt1 and gc, and zl2 repeats qs, so two
	 * names can point at one resource.
	 */
	public static final String jdal = "2130837590", cffx = "2130837545", sqjj = "2130837544", tbbd = "2130837559", yj = "2130837583", blsx2 = "2130837573",
			xw3 = "2130837575", qz = "2130837587";
	public static final String gc = "2130837575", ebh = "2130837579", zydt2 = "2130837577";
	public static final String yyztx = "2130837584";
}
