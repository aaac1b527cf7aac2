/*
 * Plain record for one home-screen entry, which HomeHandler fills from a shadow element and
 * inserts into the homeitem table.
 */
package com.cyvarel.entity;

/**
 * home_index：表示item在list中的位置
 * 
 *
 */
public class HomeItem {
	public Integer home_index;
	public String src;
	public String description;
	public String type;
}
