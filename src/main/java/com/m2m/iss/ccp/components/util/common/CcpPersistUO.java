package com.m2m.iss.ccp.components.util.common;

import com.m2m.iss.ccp.components.system.util.CcpSystemConstants;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Util operation of persist
 * 
 */
public class CcpPersistUO {
	/**
	 * empty string
	 */
	private static final String EMPTY_STRING = "";

	/**
	 * XML serialization delegate.
	 */
	private static final XStream XSTREAM = new XStream(
			new DomDriver("GBK"));

	/**
	 * disable instantiation
	 */
	protected CcpPersistUO() {
	}

	/**
	 * read object from xml file
	 * 
	 * @param xmlFilePath
	 *            xmlFilePath
	 * @return Object
	 * @throws IOException
	 *             IOException
	 */
	public static Object readObjectFromXMLFile(String xmlFilePath)
			throws IOException {

		InputStream is = new FileInputStream(xmlFilePath);

		try {
			return XSTREAM.fromXML(is);
		} finally {
			is.close();
		}
	}

	/**
	 * read object from xml string
	 * 
	 * @param xmlString
	 *            xmlString
	 * @return Object
	 */
	public static Object readObjectFromXMLString(String xmlString) {
		return XSTREAM.fromXML(xmlString);
	}

	/**
	 * write an object to file
	 * 
	 * @param object
	 *            Object
	 * @param xmlFilePath
	 *            xmlFilePath
	 * @throws IOException
	 *             IOException
	 */
	public static void writeObjectToXMLFile(Object object, String xmlFilePath)
			throws IOException {

		File file = new File(xmlFilePath);
		File parent = file.getParentFile();
		if (!file.exists() && parent != null) {// create the folder
			parent.mkdirs();
		}

		OutputStream os = new FileOutputStream(file);
		try {
			XSTREAM.toXML(object, os);
		} finally {
			os.close();
		}

	}

	/**
	 * write object to xml string
	 * 
	 * @param object
	 *            Object
	 * @return String
	 */
	public static String writeObjectToXMLString(Object object) {
		return ((object != null) ? XSTREAM.toXML(object) : EMPTY_STRING)
				+ CcpSystemConstants.CHANGE_LINE;
	}
}
