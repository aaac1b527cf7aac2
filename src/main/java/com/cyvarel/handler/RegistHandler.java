/*
 * SAX handler for a registration reply. On a msg element it saves userLevle, when present, as the
 * level preference and keeps the err attribute in info.
 */
package com.cyvarel.handler;

import com.cyvarel.utils.PerferencesHelper;

import java.io.UnsupportedEncodingException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RegistHandler extends DefaultHandler {

	public String info;

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		if ("msg".equals(localName)) {
			try {
				String le = attributes.getValue("userLevle");
				if (le != null)
					PerferencesHelper.setInfo("level", le);
				// Encoding to GBK and decoding back returns the same text for characters GBK can
				// represent; any others come back as '?'.
				info = new String(attributes.getValue("err").getBytes("GBK"),
						"GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		super.startElement(uri, localName, qName, attributes);
	}

}
