/*
 * Parses XML from strings, streams and files into dom4j Documents and writes Documents back to
 * files. String input is turned into bytes and passed to load(InputStream), which sets up a
 * non-validating SAXReader that neither loads an external DTD nor resolves external general or
 * parameter entities. load(String) applies the same settings to a file path. str2Document uses the
 * same features but reads characters directly and copies the declared encoding onto the result.
 * Every method is static and no state is shared between calls.
 */
package com.m2m.iss.ccp.components.util.common;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

public class CcpXmlFileUO {
    private CcpXmlFileUO() {

    }

    /**
     * Parses only to check well-formedness and discards the Document; bad XML surfaces as a
     * DocumentException. getBytes uses the platform default charset, while the parser decodes by
     * the XML declaration or its own default.
     */
    public static void checkXmlFormatter(String strXml) throws DocumentException, SAXException {
    	
        InputStream is = new ByteArrayInputStream(strXml.getBytes());
        load(is);

    }

    public static Document convertStringToDocument(String strXml) throws DocumentException, SAXException {
        InputStream is = new ByteArrayInputStream(strXml.getBytes());
        Document doc = load(is);

        return doc;
    }

    /**
     * A parse failure throws before any root element is read.
     */
    public static Element convertStringToElement(String strXml) throws DocumentException, SAXException {
        Document doc = convertStringToDocument(strXml);

        return doc.getRootElement();
    }


    public static Document load(InputStream inputStream) throws DocumentException, SAXException {
        SAXReader reader = new SAXReader();
        reader.setValidation(false);
        // An unrecognised feature name makes setFeature throw SAXException, which is why this
        // method declares it.
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        // do not resolve external entities
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document document = reader.read(inputStream);

        return document;
    }

    /**
     * Reading the File directly leaves byte decoding to the parser, which takes the charset from
     * the file's own declaration.
     */
    public static Document load(String filePath) throws DocumentException, SAXException {
        SAXReader reader = new SAXReader();
        reader.setValidation(false);
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        // do not resolve external entities
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

        File file = new File(filePath);
        Document document = reader.read(file);

        return document;
    }

    public static void saveXmlFile(Document doc, String strFileName) throws UnsupportedEncodingException,
            FileNotFoundException, IOException {
        // OutputStreamWriter without a charset uses the platform default; the overload below picks
        // one explicitly. Closing the XMLWriter also closes the stream it wraps.
        XMLWriter writer = new XMLWriter(new OutputStreamWriter(new FileOutputStream(strFileName)));
        try {
            writer.write(doc);
        } finally {
            writer.close();
        }
    }

    public static void saveXmlFile(Document doc, String strFileName, String encoding)
            throws UnsupportedEncodingException, FileNotFoundException, IOException {
        XMLWriter writer = new XMLWriter(new OutputStreamWriter(new FileOutputStream(strFileName), encoding));
        try {
            writer.write(doc);
        } finally {
            writer.close();
        }
    }

    /**
     * Reads through a StringReader, so the characters are never re-encoded; any SAXException from
     * setFeature is wrapped so the method only throws DocumentException.
     */
    public static Document str2Document(String strXml, String encoding) throws DocumentException {

        SAXReader reader = new SAXReader();
        try {
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // do not resolve external entities
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) {
            throw new DocumentException(e.getMessage(), e);
        }
        Document doc = reader.read(new StringReader(strXml));
        // keep the declared encoding, as DocumentHelper.parseText does
        Matcher declared = Pattern.compile("^\\s*<\\?xml[^>]*\\sencoding\\s*=\\s*[\"']([^\"']*)").matcher(strXml);
        // Only fills in the encoding when the parser left it unset. For `<?xml version="1.0"
        // encoding="GBK"?>`, group(1) captures GBK.
        if (doc.getXMLEncoding() == null && declared.find()) {
            doc.setXMLEncoding(declared.group(1));
        }

        return doc;
    }

}
