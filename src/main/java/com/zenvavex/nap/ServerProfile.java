package com.zenvavex.nap;

import java.io.Serializable;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ServerProfile  implements Serializable{
    /**
     * Changing this value makes previously serialized profiles fail to deserialize.
     */
    private static final long serialVersionUID = 1129982448L;
    public String mServerName 			= "";
    public String mAddress 				= "";
	public String mDomain 				= "";
	public String mUserName 			= "";
	/**
	 * Holds the encrypted bytes, never the plain text. It stays null until setPassword succeeds.
	 */
	public byte[] mPassword;
	public boolean mFTPMode				= false;
	public int mPortNumber				= 21;
	public String mRemoteDirectory 		= ""; 
	public boolean mPassive				= true;

	/**
	 * The key is part of the serialized state. Changing it makes passwords already stored
	 * unreadable.
	 */
	private final byte[] mKey 			= new byte[] {
	0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    
    //Constructors
    public ServerProfile() 
    {
    }
    
    public ServerProfile(String pServerName, String pAddress, String pDomain, 
    					 String pUserName, String pPassword, boolean pFTPMode, int pPortNumber, String pRemoteDirectory,
    					 boolean pPassive) 
    {
	    mServerName = pServerName;
	    mAddress 	= pAddress;
	    mDomain 	= pDomain;
	    mUserName 	= pUserName;
	    mFTPMode	= pFTPMode;
	    mPortNumber = pPortNumber;
	    mRemoteDirectory = pRemoteDirectory;
	    mPassive	= pPassive;
	    setPassword(pPassword);
    }
    
    /**
     * Encrypts the platform-default-charset bytes of pPassword into mPassword. On any failure,
     * including a null pPassword, mPassword keeps its previous value.
     */
    public void setPassword(String pPassword)
    {
    	try
    	{
    		//setup an new key from raw data
        	SecretKeySpec secretKey = new SecretKeySpec(mKey, "AES"); //Specify the AES encryption

            //Cipher object setup to work with the specified transformation
            //It will be used to encrypt the password
            Cipher aesEncryption = Cipher.getInstance("AES"); 

            //Initialize the cipher: You have two modes: Encryption and Decryption
            //We want to set it to encryption mode and pass the secret key
            aesEncryption.init(Cipher.ENCRYPT_MODE, secretKey);

            //Encrypt the password
            mPassword = aesEncryption.doFinal(pPassword.getBytes());
    	}
    	catch(Exception ex)
    	{
    		//ignore and return
    	}
    }
    
    /**
     * Reverses setPassword. It returns "" if mPassword is null or cannot be decrypted, so callers
     * cannot tell a failure from a stored empty password.
     */
    public String getPassword()
    {
    	String sReturn = "";
    	
    	try
    	{
    		//setup an new key from raw data
        	SecretKeySpec secretKey = new SecretKeySpec(mKey, "AES"); //Specify the AES encryption

            //Cipher object setup to work with the specified transformation
            //It will be used to decrypt the stored password
            Cipher aesEncryption = Cipher.getInstance("AES"); 

            //Initialize the cipher: You have two modes: Encryption and Decryption
            //We want to set it to decryption mode and pass the secret key
            aesEncryption.init(Cipher.DECRYPT_MODE, secretKey);

            //Decrypt the message
            byte[] decryptedMessage = aesEncryption.doFinal(mPassword);
            // Uses the platform default charset, as setPassword does. Both methods must decode and
            // encode with the same charset for the text to round-trip.
            sReturn = new String(decryptedMessage);
    	}
    	catch(Exception ex)
    	{
    		//ignore and return
    		sReturn = "";
    	}
    	
    	return sReturn;
    }
}
