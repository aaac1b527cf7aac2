/*
 * SAX handler that prints the uid attribute of each uid element and saves it as the set_user
 * preference, so the last uid element wins.
 */
package com.cyvarel.handler;

import com.cyvarel.utils.PerferencesHelper;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UserInfoHandler extends DefaultHandler {

	@Override
	public void startElement(String uri, String localName,
			String qName, Attributes attributes) throws SAXException {
		if("uid".equals(localName)){
			System.out.println(attributes.getValue("uid"));
			PerferencesHelper.setInfo("set_user", attributes.getValue("uid"));
		}
	}

}
