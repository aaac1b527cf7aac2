/*
 * Serializable holder for one parse result: a date string, an integer type code, a list of parsed
 * entries and one extra object.
 */
package com.cyvarel.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Data implements Serializable{
	private static final long serialVersionUID = 1L;
	public String date;
	public int type;
	public List<Object> list=new ArrayList<Object>();
	public Object obj;
}
