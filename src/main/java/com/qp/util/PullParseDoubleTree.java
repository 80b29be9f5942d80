/*
 * Reads and writes the saved accounts as XML. parse walks the pull events, fills a UserAccount
 * from the field elements after each USER start tag and files it by id at its end tag; serialize
 * writes every account back under USERS. Null fields are not written, and parse leaves absent
 * fields null, so a round trip keeps them null.
 */
package com.qp.util;

import android.util.Xml;

import com.qp.entity.UserAccount;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Map;
import java.util.TreeMap;

/**
 * The account file: a USERS tree of USER trees, one element a field, named as in Save.
 */
public class PullParseDoubleTree {
    /**
     * Only written; parse ignores it, like any unknown tag.
     */
    private static final String USERS = "USERS";

    public Map<String, UserAccount> parse(InputStream is) throws Exception {
        // A TreeMap, so accounts come out sorted by id and serialize writes them in that order.
        Map<String, UserAccount> map = new TreeMap<String, UserAccount>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");
        // Null until the first USER start tag, so a field element outside a USER would throw
        // NullPointerException.
        UserAccount ua = null;
        int type;
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
            if (type == XmlPullParser.START_TAG) {
                // Switching on the name requires Save's tag names to be compile-time constants.
                switch (parser.getName()) {
                    case Save.USER:
                        ua = new UserAccount();
                        break;
                    case Save.ID:
                        // nextText returns the element's text and leaves the parser on its end
                        // tag, so the next event is the following element.
                        ua.setId(parser.nextText());
                        break;
                    case Save.NAME:
                        ua.setName(parser.nextText());
                        break;
                    case Save.PASS:
                        ua.setPass(parser.nextText());
                        break;
                    case Save.TOKEN:
                        ua.setToken(parser.nextText());
                        break;
                    case Save.HEAD:
                        ua.setUrl(parser.nextText());
                        break;
                    case Save.IS_LOGIN:
                        // Only true, in any letter case, gives true; any other text gives false.
                        ua.setIs_login(Boolean.parseBoolean(parser.nextText()));
                        break;
                    default:
                        break;
                }
            } else if (type == XmlPullParser.END_TAG && Save.USER.equals(parser.getName())) {
                // A later USER with the same id replaces the earlier one. A USER without an ID
                // element has a null key, which the TreeMap rejects with NullPointerException.
                map.put(ua.getId(), ua);
            }
        }
        return map;
    }

    public String serialize(Map<String, UserAccount> map) throws IOException {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);
        // Declares UTF-8 and standalone="yes" in the XML header.
        serializer.startDocument("UTF-8", true);
        serializer.startTag(null, USERS);
        for (UserAccount ua : map.values()) {
            serializer.startTag(null, Save.USER);
            tag(serializer, Save.ID, ua.getId());
            tag(serializer, Save.NAME, ua.getName());
            tag(serializer, Save.PASS, ua.getPass());
            tag(serializer, Save.TOKEN, ua.getToken());
            tag(serializer, Save.HEAD, ua.getUrl());
            // Always written, unlike the text fields, because a boolean is never null.
            tag(serializer, Save.IS_LOGIN, String.valueOf(ua.isIs_login()));
            serializer.endTag(null, Save.USER);
        }
        serializer.endTag(null, USERS);
        serializer.endDocument();
        return writer.toString();
    }

    /**
     * Skips null values entirely, writing no empty element for them.
     */
    private void tag(XmlSerializer serializer, String name, String value) throws IOException {
        if (value != null) {
            serializer.startTag(null, name).text(value).endTag(null, name);
        }
    }
}
