/*
 * Builds an XML document as a DOM tree through a cursor, the current element, and serializes the
 * finished tree to a string. platformOpen must come first, because it creates both the tree and
 * the root element that the cursor starts on. The append methods add attributes, text or child
 * elements under the cursor. appendAndPushChild, pushChild and popChild move the cursor down and
 * up, and platformClose turns the whole tree into text.
 */
package com.lanvetix.platform;

import com.lanvetix.q.xml.XmlDocumentWriter;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds a DOM tree and serializes it with the JDK's transformer. The cursor is the current
 * element.
 */
public class PXmlDocumentWriter extends XmlDocumentWriter
{
    /**
     * The root element takes the document type name, so every later append lands under it; if the
     * builder cannot be created, false is returned and nothing is set up.
     */
    protected boolean platformOpen(String docTypeName)
    {
        try
        {
            doc_ = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        }
        catch (Exception e)
        {
            return false;
        }
        current_ = doc_.createElement(docTypeName);
        doc_.appendChild(current_);
        return true;
    }

    /**
     * The UTF-8 serializer escapes markup characters and leaves characters from 127 up as they
     * are; close() then escapes those.
     */
    protected String platformClose()
    {
        try
        {
            // A transformer made with no stylesheet copies the tree unchanged; a failure while
            // creating or running it gives null instead of text.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            StringWriter sw = new StringWriter();
            transformer.transform(new DOMSource(doc_), new StreamResult(sw));
            return sw.toString();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    protected void appendAttribute(String name, String value)
    {
        current_.setAttribute(name, value);
    }

    protected void appendValue(String value)
    {
        current_.appendChild(doc_.createTextNode(value));
    }

    /**
     * Adds a text-only child but leaves the cursor where it was, unlike appendAndPushChild.
     */
    protected void appendChild(String name, String value)
    {
        Element child = doc_.createElement(name);
        child.appendChild(doc_.createTextNode(value));
        current_.appendChild(child);
    }

    protected void appendAndPushChild(String name)
    {
        current_ = (Element) current_.appendChild(doc_.createElement(name));
    }

    /**
     * Counts element children only, as the reader does; an index past the last one leaves the
     * cursor null.
     */
    protected void pushChild(int index)
    {
        current_ = PXmlDocumentReader.getChild(current_, index);
    }

    protected void popChild()
    {
        // The root's parent is the Document, not an Element, so this needs the cursor below the
        // root.
        current_ = (Element) current_.getParentNode();
    }

    private Document doc_;
    private Element current_;
}
