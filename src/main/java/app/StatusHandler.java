/*
 * Turns a score list answer into StatusParser's three parallel lists. startElement marks which of
 * name, score or country is open, characters collects its text, and endElement appends the trimmed
 * text to the matching list and clears the marks.
 */
package app;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for a score list: the text of each name, score and country element goes to
 * StatusParser's nameList, scoreList and countryList.
 */
final class StatusHandler extends DefaultHandler {

    private StatusParser parser;
    private StringBuffer text = new StringBuffer();

    StatusHandler(StatusParser parser) {
        this.parser = parser;
    }

    public final void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Each element starts with an empty buffer, so text never carries over from the previous
        // element.
        text.setLength(0);
        // At most one of the three flags is set; any other element clears all of them.
        parser.readingName = qName.equals("name");
        parser.readingScore = qName.equals("score");
        parser.readingCountry = qName.equals("country");
    }

    public final void characters(char[] ch, int start, int length) {
        // The parser may deliver one element's text in several chunks, so they are appended rather
        // than stored.
        text.append(ch, start, length);
    }

    public final void endElement(String uri, String localName, String qName) {
        if (parser.readingName) {
            // Trimming drops the whitespace around the element's text before it is listed.
            StatusParser.nameList.addElement(text.toString().trim());
        } else if (parser.readingScore) {
            StatusParser.scoreList.addElement(text.toString().trim());
        } else if (parser.readingCountry) {
            StatusParser.countryList.addElement(text.toString().trim());
        }
        // Clearing the flags here keeps the end of an enclosing element from adding the same text
        // a second time.
        parser.readingName = false;
        parser.readingScore = false;
        parser.readingCountry = false;
    }
}
