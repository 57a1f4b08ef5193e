package app;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for a score list: the text of each name, score and country element goes to
 * StatusParser's statusList, detailList and textList.
 */
final class StatusHandler extends DefaultHandler {

    private StatusParser parser;
    private StringBuffer text = new StringBuffer();

    StatusHandler(StatusParser parser) {
        this.parser = parser;
    }

    public final void startElement(String uri, String localName, String qName, Attributes attributes) {
        text.setLength(0);
        StatusParser.setReadingStatus(parser, qName.equals("name"));
        StatusParser.setReadingDetail(parser, qName.equals("score"));
        StatusParser.setReadingText(parser, qName.equals("country"));
    }

    public final void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    public final void endElement(String uri, String localName, String qName) {
        if (StatusParser.isReadingStatus(parser)) {
            StatusParser.statusList.addElement(text.toString().trim());
        } else if (StatusParser.isReadingDetail(parser)) {
            StatusParser.detailList.addElement(text.toString().trim());
        } else if (StatusParser.isReadingText(parser)) {
            StatusParser.textList.addElement(text.toString().trim());
        }
        StatusParser.setReadingStatus(parser, false);
        StatusParser.setReadingDetail(parser, false);
        StatusParser.setReadingText(parser, false);
    }
}
