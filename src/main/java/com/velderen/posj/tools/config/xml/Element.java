package com.velderen.posj.tools.config.xml;

import java.util.Hashtable;
import java.util.List;

/**
 * A named node that holds attributes as strings, an optional text value and child elements.
 */
public interface Element {
    /**
     * Gets the name of this element.
     */
    public String getElementName();
    /**
     * Gets the list of all Elements.
     */
    public List getElements();
    /*
    *Used to obtain more than one attribute value from an Element with the same name.
    *It is used primarily with Lists.
    */
    public List getValues(String tagName, String attributeName);
    /*
    *Used to get the value from an element with an specific Attribute.
    */
    public String getElementAttribute(String elementName, String attribute);
    /**
     * Validates the existance of a given element in the Element
     */
    public boolean hasElement(String strElementName);
    /**
     * Gets the value of an attribute
     */
    public String getAttribute(String strAttr);
    /**
     * Gets the set of properties of this Element
     */
    public Hashtable getElementAttributes();
    /**
     * Adds an Element into the Element
     */
    public void addConfigElement(Element configEl);
    /**
     * Builds a child from a name and its attribute table.
     */
    public void addConfigElement(String strElName, Hashtable attrList);
    /**
     * Builds a child whose second argument becomes its text value.
     */
    public void addConfigElement(String strElName, String attrList);
    /**
     * Gets the list of Elements with given name
     */
    public List getElements(String strElementName);

    /**
     * Adds an attribute to an Element
     */
    public void addAttribute(String strAttr, String strAttrValue);
    /**
    * Gets the value of this element.
    */
    public String getValue ();
    public void setValue (String strValue);

    /**
     * Gets the int attribute of an Element
     */
    public int  getAttributeAsInt(String strAttr, int iDefaultValue);
    /**
     * Gets the long attribute of an Element
     */
    public long  getAttributeAsLong(String strAttr, long lDefaultValue);
    /*
    * Add a new attribute to an Element
    */
    public void setAttribute(String strAttrName, String strAttrValue);
}
