/*
 * Contract for turning message bytes into a DOM root and reading element text.
 */
package com.velderen.net.xml;

import org.w3c.dom.Element;

public interface NetXMLParser
{
	public Element parse(byte[] message);
	public String getElementValue(Element rootNode, String elementName);
}
