package com.velderen.posj.tools.config.xml;

import java.util.Enumeration;

public abstract class AbstractRegPopulator implements ElementPopulator {

   /**
    * Constructor.
    */
    public AbstractRegPopulator(String id) {
        // The id is stored but nothing reads it back, so it serves only as the populator's
        // identity.
        setUniqueId(id);
    }
    /**
     * Save information to the default file.
     * 
     * @param list list of objects to be stored in the repository.
     */
    abstract public void save(Enumeration list) throws Exception;
    /**
     * Save information to the specified file.
     * 
     * @param list list of objects to be stored in the repository.
     */
    abstract public void save(Enumeration list, String sFile) throws Exception;
    /**
     * Load information to memory
     * 
     */
    abstract public void load(String sFile) throws Exception;
    /**
    * Returns the name of this populator.
    */
    abstract public String getName();
    /**
     * Delegates to getName so lists and traces show the populator by its name.
     */
    public String toString() {
        return getName();
    }
    /**
     * Sets the Unique ID this class has.
     */
    protected void setUniqueId(String strId) {
        uniqueId = strId;
    }
    private String uniqueId = "";
}
