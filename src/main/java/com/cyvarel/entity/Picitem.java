/*
 * Record pairing a picture source with its parent item's id, stored in the picitem table by
 * ItemsHandler.
 */
package com.cyvarel.entity;

/**
 * pid:表示当前pic的父列表项的id。
 */
public class Picitem {
	public Integer pid;
	public String src;
}
