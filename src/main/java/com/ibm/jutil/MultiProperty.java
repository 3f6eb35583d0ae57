package com.ibm.jutil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The names of a group of properties that share one prefix, such as
 * net.discovery.efg and net.discovery.broadcast for net.discovery.
 */
public class MultiProperty {

	public MultiProperty(List propertyNames) {
		// The list is copied, so later changes to the caller's list do not show here.
		this.propertyNames = new ArrayList(propertyNames);
	}

	/**
	 * Returns an Iterator over the full names of the properties in the group.
	 */
	public Iterator getPropertyNames() {
		return propertyNames.iterator();
	}

	private List propertyNames;
}
