/*
 * SAX handler that builds Listitem rows from item elements and picture rows from pic elements,
 * writing both to the database. An item element fills a new Listitem and raises flag. The first
 * pic after it sets the item's src, adds it to data.list, inserts it into listitems and clears
 * flag, so an item is stored only if a pic follows it. Every pic with a non-empty src is also
 * inserted into picitem under the current item's id. Set list_type before parsing.
 */
package com.cyvarel.handler;

import android.text.Html;

import com.cyvarel.entity.Data;
import com.cyvarel.entity.Listitem;
import com.cyvarel.entity.Picitem;
import com.cyvarel.utils.DBHelper;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ItemsHandler extends DefaultHandler {
	DBHelper db = DBHelper.getDBHelper();
	public String list_type;
	public Data data = new Data();
	int index = 0;
	Listitem li=null;
	String str="";
	boolean flag=false;
	int i=1;
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("item".equals(localName)) {
			flag=true;
			li = new Listitem();
			li.des = attributes.getValue("abstract");
			li.icon = attributes.getValue("icon");
			li.title = attributes.getValue("title");
			li.url = attributes.getValue("url");
			li.u_date = attributes.getValue("update");
			li.src = attributes.getValue("largeicon");
			li.type = list_type;
			li.author = attributes.getValue("author");
			// A missing or non-numeric id throws NumberFormatException.
			li.pid = Integer.parseInt(attributes.getValue("id"));
			li.good = attributes.getValue("good");
			li.content=Html.fromHtml(attributes.getValue("content")).toString();
		} else if ("pic".equals(localName)) {
			String src=attributes.getValue("src");
			if(flag){
				li.src=src;
				data.list.add(li);
				try {
					db.insert(li, "listitems");
				} catch (Exception e) {
					e.printStackTrace();
				}
				flag=false;
			}
			Picitem pi=new Picitem();
			pi.src=src;
			pi.pid=li.pid;
			if(null != src && src.length() > 0 ){
				try {
					db.insert(pi, "picitem");
				} catch (Exception e) {
					e.printStackTrace();
				}	
			}
		}
	}
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
	
		super.characters(ch, start, length);
	}

}
