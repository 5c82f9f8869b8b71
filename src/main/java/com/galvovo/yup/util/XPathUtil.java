/*
 * Wraps javax.xml.xpath so that compiling and evaluating expressions throw unchecked exceptions.
 * compile turns a malformed expression into IllegalArgumentException. string, nodeset and
 * stringList all evaluate through one private helper, which turns evaluation errors into
 * IllegalStateException. Callers compile an expression once and can then apply it to any node.
 */
package com.galvovo.yup.util;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XPathUtil {

	/**
	 * One shared factory; compile creates a new XPath object on each call.
	 */
	private static final XPathFactory FACTORY = XPathFactory.newInstance();

	public static XPathExpression compile(String expression) {
		try {
			return FACTORY.newXPath().compile(expression);
		} catch (XPathExpressionException e) {
			throw new IllegalArgumentException("Wrong XPath: " + expression, e);
		}
	}

	/**
	 * @return the string value of the expression; "" when nothing matches
	 */
	public static String string(Node node, XPathExpression expression) {
		return (String) evaluate(node, expression, XPathConstants.STRING);
	}

	public static NodeList nodeset(Node node, XPathExpression expression) {
		return (NodeList) evaluate(node, expression, XPathConstants.NODESET);
	}

	/**
	 * @return the text of every node the expression matches
	 */
	public static List<String> stringList(Node node, XPathExpression expression) {
		NodeList nodes = nodeset(node, expression);
		// Sized to the number of matches; the list stays empty when nothing matches.
		List<String> strings = new ArrayList<>(nodes.getLength());
		for (int i = 0; i < nodes.getLength(); i++) {
			// getTextContent joins the text of all descendants of each matched node.
			strings.add(nodes.item(i).getTextContent());
		}
		return strings;
	}

	private static Object evaluate(Node node, XPathExpression expression, QName returnType) {
		try {
			// returnType selects the result class that the public methods cast to.
			return expression.evaluate(node, returnType);
		} catch (XPathExpressionException e) {
			throw new IllegalStateException("Can't evaluate XPath", e);
		}
	}
}
