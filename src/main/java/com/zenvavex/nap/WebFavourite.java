/*
 * Holds a web favourite's display name and address as a Serializable pair; both fields start
 * empty, and the fixed serialVersionUID keeps the serialized form stable.
 */
package com.zenvavex.nap;

import java.io.Serializable;

public class WebFavourite implements Serializable
{
	private static final long serialVersionUID = 1129982778L;

    public String mName = "";
    public String mAddress = "";
    
    //Parameterless Constructor
    public WebFavourite()
    {
    	
    }
    
    //Parametized Constructor
    public WebFavourite(String pName, String pAddress)
    {
    	this.mName = pName;
    	this.mAddress = pAddress;
    }
}
