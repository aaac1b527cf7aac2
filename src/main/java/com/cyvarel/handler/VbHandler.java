/*
 * SAX handler for a binding reply that builds a comma-joined result in datas. A uid element saves
 * the user id to preferences. A success element's code sets data.type and datas, and code 2 also
 * stores the redirect url in the static backurl. An unbind_success element sets datas to code,msg.
 * Each text chunk is then appended after a comma.
 */
package com.cyvarel.handler;

import com.cyvarel.entity.Data;
import com.cyvarel.utils.PerferencesHelper;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class VbHandler extends DefaultHandler {
	public String userid = "";
	public static String backurl = "";
	public String datas = "";
	public Data data = new Data();

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("uid".equals(localName)) {
			userid = attributes.getValue("uid");
			PerferencesHelper.setInfo("set_user", userid);
		} else if ("success".equals(localName)) {
			if (attributes.getValue("code") != null) {
				// A non-numeric code throws NumberFormatException.
				data.type = Integer.parseInt(attributes.getValue("code"));
				// Replaces datas rather than appending, so text gathered before a success element
				// is dropped; code 2 leaves datas as "2".
				datas = data.type+"";
				if(data.type == 2){
					backurl = attributes.getValue("redirect");
				}
			}
		}else if("unbind_success".equals(localName))
		{//解除VB绑定
			datas = attributes.getValue("code");
			datas = datas+","+attributes.getValue("msg");
			
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String value = new String(ch,start,length);
		// SAX may call characters several times for one text node, so data.date holds only the
		// last chunk while datas keeps every chunk.
		data.date = value;
		datas = datas + "," + data.date;
		super.characters(ch, start, length);
	}
}
