/*
 * SAX handler that turns a home feed into homeitem rows and picks one entry per category for
 * display. A class element with cid 1 to 6 sets the current category, resets the position counter
 * and deletes that category's stored rows. Each following shadow element becomes a HomeItem at the
 * next position and is inserted; it is also added to data.list when its position equals
 * show_index. Set show_index before parsing.
 */
package com.cyvarel.handler;

import com.cyvarel.entity.Data;
import com.cyvarel.entity.HomeItem;
import com.cyvarel.utils.DBHelper;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class HomeHandler extends DefaultHandler {
	/**
	 * Position of the next shadow within the current class, counted from 0.
	 */
	private Integer current_index=0;
	/**
	 * Null until the first class element with cid 1 to 6, so shadows before it are stored with a
	 * null type.
	 */
	private String current_type;
	public Data data = new Data();
	/**
	 * Which position in each class is copied to data.list; with 0, the first shadow of each class
	 * is chosen.
	 */
	public Integer show_index = 0;

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("class".equals(localName)) {
			// A missing or non-numeric cid makes parseInt throw NumberFormatException, which ends
			// the parse.
			int type = Integer.parseInt(attributes.getValue("cid"));
			switch (type) {
			case 1:
				current_index=0;
				current_type="1";
				break;
			case 2:
				current_index=0;
				current_type="2";
				break;
			case 3:
				current_index=0;
				current_type="3";
				break;
			case 4:
				current_index=0;
				current_type="4";
				break;
			case 5:
				current_index=0;
				current_type="5";
				break;
			case 6:
				current_index=0;
				current_type="6";
				break;
			// Any other cid keeps the previous type and index, and deletes none of that earlier
			// type's rows.
			default:
				return;
			}
			// The delete runs before any shadow of the new type arrives, so parsing a feed again
			// replaces that type's rows instead of adding duplicates.
			DBHelper.getDBHelper().delete_fav("homeitem","type=?", new String[]{current_type});
		} else if ("shadow".equals(localName)) {
			HomeItem hi=new HomeItem();
			hi.home_index=current_index;
			hi.src=attributes.getValue("src");
			hi.description=attributes.getValue("description");
			hi.type=current_type;
			if(current_index==show_index){
				data.list.add(hi);
			}
			current_index++;
			try {
				DBHelper.getDBHelper().insert(hi,"homeitem");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
