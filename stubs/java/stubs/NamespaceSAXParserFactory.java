package stubs;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Stand-in for Android's SAX parser (ExpatReader), which processes namespaces by default and so
 * reports local names. The JDK's parser does so only when asked: this factory asks. Chosen with
 * -Djavax.xml.parsers.SAXParserFactory=stubs.NamespaceSAXParserFactory.
 */
public class NamespaceSAXParserFactory extends SAXParserFactory {
	private final SAXParserFactory jdk = SAXParserFactory.newDefaultInstance();

	public NamespaceSAXParserFactory() {
		jdk.setNamespaceAware(true);
	}

	/**
	 * newSAXParser always returns a namespace-aware parser built from the inner factory, so
	 * setNamespaceAware or setValidating calls on this factory are ignored, unlike the JDK's own
	 * factory.
	 */
	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, org.xml.sax.SAXException {
		return jdk.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		jdk.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return jdk.getFeature(name);
	}
}
