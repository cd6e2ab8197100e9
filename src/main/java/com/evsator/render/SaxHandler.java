/*
 * Parses a skin's layout XML with SAX and turns each <text> element inside <main> or <menu> into a
 * TextOverlay. The overlays of each section are linked in document order into one chain.
 * startElement tracks the current section and the chain's tail, appending with setNext or storing
 * the head in result. endElement closes the section, so <text> elements outside both are ignored.
 * parse runs the parser and, on failure, empties result before rethrowing.
 */
package com.evsator.render;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds the skin layout from layout.xml with the platform's SAX parser: the &lt;text&gt; elements
 * inside &lt;main&gt; become the root screen's overlay chain, those inside &lt;menu&gt; the menu
 * screens' chain.
 */
public final class SaxHandler extends DefaultHandler {

    public OverlayPair result = new OverlayPair();
    private TextOverlay last;
    /**
     * 0 outside any section, 1 inside <main>, 2 inside <menu>; last is the tail of that section's
     * chain.
     */
    private int section;

    public SaxHandler(GpxReader reader) {
    }

    /** The parser for a handler: the handler itself, which hands the stream to SAX. */
    public static SaxHandler getParser(SaxHandler handler) {
        return handler;
    }

    public final void parse(InputStream in, SaxHandler handler, int bufferSize) throws Exception {
        // A missing stream leaves result as it stands and throws nothing.
        if (in == null) {
            return;
        }
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
        } catch (Exception e) {
            // a skin that fails to parse leaves an empty pair
            handler.result = new OverlayPair();
            // result is reset on the handler passed in, which need not be this one.
            throw e;
        }
    }

    public final void startElement(String uri, String localName, String qName, Attributes attrs) {
        if (qName.equals("main")) {
            section = 1;
            // Clearing last starts a new chain, so a second <main> replaces result.first with its
            // own first text.
            last = null;
        } else if (qName.equals("menu")) {
            section = 2;
            last = null;
        } else if (qName.equals("text") && section > 0) {
            TextOverlay t = new TextOverlay();
            t.text = str(attrs, "text", "");
            t.format = str(attrs, "format", t.format);
            t.color = num(attrs, "color", 0);
            t.backColor = num(attrs, "backColor", -1);
            t.borderColor = num(attrs, "borderColor", -1);
            String x = str(attrs, "x", "0");
            String y = str(attrs, "y", "0");
            // A value ending in % is relative: "25%" gives 25 with setXFixed(false), "12" gives 12
            // fixed. A non-numeric value throws from parseInt and ends the parse.
            t.setXFixed(!x.endsWith("%"));
            t.setYFixed(!y.endsWith("%"));
            t.x = Integer.parseInt(x.endsWith("%") ? x.substring(0, x.length() - 1) : x);
            t.y = Integer.parseInt(y.endsWith("%") ? y.substring(0, y.length() - 1) : y);
            t.cornerRadius = (short) num(attrs, "cornerRadius", 0);
            t.borderWidth = (short) num(attrs, "borderWidth", 0);
            t.anchor = num(attrs, "anchor", 0);
            t.shadow = (short) num(attrs, "shadow", 0);
            if (last != null) {
                last.setNext(t);
            } else if (section == 1) {
                result.first = t;
            } else {
                result.second = t;
            }
            last = t;
        }
    }

    public final void endElement(String uri, String localName, String qName) {
        if (qName.equals("main") || qName.equals("menu")) {
            section = 0;
        }
    }

    private static String str(Attributes attrs, String name, String def) {
        String v = attrs.getValue(name);
        return v == null ? def : v;
    }

    /** Decimal, or hexadecimal after "#" or "0x". */
    private static int num(Attributes attrs, String name, int def) {
        String v = attrs.getValue(name);
        if (v == null) {
            return def;
        }
        if (v.startsWith("#")) {
            // Parsing as a long lets eight hex digits fit before the cast. "#FF0000" gives
            // 16711680, while "#FFFFFFFF" wraps to -1, the same as the -1 default of backColor and
            // borderColor.
            return (int) Long.parseLong(v.substring(1), 16);
        }
        if (v.startsWith("0x")) {
            return (int) Long.parseLong(v.substring(2), 16);
        }
        return Integer.parseInt(v);
    }
}
