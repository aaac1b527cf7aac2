/*
 * Name and value pair, set once through the constructor and read through public fields.
 */
package com.cyvarel.entity;

public class MenuItem {
	public String sName;
	public String sValue;

	public MenuItem(String sName, String sValue) {
		this.sName = sName;
		this.sValue = sValue;
	}
}
