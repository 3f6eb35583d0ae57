package com.ibm.jutil.patterns.factory;

/**
 * Marks a class as a factory of objects.
 */
public interface Factory {
}
