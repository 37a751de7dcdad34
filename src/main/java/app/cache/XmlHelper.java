/*
 * Reads an XML stream with a pull parser, tracking the open element names from the root in a fixed
 * array. It acts only inside elements whose full path matches pathMustMatch, ignoring case.
 * parseRows collects the text of each matching element into its own list. parseAttributeMap maps
 * one attribute of each matching element to that element's text. parseRecords turns each matching
 * element into a table of child element names and their text. extractInnerText is a plain string
 * helper that uses no parser.
 */
package app.cache;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlHelper {
    /**
     * A row starts at each start tag at depth pathMustMatch.length - 1 whose path matches;
     * {"rss","channel","item"} makes one row per item. matched stays true inside child elements,
     * so their text is appended to the same row in document order.
     */
    public static List<List<String>> parseRows(
            Reader in, String pathMustMatch[])
            throws IOException, XmlPullParserException {

        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(in);

        // Moves to the root start tag, so the loop's first event is that tag and raises level from
        // -1 to 0.
        parser.nextTag();

        String path[] = new String[100];

        int eventType = parser.getEventType();
        List<List<String>> rows = new LinkedList<List<String>>();
        int level = -1;
        boolean matched = false;
        List<String> currentLevelRow = null;

        while (true) {
            if (eventType == XmlPullParser.END_DOCUMENT)
                break;

            if (eventType == XmlPullParser.START_DOCUMENT) {
            } else if (eventType == XmlPullParser.START_TAG) {
                level++;
                path[level] = parser.getName();
                if (level < path.length) {
                    // Compared only at the pattern's depth, where path[0..level] are exactly the
                    // elements open now.
                    if (level == pathMustMatch.length - 1) {
                        boolean matches = true;
                        for (int i = 0; i < pathMustMatch.length; i++) {
                            if (!path[i].equalsIgnoreCase(pathMustMatch[i])) {
                                matches = false;
                                break;
                            }
                        }

                        if (matches) {
                            currentLevelRow = new LinkedList<String>();
                            rows.add(currentLevelRow);
                        }

                        matched = matches;
                    }
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                // Closing an element at the pattern's depth ends the row, so text after it goes
                // nowhere.
                if (level == pathMustMatch.length - 1) {
                    matched = false;
                }
                level--;
            } else if (eventType == XmlPullParser.TEXT) {
                System.out.println("level=" + level + " matched=" + matched + " text=" + parser.getText());
                if (matched) {
                    currentLevelRow.add(parser.getText());
                }
            }

            eventType = parser.next();
        }

        return rows;
    }

    /**
     * Adds to the given map, or to a new one when map is null. Each matching element's attrName
     * value is the key and its text the value; <entry key="a">1</entry> gives a → 1. A repeated
     * key keeps the last text, and matching elements without the attribute are skipped.
     */
    public static Hashtable<String, String> parseAttributeMap(InputStream in,
                                                              String pathMustMatch[], String attrName,
                                                              Hashtable<String, String> map)
            throws IOException, XmlPullParserException {

        if (map == null)
            map = new Hashtable<String, String>();

        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        // With a null encoding, the parser determines the encoding from the stream itself.
        parser.setInput(in, null);

        parser.nextTag();

        String path[] = new String[100];

        int eventType = parser.getEventType();
        int level = -1;
        boolean matched = false;
        String currentKey = null;

        while (true) {
            if (eventType == XmlPullParser.END_DOCUMENT)
                break;

            if (eventType == XmlPullParser.START_DOCUMENT) {
            } else if (eventType == XmlPullParser.START_TAG) {
                level++;
                path[level] = parser.getName();
                boolean matches = false;
                if (level < path.length) {
                    if (level == pathMustMatch.length - 1) {
                        matches = true;
                        for (int i = 0; i < pathMustMatch.length; i++) {
                            if (!path[i].equalsIgnoreCase(pathMustMatch[i])) {
                                matches = false;
                                break;
                            }
                        }
                    }
                }

                // Recomputed at every start tag and cleared at every end tag, so only text
                // directly before a child or the element's end is stored.
                matched = matches;
                String attrVal = null;
                if (matched) {
                    int count = parser.getAttributeCount();
                    for (int i = 0; i < count; i++) {
                        String attr = parser.getAttributeName(i);
                        String val = parser.getAttributeValue(i);
                        if (attr.equals(attrName)) {
                            attrVal = val;
                        }
                    }
                }

                currentKey = attrVal;
            } else if (eventType == XmlPullParser.END_TAG) {
                level--;
                matched = false;
            } else if (eventType == XmlPullParser.TEXT) {
                if (matched && currentKey != null) {
                    map.put(currentKey, parser.getText());
                }
            }

            eventType = parser.next();
        }

        return map;
    }

    /**
     * Each matching element becomes one table from child tag name to that child's text;
     * <item><a>1</a><b>2</b></item> gives {a=1, b=2}. A table is added when its element closes, so
     * rows keep document order.
     */
    public static List<Hashtable<String, String>> parseRecords(InputStream in,
                                                               String pathMustMatch[]) throws IOException, XmlPullParserException {

        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(in, null);

        parser.nextTag();

        String path[] = new String[100];

        int eventType = parser.getEventType();
        List<Hashtable<String, String>> rows = new LinkedList<Hashtable<String, String>>();
        int level = -1;
        String currentName = null;
        boolean matched = false;
        Hashtable<String, String> currentRow = null;

        while (true) {
            if (eventType == XmlPullParser.END_DOCUMENT)
                break;

            if (eventType == XmlPullParser.START_DOCUMENT) {
            } else if (eventType == XmlPullParser.START_TAG) {
                level++;
                path[level] = parser.getName();

                // Inside a matching element, start tags are not checked against the pattern; each
                // one only names the field for the next text.
                if (!matched) {
                    if (level == pathMustMatch.length - 1) {
                        boolean matches = false;
                        if (level < path.length) {
                            matches = true;
                            for (int i = 0; i < pathMustMatch.length; i++) {
                                if (!path[i].equalsIgnoreCase(pathMustMatch[i])) {
                                    matches = false;
                                    break;
                                }
                            }
                        }

                        if (matches) {
                            currentRow = new Hashtable<String, String>();
                        }
                        matched = matches;
                    }
                } else {
                    currentName = parser.getName();
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (level == pathMustMatch.length - 1) {
                    if (matched) {
                        rows.add(currentRow);
                    }
                    matched = false;
                }

                level--;
                // Cleared at each end tag so text between two children is not stored under the
                // previous child's name.
                currentName = null;
            } else if (eventType == XmlPullParser.TEXT) {
                if (matched && currentName != null) {
                    String currentValue = parser.getText();
                    if (currentRow != null) {
                        currentRow.put(currentName, currentValue);
                        // Cleared after the first text event, so a child's later text pieces are
                        // dropped; a repeated child name overwrites the earlier value.
                        currentName = null;
                    }
                }
            }

            eventType = parser.next();
        }

        return rows;
    }

    /**
     * Returns the text between the first '>' and the next "</", or to the end without one. For
     * example, "<a>hi</a>" gives "hi". It returns null when '>' is the last character. A missing
     * '>' gives index -1, so the search starts at 0.
     */
    public static String extractInnerText(String s) {
        String r = null;
        int i1 = s.indexOf('>');
        if (i1 < s.length() - 1) {
            int i2 = s.indexOf("</", i1);
            r = i2 == -1 ? s.substring(i1 + 1) : s.substring(i1 + 1, i2);
        }
        return r;
    }
}
