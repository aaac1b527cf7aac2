/*
 * SAX handler that saves the uid attribute of each uid element under the set_user preference key,
 * so the last one wins. It does not set its own userid field.
 */
package com.cyvarel.handler;

import com.cyvarel.utils.PerferencesHelper;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class InfoHandler extends DefaultHandler{
	public String userid="";

	@Override
	public void startElement(String uri, String localName,
			String qName, Attributes attributes) throws SAXException {
		if("uid".equals(localName)){
			 PerferencesHelper.setInfo("set_user", attributes.getValue("uid"));
		}
	}
	
	
	
}
