/*
 * A named configuration node that holds a string value, a Hashtable of string attributes and an
 * ordered list of child elements, from which the configuration tree is built. Children pass
 * through a validity check that drops null or unnamed elements. Lookups by name scan a copy of the
 * child list taken while holding a lock on that list. Attribute reads turn a missing key into an
 * empty string or the caller's default. Trace output goes to a tracer that is created on first use
 * and named after the runtime class.
 */
package com.velderen.posj.tools.config.xml;

import com.ibm.jutil.tracing.Tracer;
import com.ibm.jutil.tracing.TracerFactory;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class DefaultElement
    implements Element {
    /**
     * Creation of an Element for a given name
     */
    public DefaultElement(String strName) {
        // An unnamed element is rejected at once, so every DefaultElement and every subclass
        // carries a non-empty name.
        if ((strName == null) || strName.equals("")) {
            throw new IllegalArgumentException("Illegal name: " + strName + " for Element");
        }
        elementName = strName;
        // getTracer() uses getClass(), so inside a subclass constructor the tracer is already
        // named after the subclass.
        if (getTracer().isOn()) {
            getTracer().println("Element " + strName + " created");
        }
    }
    /**
     * Creation of an Element for a given name and attributes
     */
    public DefaultElement(String strName, Hashtable hProps) {
        // The name check in the other constructor runs first, so a bad name is reported even when
        // the table is also null.
        this(strName);
        if (hProps == null) {
            throw new IllegalArgumentException("Illegal parameter for Element " + strName +" with attributes " + hProps );
        }
        // The caller's table becomes this element's attribute store itself, so later puts through
        // addAttribute or setAttribute land in that same table.
        configProperties = hProps;
    }

    /**
     * Gets the name of this element.
     */
    public String getElementName() {
        return elementName;
    }
    /**
     * Gets the list of all Elements.
     */
    public List getElements() {
        List lList = null;
        synchronized (configElementsList) {
            // The copy is a snapshot: callers may add to it or remove from it without touching
            // this element, though the elements in it are the same objects.
            lList = new ArrayList(configElementsList);
        }
        return lList;
    }
    /**
     * Adds an Element into the Element
     */
    public void addConfigElement(Element configEl) {
         if (!isValidElement(configEl)) {
            return;
        }
        synchronized (configElementsList) {
            configElementsList.add(configEl);
        }
        if (getTracer().isOn()) {
            getTracer().println("Added element " + configEl.getElementName() + " into " + elementName);
        }

    }
    /**
     * Adds an Element into the Element
     */
    public void addConfigElement(String strElName, final Hashtable attrList) {
        // The constructor throws IllegalArgumentException for an empty name or a null table, so
        // such input fails here rather than being skipped by the check below.
        Element configEl = new DefaultElement(strElName, attrList);
         if (!isValidElement(configEl)) {
            return;
        }
        synchronized (configElementsList) {
            configElementsList.add(configEl);
        }
    }
    /**
     * Adds an Element into the Element
     */
    public void addConfigElement(String strElName, String elementValue) {
        Element configEl = new DefaultElement(strElName);
        // The value is set before validation, and a null value is kept as null, unlike attribute
        // values.
        configEl.setValue(elementValue);
        if (!isValidElement(configEl)) {
            return;
        }
        synchronized (configElementsList) {
            configElementsList.add(configEl);
        }
        if (getTracer().isOn()) {
            getTracer().println("Added element " + strElName + " whit value " + elementValue + " into " +  elementName);
        }
    }

    /**
     * Removes an Element int the Element
     */
    public void removeElement(Element configEl) {
        // ArrayList.remove drops only the first entry equal to the argument, so a child added
        // twice is still present once after a single call.
        if (isValidElement(configEl) && configElementsList.contains(configEl)) {
            synchronized (configElementsList) {
                configElementsList.remove(configEl);
            }
        }
        if (getTracer().isOn()) {
            getTracer().println("Removed element " + configEl.getElementName() + " from " + elementName);
        }
    }

    /**
     * Gets the list of Elements with given name
     */
    public List getElements(String strElementName) {
        List lList = null;
        List lElementList = new ArrayList();
        // Returns a new empty list, never null, when no child has this name.
        if (!hasElement(strElementName)) {
            return lElementList;
        }

        synchronized (configElementsList) {
            lList = new ArrayList(configElementsList);
        }
        Iterator i = lList.iterator();
        Element el;
        while (i.hasNext()) {
            el = (Element) i.next();
            if (isValidElement(el)) {
               // Names are compared with equals, so the match is case-sensitive, and matches come
               // back in the order they were added.
               if (el.getElementName().equals(strElementName)) {
                    lElementList.add(el);
                }
            }
        }       
        return lElementList;
    }
    /*
    *Used to obtain more than one attribute value from an Element with the same name.
    *It is used primarily with Lists.
    */
    public List getValues(String elementName, String attribute) {
        // Collects the named attribute from every child with the given element name and skips
        // children where it is missing or empty. For example, three "slot" children with number
        // "1", "" and "3" give ["1", "3"].
        ArrayList s = new ArrayList();
        if (hasElement(elementName)){
            Iterator i = getElements(elementName).iterator();
            Element el ;
            while (i.hasNext()) {
                el = (Element) i.next();
                if (!el.getAttribute(attribute).equals("")){
                    s.add(el.getAttribute(attribute));
                }
            }
            }
            System.out.println("Review if this methd is necessary!!");
        return s;
    }
    /**
     * Sets the value of this element.
     */
    public void setValue (String strValue) {
        elementValue = strValue;
    }

    /**
     * Gets the value of this element.
     */
    public String getValue () {
        return elementValue;
    }

    /**
     * Validates the existance of a given element in the Element
     */
    public boolean hasElement(String strElementName) {
        boolean found = false;
        // Iterates a copy taken under the lock, and keeps scanning after a match is found.
        Iterator i = getElements().iterator();
        Element configElement;
        while (i.hasNext()) {
            configElement = (Element) i.next();
            if (!isValidElement(configElement)) {
                continue;
            }
            if (configElement.getElementName().equals(strElementName))  {
                found = true;
            }
        }
        return found;
    }
    /**
     * Gets the set of properties of this Element
     */
    public Hashtable getElementAttributes() {
        Hashtable prop = null;
        synchronized (configProperties) {
            // The lock covers only the read of the reference; the live table is returned, so
            // changes made by the caller alter this element's attributes.
            prop = configProperties;
        }
        return prop;
    }

    /**
     * Adds an attribute to an Element
     */
    public void addAttribute(String strAttr, String strAttrValue) {
        // A null or empty attribute name is ignored without any error.
        if ((strAttr == null) || strAttr.equals("")) {
            return;
        }
        if (strAttrValue == null) {
            // Hashtable rejects null values with a NullPointerException, so a null value is stored
            // as an empty string instead.
            strAttrValue = "";
        }
        synchronized (configProperties) {
            configProperties.put(strAttr, strAttrValue);
        }
        if (getTracer().isOn()) {
            getTracer().println("Added attribute " + strAttr + " with value " + strAttrValue  + " into " +  elementName);
        }

    }

    /**
     *Gets the value of an attribute
     */
    public String getAttribute(String strAttr) {
        // A missing attribute and one stored as "" both come back as "", so callers cannot tell
        // them apart.
        String attributeValue = (String) configProperties.get(strAttr);
        if (attributeValue != null) {
            return attributeValue;
        }
        if (getTracer().isOn()) {
            getTracer().println("Attribute " + strAttr + " doesn't exist. Returned empy value");
        }
        return "";
    }

    /**
     * Gets the int attribute of an Element
     */
    public int  getAttributeAsInt(String strAttr, int iDefaultValue){
        String attributeValue = (String) configProperties.get(strAttr);
        try {
            // Integer.parseInt throws NumberFormatException for a missing (null) attribute as well
            // as for bad text. So "12" gives 12, while "abc" or no attribute at all gives
            // iDefaultValue.
            int iAttr = Integer.parseInt(attributeValue);
            return (iAttr);
        }
        catch (NumberFormatException e) {
            return iDefaultValue;
        }
    }
     /**
     * Gets the long attribute of an Element
     */
    public long  getAttributeAsLong(String strAttr, long lDefaultValue) {
        String attributeValue = (String) configProperties.get(strAttr);
        try {
            // Uses the same fallback as the int version; a value past the long range, such as
            // "9223372036854775808", also gives lDefaultValue.
            long lAttr = Long.parseLong(attributeValue);
            return (lAttr);
        }
        catch (NumberFormatException e) {
            return lDefaultValue;
        }
    }
    /**
     * Add a new attribute to an Element
     */
    public void setAttribute(String strAttrName, String strAttrValue) {

        // Follows the same rules as addAttribute: an empty name is ignored and a null value
        // becomes "".
        if ((strAttrName == null) || strAttrName.equals("")) {
            return;
        }
        if (strAttrValue == null) {
            strAttrValue = "";
        }
        synchronized (configProperties) {
            configProperties.put(strAttrName, strAttrValue);
        }
        if (getTracer().isOn()) {
            getTracer().println("Added attribute " + strAttrName + " with value " + strAttrValue  + " into " +  elementName);
        }
    }
    /**
     * Used to get an attribute value from a element from an List
     */
     public String getElementAttribute(String elementName, String attribute) {
        // Returns the attribute from the first child with this name where it is non-empty, or ""
        // when there is no such child.
        if (hasElement(elementName)){
            Iterator i = getElements(elementName).iterator();
            Element el ;
            while (i.hasNext()) {
                el = (Element) i.next();
                if (!el.getAttribute(attribute).equals("")){
                    return el.getAttribute(attribute);
                }
            }
        }
        return "";
     }

    /**
     * Holds the children in insertion order; adds, removals and snapshot copies all lock on this
     * list.
     */
    protected ArrayList configElementsList = new ArrayList();
    private String elementName;
    private String elementValue;
    /**
     * Maps attribute names to string values; the two-argument constructor replaces it with the
     * caller's table.
     */
    protected Hashtable configProperties = new Hashtable();
    protected Document configDocument = null;
    protected NodeList nodeList = null;

    private Tracer tracer = null;

    protected Tracer getTracer() {
        // The tracer is created on first use and then kept. The class name is cut after the last
        // dot, so "a.b.SimpleDeviceConfiguration" yields "SimpleDeviceConfiguration", and a name
        // with no dot is kept whole.
        if (tracer == null) {
            String strClass = this.getClass().getName();
            strClass = strClass.substring(strClass.lastIndexOf('.') + 1);
            tracer = TracerFactory.getInstance().createTracer("4610Utility", strClass);
        }
        return tracer;
    }
    /**
     * Validates an Element
     */
    private boolean isValidElement(Element configElement) {
        // An element counts as valid only when it is non-null and has a non-empty name; anything
        // else is skipped with a trace line.
        boolean isValid = false;
        if (configElement == null) {
            if (getTracer().isOn()) {
            getTracer().println("Skipped Config Element since is not valid");
            }            
            return isValid;
        }
        if ((configElement.getElementName() == null) || configElement.getElementName().equals("")) {
            if (getTracer().isOn()) {
            getTracer().println("Skipped Config Element since is not valid");
            }
            return isValid;
        }
        isValid = true;
        return isValid;
    };
}
