/*
 * SAX handler that collects a list page from a zmReader document into data, without touching the
 * database. The zmReader element's template_name gates the rest: only when it is filelist are
 * head_picture and item elements read. The head picture goes to data.obj, and each item goes to
 * data.list tagged with list_type. Static fields keep the last head picture url and the last
 * item's title and abstract, so all instances share them and each parse overwrites them. getTitle,
 * getDes and getType each pass one element through startElement and return the resulting value.
 */
package com.cyvarel.handler;

import com.cyvarel.entity.Data;
import com.cyvarel.entity.Listitem;
import com.cyvarel.utils.DBHelper;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SaxHandler extends DefaultHandler {

	public static String headUrlParams;
	public String list_type;
	public DBHelper db = DBHelper.getDBHelper();
	public Data data = new Data();
	/**
	 * Starts empty, so elements before zmReader are skipped; once set, it applies to every later
	 * element.
	 */
	public String template_name = "";
	/**
	 * Static and shared by all instances; title and des end up as the title and abstract of the
	 * last item parsed.
	 */
	public static String title, des;

	@Override
	public void startDocument() throws SAXException {

		super.startDocument();
	}

	/**
	 * Returns the static title after handling the element. That is this element's title only if it
	 * is an item in a filelist document; otherwise it is whatever was stored before.
	 */
	public String getTitle(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		this.startElement(uri, localName, qName, attributes);
		return title;
	}

	public String getDes(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		this.startElement(uri, localName, qName, attributes);
		return des;
	}

	public String getType(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		this.startElement(uri, localName, qName, attributes);
		return list_type;

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		System.out.println(localName);
		if ("zmReader".equals(localName)) {
			template_name = attributes.getValue("template_name");
			System.out.println(template_name + "===");
		}
		if ("filelist".equals(template_name)) {
			if ("head_picture".equals(localName)) {
				Listitem li = new Listitem();
				li.des = attributes.getValue("abstract");
				li.icon = attributes.getValue("icon");
				li.shareurl = attributes.getValue("shareurl");
				li.title = attributes.getValue("title");
				li.url = attributes.getValue("url");
				headUrlParams = attributes.getValue("url");
				li.src = attributes.getValue("src");
				data.obj = li;
			}
			if ("item".equals(localName)) {
				Listitem li = new Listitem();
				li.des = attributes.getValue("abstract");
				des = li.des;
				li.icon = attributes.getValue("icon");
				li.shareurl = attributes.getValue("shareurl");
				li.title = attributes.getValue("title");
				title = li.title;
				li.url = attributes.getValue("url");
				li.src = attributes.getValue("src");
				li.type = list_type;
				data.list.add(li);
			}
		}
		super.startElement(uri, localName, qName, attributes);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
	}

}
