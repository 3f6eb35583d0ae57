package com.velderen.posj.tools.config.xml;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Forwards every call to the shared XercesConfigReader.
 */
public class SimpleXmlConfigPopulator extends AbstractRegPopulator {
   /**
    * Constructor.
    */
    public SimpleXmlConfigPopulator() {
        super(SimpleXmlConfigPopulator.class.getName());
    }

   /**
    * Returns the instance of this singleton class.
    */
    public static SimpleXmlConfigPopulator getInstance() {
        // Lazy creation is not synchronized, so concurrent first calls may build two instances.
        if (instance == null) {
            instance = new SimpleXmlConfigPopulator();
        }
        return instance;
    }


    /**
     *  Returns the class name of this singleton class.
     */
    public String getClassName() {
        return SimpleXmlConfigPopulator.class.getName();
    }


   /**
    * Save information to the default file.
    * 
    * @param list list of objects to be stored in the repository.
    */
    public void save(Enumeration list) throws Exception {
        regPopulator.save(list);
    }

    /**
    * Save information to the specified file.
    * 
    * @param list list of objects to be stored in the repository.
    */

    public void save(Enumeration list, String sFile) throws Exception {
        regPopulator.save(list, sFile);
    }
    /**
    * Load information from the specified file.
    * 
    */

    public void load(String sFile) throws Exception {
        regPopulator.load(sFile);
    }

    /**
    * Returns the set of entries in the profile.
    */
    public Hashtable getProfileEntries() {
        return regPopulator.getProfileEntries();
    }

    /**
    * Returns the set of device entries.
    */
    public Hashtable getDeviceEntries() {
        return regPopulator.getDeviceEntries();
    }

    /**
    * Gets the XML socuments entries
    */
    public Hashtable getEntries() {
        // Returns only the profile entries; device entries come from getDeviceEntries.
        return getProfileEntries();
    }
    
    public String getName() {
        return regPopulator.getName();
    }

    protected XercesConfigReader regPopulator =  XercesConfigReader.getInstance() ;
    private static SimpleXmlConfigPopulator instance = null;
}
