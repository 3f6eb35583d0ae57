/*
 * Parses incoming messages into a DOM tree and reads element values from it. The DocumentBuilder
 * is created on the first non-empty parse and reused afterwards. parse() returns null for null,
 * empty or malformed input instead of throwing.
 */
package com.velderen.net.xml;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DefaultNetXMLParser implements NetXMLParser
{
	public Element parse(byte[] message)
	{
		Document doc;
		if(message == null || message.length == 0)
		{
			return null;
		}
		
		try
		{
			if(!isInit())
			{
				init();
			}
			doc = builder.parse(new ByteArrayInputStream(message));
		}
		catch(Exception e)
		{
			return null;
		}
		return doc.getDocumentElement();
	}
	
	protected void init() throws ParserConfigurationException
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Messages come from the network; do not resolve DTDs or external entities
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		factory.setExpandEntityReferences(false);
		builder = factory.newDocumentBuilder();
		isInit = true;
	}
	
	protected boolean isInit()
	{
		return isInit;
	}
	
	public boolean isTagPresent(Element rootNode, String tagName)
	{
		// The root's own name is compared ignoring case, but getElementsByTagName matches
		// descendant names exactly, so case matters below the root.
		if(rootNode.getNodeName().equalsIgnoreCase(tagName))
		{
			return true;
		}
		NodeList list = rootNode.getElementsByTagName(tagName);
		if(list.getLength()>0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public String getElementValue(Element rootNode, String elementName)
	{
		// Only descendants are searched, never the root itself. The first match in document order
		// wins, and only its first child is read, which is the text of a simple element.
		NodeList list =  rootNode.getElementsByTagName(elementName);
		if(list.getLength()>0)
		{
			// An empty element has no child and reads as empty
			Node value = list.item(0).getFirstChild();
			return value == null ? EMPTY_STRING : value.getNodeValue();
		}
		else
		{
			return EMPTY_STRING;
		}
	}
	
	private DocumentBuilder builder = null;
	private boolean isInit = false;
	private final String EMPTY_STRING = "";
}
