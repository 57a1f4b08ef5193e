package app;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * Parses status XML into three shared static lists; the reading flags are set and read by
 * StatusHandler through the static accessors.
 */
final class StatusParser {

	private String xmlText;
	private boolean readingStatus = false;
	private boolean readingDetail = false;
	private boolean readingText = false;
	public static Vector statusList;
	public static Vector detailList;
	public static Vector textList;

	protected StatusParser(GameScreen screen) {}

	/**
	 * New lists replace the old ones on every call, so a holder of an earlier list keeps seeing
	 * the old contents.
	 */
	protected final void parse(String xml) {
		System.gc();
		statusList = new Vector();
		detailList = new Vector();
		textList = new Vector();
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
			statusList.removeAllElements();
			detailList.removeAllElements();
			textList.removeAllElements();
			this.readingStatus = false;
			this.readingDetail = false;
			this.readingText = false;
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

	static void setReadingStatus(StatusParser parser, boolean value) {
		parser.readingStatus = value;
	}

	static void setReadingDetail(StatusParser parser, boolean value) {
		parser.readingDetail = value;
	}

	static void setReadingText(StatusParser parser, boolean value) {
		parser.readingText = value;
	}

	static boolean isReadingStatus(StatusParser parser) {
		return parser.readingStatus;
	}

	static boolean isReadingDetail(StatusParser parser) {
		return parser.readingDetail;
	}

	static boolean isReadingText(StatusParser parser) {
		return parser.readingText;
	}
}
