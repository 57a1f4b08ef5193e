package app;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * Parses a score list's XML into three shared static lists; StatusHandler sets and reads the
 * reading flags.
 */
final class StatusParser {

	private String xmlText;
	boolean readingName = false;
	boolean readingScore = false;
	boolean readingCountry = false;
	public static Vector nameList;
	public static Vector scoreList;
	public static Vector countryList;

	protected StatusParser(GameScreen screen) {}

	/**
	 * New lists replace the old ones on every call, so a holder of an earlier list keeps seeing
	 * the old contents.
	 */
	protected final void parse(String xml) {
		System.gc();
		nameList = new Vector();
		scoreList = new Vector();
		countryList = new Vector();
		this.xmlText = new String(xml);
		this.parseData();
	}

	private synchronized void parseData() {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Turn off external entities where the parser supports it
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
			}
			SAXParser parser = factory.newSAXParser();
			nameList.removeAllElements();
			scoreList.removeAllElements();
			countryList.removeAllElements();
			this.readingName = false;
			this.readingScore = false;
			this.readingCountry = false;
			StatusHandler handler = new StatusHandler(this);
			// The fetched text holds one byte per char, so ISO-8859-1 gives back the bytes as sent,
			// and the parser decodes them as the XML declares.
			byte[] bytes = this.xmlText.getBytes("ISO-8859-1");
			ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
			parser.parse(new InputSource(stream), handler);
			// loading is cleared only on a successful parse; on an exception it keeps its old
			// value.
			GameScreen.loading = false;
		} catch (Exception e) {
			System.out.println("Exception in characters Stautus parser " + e);
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}
}
