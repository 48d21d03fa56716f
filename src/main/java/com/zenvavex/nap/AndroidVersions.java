package com.zenvavex.nap;

import android.os.Build;

public class AndroidVersions
{
	/** 
     * Android 1.0 
     **/ 
    public static final int BASE = 1; 
    /** 
     * Android 1.1 
     **/ 
    public static final int BASE_1_1 = 2; 
    /** 
     * Android 1.5 
     **/ 
    public static final int CUPCAKE = 3; 
    /** 
     * Android 1.6 
     **/ 
    public static final int DONUT = 4; 
    /** 
     * Android 2.0 
     **/ 
    public static final int ECLAIR = 5; 
    /** 
     * Android 2.0.1 
     **/ 
    public static final int ECLAIR_0_1 = 6; 
    /** 
     * Android 2.1 
     **/ 
    public static final int ECLAIR_MR1 = 7; 
    /** 
     * Android 2.2 
     **/ 
    public static final int FROYO = 8; 
    /** 
     * Android 2.3 
     **/ 
    public static final int GINGERBREAD = 9; 
    /** 
     * Android 2.3.3 
     **/ 
    public static final int GINGERBREAD_MR1 = 10; 
    /** 
     * Android 3.0 
     **/ 
    public static final int HONEYCOMB = 11; 
    /** 
     * Android 3.1 
     **/ 
    public static final int HONEYCOMB_MR1 = 12; 
    /** 
     * Android 3.2 update to honeycomb 
     **/ 
    public static final int HONEYCOMB_MR2 = 13; 
    /** 
     * Android 4.0 
     **/ 
    public static final int ICE_CREAM_SANDWICH = 14; 
    /** 
     * Current Development version 
     **/ 
    public static final int CUR_DEVELOPMENT = 10000; 
    
    /** 
     * Is the current Android version API level 3 or below 
     * 
     * @return true if the current OS is API level 3 or below, or the level cannot be read 
     */ 
	public static boolean isAndroidLvl3OrBelow() 
	{ 
		boolean lvl3OrBelow = true;
		
		try
		{
	        // SDK_INT is read by reflection, so a release without the field throws and the catch
	        // gives the fallback.
	        int version = Integer.parseInt(android.os.Build.VERSION.class.getDeclaredField( "SDK_INT" ).get(null).toString()); 
	        lvl3OrBelow = (version == BASE || version == BASE_1_1 || version == CUPCAKE);
		}
		catch(Exception e)
		{
			// An unreadable level is treated as an old release.
			lvl3OrBelow = true;	
		}
		
		return lvl3OrBelow;
	}
	
    /** 
     * Is the current Android version this particular OS release 
     * 
     * @param pAPILevel the OS Level 
     * @return if the current OS that this is running under is this OS level 
     */ 
    public static boolean isTargetLevel(int pAPILevel) 
    { 
        boolean targetLevel = false;
        try
        {
	        int version = Integer.parseInt(android.os.Build.VERSION.class.getDeclaredField( "SDK_INT" ).get(null).toString()); 
	        targetLevel = (version == pAPILevel); 
        }
        catch(Exception e)
        {
        	targetLevel = false;
        }
        
        return targetLevel;
    } 
    
    /** 
     * Is the current Android version this particular OS release or below 
     * 
     * @param pAPILevel the OS Level 
     * @return if the current OS that this is running under is this OS level or below 
     */ 
    public static boolean isTargetLevelOrBelow(int pAPILevel) 
    { 
        // An unreadable level counts as at or below any level.
        boolean targetLevel = true;
        try
        {
	        int version = Integer.parseInt(android.os.Build.VERSION.class.getDeclaredField( "SDK_INT" ).get(null).toString()); 
	        targetLevel = (version <= pAPILevel);
        }
        catch(Exception e)
        {
        	targetLevel = true;
        }
        
        return targetLevel;
    } 
    
    /** 
     * Is the current Android version this particular OS release or above 
     * 
     * @param pAPILevel the OS Level 
     * @return if the current OS that this is running under is this OS level or above 
     */ 
    public static boolean isTargetLevelOrAbove(int pAPILevel) 
    { 
        // An unreadable level counts as not at or above any level.
        boolean targetLevel = false;
        try
        {
	        int version = Integer.parseInt(android.os.Build.VERSION.class.getDeclaredField( "SDK_INT" ).get(null).toString()); 
	        targetLevel = (version >= pAPILevel); 
        }
        catch(Exception e)
        {
        	targetLevel = false;
        }
        
        return targetLevel;
    } 
    
    /** 
     * Is the current Android version compatible with the APIs in use. 
     * 
     * @return true if this OS is not one of the releases up to Eclair MR1 
     */ 
    public static boolean isCompatible() 
    { 
        boolean compatible = false; 
        try
        {
	        int version = Integer.parseInt(android.os.Build.VERSION.class.getDeclaredField( "SDK_INT" ).get(null).toString()); 
	        // Releases from Froyo on count as compatible, as do levels not listed here, such as a
	        // level 0.
	        compatible = (version != BASE && version != BASE_1_1 && version != CUPCAKE && version != DONUT && version != ECLAIR && version != ECLAIR_MR1 && version != ECLAIR_0_1);
        }
        catch(Exception e)
        {
        	compatible = false;
        }
        
        return compatible;
    } 
    
	/** 
     * Is the current Android version above Gingerbread. 
     * 
     * @return true if this OS is not one of the releases up to Gingerbread MR1 
     */ 
    public static boolean isAboveGingerbread() 
    { 
        // Both a newer level and an unreadable one lead to the same result, so callers cannot tell
        // them apart.
        boolean compatible = true; 
        try
        {
	        int version = Integer.parseInt(android.os.Build.VERSION.class.getDeclaredField( "SDK_INT" ).get(null).toString()); 
	        compatible = (version != BASE && version != BASE_1_1 && version != CUPCAKE && version != DONUT && version != ECLAIR && version != ECLAIR_MR1 && version != ECLAIR_0_1 && version != FROYO && version != GINGERBREAD && version != GINGERBREAD_MR1);
        }
        catch(Exception e)
        {
        	compatible = false;
        }
        
        return compatible;
    } 
	
    /** 
     * Is the current Android version Gingerbread or above. 
     * 
     * @return true if this OS is above or equal to Gingerbread 
     */ 
    public static boolean isGingerbreadAndAbove() 
    { 
        boolean compatible = true; 
        try
        {
	        int version = Integer.parseInt(android.os.Build.VERSION.class.getDeclaredField( "SDK_INT" ).get(null).toString()); 
	        compatible = !(version == BASE || version == BASE_1_1 || version == CUPCAKE || version == DONUT || version == ECLAIR || version == ECLAIR_MR1 || version == ECLAIR_0_1 || version == FROYO);
        }
        catch(Exception e)
        {
        	compatible = false;
        }
        
        return compatible;
    } 
    
    /** 
     * Is the current Android version Froyo or above. 
     * 
     * @return true if this OS is above or equal to Froyo 
     */ 
    public static boolean isFroyoAndAbove() 
    { 
        boolean compatible = true; 
        try
        {
	        int version = Integer.parseInt(android.os.Build.VERSION.class.getDeclaredField( "SDK_INT" ).get(null).toString()); 
	        compatible = !(version == BASE || version == BASE_1_1 || version == CUPCAKE || version == DONUT || version == ECLAIR || version == ECLAIR_MR1 || version == ECLAIR_0_1);
        }
        catch(Exception e)
        {
        	compatible = false;
        }
        
        return compatible;
    } 
    
    /** 
     * Is the current OS above or equal to honeycomb 3.0 
     * 
     * @return true if the version is equal or above 3.0 Honeycomb 
     */ 
    public static boolean isAPILevel11AndAbove() 
    { 
        // Unlike the list checks above, this compares with >=, so every level from Honeycomb up is
        // true.
        boolean above = false;
        try
        {
	        int version = Integer.parseInt(android.os.Build.VERSION.class.getDeclaredField( "SDK_INT" ).get(null).toString());
	        above = version >= HONEYCOMB;
        }
        catch(Exception e)
        {
        	above = false;
        }
        
        return above;
    } 
    
    /** 
     * Is the current OS above or equal to honeycomb MR1 3.1 
     * 
     * @return true if the version is equal or above 3.1 Honeycomb Revision 1 
     */ 
    public static boolean isAPILevel12AndAbove() 
    { 
        boolean above = false;
        try
        {
	        int version = Integer.parseInt(android.os.Build.VERSION.class.getDeclaredField( "SDK_INT" ).get(null).toString());
	        above = version >= HONEYCOMB_MR1;
        }
        catch(Exception e)
        {
        	above = false;
        }
        
        return above;
    }
    
    /** 
     * Is the current OS above or equal to ice cream sandwich 4.0 
     * 
     * @return true if the version is equal or above 4.0 Ice Cream Sandwich 
     */ 
    public static boolean isAPILevel14AndAbove() 
    { 
        boolean above = false;
        try
        {
	        int version = Integer.parseInt(android.os.Build.VERSION.class.getDeclaredField( "SDK_INT" ).get(null).toString());
	        above = version >= ICE_CREAM_SANDWICH;
        }
        catch(Exception e)
        {
        	above = false;
        }
        
        return above;
    }
}
