/*
 * Collects the name attribute of every entity start tag in the app's actions XML resource, in
 * document order, into a public list.
 */
package com.quavaren.wallaby.util;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

import edu.utexas.android.kut.R;

/**
 * Reads the assistant actions the app ships in res/xml/actions.xml: the name of each entity the
 * assistant can open.
 */
public class ActionsExtractor {
    public final ArrayList<String> actions = new ArrayList<>();

    public ActionsExtractor(Context context) {
        try (XmlResourceParser parser = context.getResources().getXml(R.xml.actions)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "entity".equals(parser.getName())) {
                    String name = parser.getAttributeValue(null, "name");
                    // Entities without a name are skipped; duplicate names are kept.
                    if (name != null) {
                        actions.add(name);
                    }
                }
            }
        } catch (Exception e) {
            // Any parse or resource error is logged, and the list keeps whatever names were read
            // before it.
            Log.e("ActionsExtractor", "Cannot read the assistant actions", e);
        }
    }
}
