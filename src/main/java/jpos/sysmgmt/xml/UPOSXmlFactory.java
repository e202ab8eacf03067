package jpos.sysmgmt.xml;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Creates the XML parsers and generators used by the UPOS protocol adapters.
 */
public
    class UPOSXmlFactory
{
    /**
     * @return a new parser of management requests.
     */
    public static
        RequestXmlParser createRequestXmlParser()
    {
        return new RequestXmlParser();
    }

    /**
     * @return a new generator of responses and notifications.
     */
    public static
        ResponseXmlGenerator createResponseXmlGenerator()
    {
        return new ResponseXmlGenerator();
    }

    /**
     * Parses an XML document with the JDK's parser.
     * @param xml the document's text
     * @return its root element
     * @throws Exception if the text is not well-formed XML
     */
    static
        Element parseRoot(String xml) throws Exception
    {
        // A new builder is made on every call, because a DocumentBuilder is not thread-safe;
        // parsers on different threads never share one.
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        // reports errors by throwing them instead of printing them
        builder.setErrorHandler(new DefaultHandler());
        // With DefaultHandler, warnings and recoverable errors pass silently. Well-formedness
        // errors are fatal and still throw from parse.
        return builder.parse(new InputSource(new StringReader(xml))).getDocumentElement();
    }
}
