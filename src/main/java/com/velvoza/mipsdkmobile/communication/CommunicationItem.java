package com.velvoza.mipsdkmobile.communication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * An item received from the server, with its properties and sub-items.
 */
public class CommunicationItem implements Serializable{
	
	/**
	 * Stores the values as given, with no null checks; properties and sub-items start empty.
	 */
	public CommunicationItem(String aType, String aName, String aFolder, java.util.UUID aId)
	{
	    itemName = aName;
	    itemType = aType;
	    itemId = aId;
	    itemFolder = aFolder;
	}
	/**
	 * Item name
	 */
	private String itemName;
	/**
	 * Item id
	 */
	private java.util.UUID itemId;
	/**
	 * Item type
	 */
	private String itemType;
	/**
	 * Item folder
	 */
	private String itemFolder;
	/**
 	*
	* @return The item name
	*/
	public String getName()
	{
	    return itemName;
	}
	/**
	 	*
	* @return The item type
	*/
	public String getType()
    {
        return itemType;
    }
	/**
	 * Used in import/ export case
	 * @return  Item folder 
	 */
	public String getFolder(){
		return itemFolder;
		
	}
	/**
	 	*
	* @return The item id
	*/
	public java.util.UUID getId()
    {
        return itemId;
    }
	
	/**
	 * Skips the call when key or value is null, so the map never holds null; a repeated key
	 * replaces the old value.
	 */
	public void addProperty(String key, String value)
	{
		if(key != null && value != null) {
			itemProperties.put(key, value);	
		}
	}
	
	/**
	 * Server property with specified key, or null if it doesn't exist
	 * @param key - String - Key that is used to get property
	 * @return Returns property with the specified key if present, or null otherwise
	 */
	public String getProperty(String key)
	{
        // Returns null both for an unknown key and when nothing was added.
        return itemProperties.get(key); 
	}
	/**
	 * A map with all item properties
	 */
	private HashMap<String, String> itemProperties = new HashMap<String, String>();
	/**
	 * Items properties as <String,String>
	 * @return  Items properties as <String,String>
	 */
	public HashMap<String, String> getItemProperties()
    {
        // Returns the live map, so changes made by the caller show up in this item.
        return itemProperties;
    }
     
	/**
	 * Sub-items list
	 */
	private List<CommunicationItem> subItems = new ArrayList<CommunicationItem>();
	/**
	 * Adds an item to the current sub-items list 
	 * @param anItem  Item to be added to the current sub-items list 
	 */
    public void addItem(CommunicationItem anItem)
    {
    	// Null items are skipped, so the list never holds null entries.
    	if(anItem != null) {
	        subItems.add((anItem));
	    }
    }
    /**
     * Sub-items list
     * @return Sub-items list
     */
    public List<CommunicationItem> getItemsList()
    {
        return subItems;
    }
}
