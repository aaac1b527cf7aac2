/*
 * Typed page of list items whose display name comes from a shared lookup table.
 */
package com.cyvarel.entity;

import com.cyvarel.dao.SaxXmlDao;

import java.util.ArrayList;
import java.util.List;

public class Page {
	public String type, typeName;
	public String next_type;
	public List<Listitem> items = new ArrayList<Listitem>();

	/**
	 * Looks up type in SaxXmlDao.typesContext and ignores the typeName field, so a type missing
	 * from that map gives null.
	 */
	public String getTypeName() {
		return SaxXmlDao.typesContext.get(type);
	}
}
