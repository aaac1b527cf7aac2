/*
 * SAX handler that parses zmReader documents into Listitem objects, keeping each in data and
 * storing it in a table chosen by document kind. The zmReader element's template_name selects
 * current_type. Later elements are handled only for the home and filelist kinds; map and download
 * are recognised, but nothing is read for them. Home documents save a lastupdate time and store
 * home_article, shadow and item entries. Filelist documents store item entries and a head picture
 * in data.obj. Set list_type before parsing, since several table names include it.
 */
package com.cyvarel.handler;

import com.cyvarel.entity.Data;
import com.cyvarel.entity.Listitem;
import com.cyvarel.utils.DBHelper;
import com.cyvarel.utils.PerferencesHelper;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ThomasSAXHandler extends DefaultHandler {

	public static final int READER_HOME_TYPE = 2;
	public static final int FILELIST_TYPE = 1;
	public static final int READER_MAP_TYPE = 3;
	public static final int DOWN_LOAD = 4;
	public String list_type;
	public DBHelper db = DBHelper.getDBHelper();
	public Data data = new Data();
	/**
	 * Stays 0 until a zmReader element names a known template, so elements before that are
	 * ignored; an unknown template name after a known one keeps the earlier kind.
	 */
	private int current_type;
	String filelist = "filelist";
	String reader_home = "reader_home";
	String reader_map = "map";
	String download = "download";
	public Integer groupid = 0;

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

	}

	@Override
	public void endDocument() throws SAXException {

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

	}

	@Override
	public void endPrefixMapping(String prefix) throws SAXException {

	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length)
			throws SAXException {

	}

	@Override
	public void processingInstruction(String target, String data)
			throws SAXException {

	}

	@Override
	public void setDocumentLocator(Locator locator) {

	}

	@Override
	public void skippedEntity(String name) throws SAXException {

	}

	@Override
	public void startDocument() throws SAXException {

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("zmReader".equals(localName)) {
			String type = attributes.getValue("template_name");
			System.out.println(type);
			if (filelist.equals(type)) {
				current_type = FILELIST_TYPE;
			} else if (reader_home.equals(type)) {
				current_type = READER_HOME_TYPE;
			} else if (reader_map.equals(type)) {
				current_type = READER_MAP_TYPE;
			} else if (download.equals(type)) {
				current_type = DOWN_LOAD;
			}
		} else {
			switch (current_type) {
			case READER_HOME_TYPE:
				// Not part of the else-if chain below, so a lastupdate element both saves its
				// datetime here and sets data.date and data.type in the chain's last branch.
				if ("lastupdate".equals(localName)) {
					PerferencesHelper.setInfo("home_update",
							attributes.getValue("datetime"));
				}
				if ("home_article".equals(localName)) {
					Listitem hri = new Listitem();
					hri.des = attributes.getValue("des");
					hri.url = attributes.getValue("fileid");
					hri.icon = attributes.getValue("picname");
					hri.title = attributes.getValue("title");
					System.out.println(groupid);
					hri.type = list_type;
					try {
						// The insert comes before the add, so a failed insert leaves the entry out
						// of data.list. Unlike in the other branches, the failure is rethrown as
						// NullPointerException, which ends the parse.
						db.insert(hri, "listitemzy");
						data.list.add(hri);
					} catch (Exception e) {
						e.printStackTrace();
						throw new NullPointerException();
					}
				} else if ("shadow".equals(localName)) {
					Listitem hri = new Listitem();
					hri.des = attributes.getValue("description");
					hri.url = attributes.getValue("url");
					// The src attribute goes into icon here, while home_article takes icon from
					// picname.
					hri.icon = attributes.getValue("src");
					hri.title = attributes.getValue("subject");
				
					try {
						System.out.println(list_type);
						// The table name is listitem followed by list_type; for example, list_type
						// 3 gives listitem3, and a null list_type gives listitemnull.
						db.insert(hri, "listitem" + list_type);
						data.list.add(hri);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if ("item".equals(localName)) {
					Listitem li = new Listitem();
					li.des = attributes.getValue("abstract");
					li.icon = attributes.getValue("icon");
					li.shareurl = attributes.getValue("shareurl");
					li.title = attributes.getValue("title");
					li.url = attributes.getValue("url");
					li.type = list_type;

					try {
						db.insert(li, "listitem" + list_type);
						data.list.add(li);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if ("lastupdate".equals(localName)) {
					data.date = attributes.getValue("datetime");
					data.type = READER_HOME_TYPE;
				}
				break;
			case FILELIST_TYPE:
				if ("item".equals(localName)) {
					Listitem li = new Listitem();
					li.des = attributes.getValue("abstract");
					li.icon = attributes.getValue("icon");
					li.shareurl = attributes.getValue("shareurl");
					li.title = attributes.getValue("title");
					li.url = attributes.getValue("url");
					li.type = list_type;
					try {
						// Added before the insert, so the item stays in data.list even when the
						// insert fails.
						data.list.add(li);
						db.insert(li, "listitem" + list_type);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if ("head_picture".equals(localName)) {
					Listitem li = new Listitem();
					li.des = attributes.getValue("abstract");
					li.icon = attributes.getValue("src");
					li.shareurl = attributes.getValue("shareurl");
					li.title = attributes.getValue("title");
					li.url = attributes.getValue("url");
					li.type = list_type;
					try {
						// data.obj keeps only the last head_picture, but each one is inserted into
						// listitemhead.
						data.obj = li;
						db.insert(li, "listitemhead");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	}

	@Override
	public void startPrefixMapping(String prefix, String uri)
			throws SAXException {

	}
}
