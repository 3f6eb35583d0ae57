/*
 * Contract for reading and writing a device configuration by element name and by MCT or statistic
 * byte address.
 */
package com.velderen.net.http;

import java.util.Map;

public interface NetHttpDeviceConfiguration {

	byte[] getElementAsByteArray(String element) throws IllegalArgumentException;
	
	String getElement(String element) throws IllegalArgumentException;
	
	void setElement(String element, byte[] data) throws IllegalArgumentException;
	
    byte[] getMct(byte b);
    
    byte[] getStatistic(byte b) throws IllegalArgumentException;
    
    /**
     * Sets an MCT entry by address.
     */
    void setMct(byte b, byte[] value) throws IllegalArgumentException; 
    
    void setStatistic(byte b, byte[] value) throws IllegalArgumentException; 
    
    /**
     * The no-argument forms return a whole table as a Map whose key and value types this interface
     * does not fix.
     */
    Map getMct();
    
    Map getStatistic();
    
}
