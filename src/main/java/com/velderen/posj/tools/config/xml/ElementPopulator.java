package com.velderen.posj.tools.config.xml;

import java.util.Enumeration;

/**
 * Reads and writes a set of elements to a backing file.
 */
public interface ElementPopulator {

    /**
     * Save information to the default file.
     *
     * @param list list of objects to be stored in the repository.
     */
    public void save(Enumeration list) throws Exception;

    /**
     * Save information to the specified file.
     *
     * @param list list of objects to be stored in the repository.
     */
    public void save(Enumeration list, String sFile) throws Exception;

     /**
      * Load information to memory
      *
      */
    public void load(String sFile) throws Exception;
}
