package com.galvovo.yup.util;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class XMLUtil {

	/**
	 * Parses the file without namespace awareness, so that unprefixed XPaths find the elements
	 * of a TEI file that declares a default namespace, and "@id" / "@lang" find xml:id / xml:lang.
	 */
	public static Document parse(File file) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// With namespace awareness on, unprefixed XPaths would stop matching elements in a
			// default namespace.
			factory.setNamespaceAware(false);
			return factory.newDocumentBuilder().parse(file);
		} catch (ParserConfigurationException | SAXException | IOException e) {
			// Every parse failure is rethrown unchecked with the file's absolute path.
			throw new RuntimeException("Can't parse XML file: " + file.getAbsolutePath(), e);
		}
	}
}
