package com.lanvetix.platform;

import com.lanvetix.q.xml.XmlDocumentReader;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads documents with the JDK's DOM parser. The cursor is the current element.
 */
public class PXmlDocumentReader extends XmlDocumentReader
{
    protected boolean platformReadFromString(String str)
    {
        try
        {
            // A document type declaration is refused, so no entity or DTD is ever fetched.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            doc_ = factory.newDocumentBuilder().parse(new InputSource(new StringReader(str)));
        }
        catch (Exception e)
        {
            return false;
        }
        reset();
        return true;
    }

    protected void reset()
    {
        current_ = doc_.getDocumentElement();
    }

    protected String getDocTypeName()
    {
        return doc_.getDocumentElement().getTagName();
    }

    protected int getChildCount()
    {
        int count = 0;
        for (Node node = current_.getFirstChild(); node != null; node = node.getNextSibling())
        {
            if (node instanceof Element)
                count++;
        }
        return count;
    }

    protected void pushChild(int index)
    {
        current_ = getChild(current_, index);
    }

    protected void popChild()
    {
        current_ = (Element) current_.getParentNode();
    }

    protected String getNodeName()
    {
        return current_.getTagName();
    }

    /**
     * Joins the text children; the text of nested elements is not included.
     */
    protected String getNodeText()
    {
        StringBuffer b = new StringBuffer();
        for (Node node = current_.getFirstChild(); node != null; node = node.getNextSibling())
        {
            if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE)
                b.append(node.getNodeValue());
        }
        return b.toString();
    }

    protected String getAttributeValue(String attributeName)
    {
        // getAttribute gives "" for an absent attribute.
        return current_.getAttribute(attributeName);
    }

    /**
     * The element child at index, counting element children only; null past the last one.
     */
    static Element getChild(Element parent, int index)
    {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
        {
            if (node instanceof Element && index-- == 0)
                return (Element) node;
        }
        return null;
    }

    private Document doc_;
    private Element current_;
}
