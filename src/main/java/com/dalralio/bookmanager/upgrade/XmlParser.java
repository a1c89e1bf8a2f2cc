package com.dalralio.bookmanager.upgrade;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Reads a service reply into a DOM tree. parse returns the root element, or null when the stream
 * is not well-formed XML.
 */
public final class XmlParser {

    public final Element parse(InputStream is) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is).getDocumentElement();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
