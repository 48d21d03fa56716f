/*
 * Builds and parses the tagged strings that stand for remote media paths in playlists. Login
 * details go into a "[?...?]" block, FTP settings into a "[*passive[:]port[:]login*]" block, and
 * FTP addresses carry a "[|ftp|]" prefix. A login block holds the domain, username and password
 * joined with "[;]", encrypted with the class AES key and written as signed hex. The read methods
 * reverse these steps and build jcifs NtlmPasswordAuthentication objects. Most methods catch their
 * own exceptions and return the input or a default, and some report the error through
 * NAPActivity.showErrorDialog. The file also has SMB, FTP and HTTP address helpers and a check for
 * redirected internet access.
 */
package com.zenvavex.nap;

import android.os.Build;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import jcifs.smb.NtlmPasswordAuthentication;

public class RemoteNetworkUtils
{
	// 16-byte AES key (placeholder values)
	private static final byte[] mLoginKey = new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	
	/**
	 * Encrypts the UTF-8 bytes of the text with the class AES key and returns the raw cipher
	 * bytes. Any failure, including a null argument, returns the one-byte array holding zero that
	 * is set before the try. decrypt(byte[]) reverses this.
	 */
	public static byte[] encryptAsBytes(String pContents)
	{
		byte[] encrypted = new byte[1];
		
		try
		{
			SecretKeySpec secretKey = new SecretKeySpec(mLoginKey, "AES");
			Cipher aesEncryption = Cipher.getInstance("AES");
			aesEncryption.init(Cipher.ENCRYPT_MODE, secretKey);
			encrypted = aesEncryption.doFinal(pContents.getBytes("UTF8"));
		}
		catch (Exception e) { }
		
		return encrypted;
	}
	
	/**
	 * Encrypts like encryptAsBytes, then reads the bytes as a signed two's-complement BigInteger
	 * and prints it in hex. The result may therefore start with "-" and drops leading zero bytes;
	 * decrypt(String) and toCipherBytes undo both. A failure returns "". Every login block in a
	 * playlist uses this form.
	 */
	public static String encrypt(String pContents)
	{
		String encryptedPassword = "";
		
		try
		{
			SecretKeySpec secretKey = new SecretKeySpec(mLoginKey, "AES");
			Cipher aesEncryption = Cipher.getInstance("AES");
			aesEncryption.init(Cipher.ENCRYPT_MODE, secretKey);
			byte[] encryptedPasswordArray = aesEncryption.doFinal(pContents.getBytes("UTF8"));
			// Example: cipher bytes 00 7F ... print without the leading "00", and bytes starting
			// FF ... form a negative number printed with a minus sign. So the hex length is not a
			// fixed multiple of 32.
			encryptedPassword = String.format("%x", new BigInteger(encryptedPasswordArray));
		}
		catch (Exception e) { }
		
		return encryptedPassword;
	}

	/**
	 * Parses the signed hex from encrypt back into a BigInteger, rebuilds whole cipher blocks with
	 * toCipherBytes and decrypts them, decoding with the platform default charset. Bad hex, an
	 * empty string or a failed decryption all return "", which the login readers treat as having
	 * no details.
	 */
	public static String decrypt(String pContents)
	{
		String decryptedPassword = "";
		
		try
		{
			SecretKeySpec secretKey = new SecretKeySpec(mLoginKey, "AES");
			Cipher aesEncryption = Cipher.getInstance("AES");
			aesEncryption.init(Cipher.DECRYPT_MODE, secretKey);
			BigInteger hexNum = new BigInteger(pContents, 16);
			decryptedPassword = new String(aesEncryption.doFinal(toCipherBytes(hexNum)));
		}
		catch (Exception e) { }
		
		return decryptedPassword;
	}
	
	/**
	 * Turns the BigInteger back into a byte array whose length is a multiple of the 16-byte AES
	 * block, restoring leading bytes that the hex form lost.
	 */
	private static byte[] toCipherBytes(BigInteger pValue)
	{
		byte[] raw = pValue.toByteArray();
		// toByteArray adds a zero sign byte when a positive value's top byte has its high bit set,
		// giving for example 17 bytes for a 16-byte block. skip drops that byte so the size is not
		// rounded up to 32.
		int skip = (raw.length % 16 == 1 && raw[0] == 0) ? 1 : 0;
		// Rounds the remaining length up to a block multiple: 14 bytes gives (14 + 15) / 16 * 16 =
		// 16.
		int size = ((raw.length - skip + 15) / 16) * 16;
		byte[] block = new byte[size];
		// The leading fill matches the sign, zeros for a positive value and 0xFF bytes for a
		// negative one, which is how two's complement extends each. For example, 14 bytes of a
		// positive value get two zero bytes in front.
		Arrays.fill(block, (byte) (pValue.signum() < 0 ? -1 : 0));
		// Copies the significant bytes right-aligned so the padding sits at the front.
		System.arraycopy(raw, skip, block, size - (raw.length - skip), raw.length - skip);
		return block;
	}
	
	/**
	 * Decrypts raw cipher bytes such as those from encryptAsBytes; any failure returns "".
	 */
	public static String decrypt(byte[] pContents)
	{
		String decryptedPassword = "";
		
		try
		{
			SecretKeySpec secretKey = new SecretKeySpec(mLoginKey, "AES");
			Cipher aesEncryption = Cipher.getInstance("AES");
			aesEncryption.init(Cipher.DECRYPT_MODE, secretKey);
			byte[] decryptedPasswordArray = aesEncryption.doFinal(pContents);
			decryptedPassword = new String(decryptedPasswordArray);
		}
		catch (Exception e) { }
		
		return decryptedPassword;
	}
	
	/* ******************************************************************** *
	 * Called: when adding to playlist
	 * Do: encrypts the domain, username and password as a login block
	 * Returns: the login block, or the network path with it appended
	 * ******************************************************************** */
	
	public static String addLoginDetailsForPlaylist(NtlmPasswordAuthentication pLogin)
	{
		// Stays empty when pLogin is null, so callers can append the result without checking.
		String networkPath = "";
		
		try
		{
			if (pLogin != null)
			{
				// The fields are joined with the "[;]" separator that the readers split on. The
				// hex from encrypt only holds hex digits and "-", so the "[?" and "?]" markers
				// cannot appear inside it.
				String encryptedLogin = encrypt(pLogin.getDomain() + "[;]" + pLogin.getUsername() + "[;]" + pLogin.getPassword());
				networkPath = "[?" + encryptedLogin + "?]";
			}
		}
		catch (Exception e) { }
		
		return networkPath;
	}
	
	/**
	 * Builds the same block as the one-argument form and appends it to the given path. The path
	 * comes back unchanged when pLogin is null.
	 */
	public static String addLoginDetailsForPlaylist(String pNetworkPath, NtlmPasswordAuthentication pLogin)
	{
		try
		{
			if (pLogin != null)
			{
				String encryptedLogin = encrypt(pLogin.getDomain() + "[;]" + pLogin.getUsername() + "[;]" + pLogin.getPassword());
				pNetworkPath = pNetworkPath + "[?" + encryptedLogin + "?]";
			}
		}
		catch (Exception e) { }
		
		return pNetworkPath;
	}
	
	/**
	 * Appends "/" unless one is already there. A null path is reported through the error dialog
	 * and returned as null.
	 */
	public static String addTrailingSlash(String pPath)
	{
		try
		{
			if (pPath.endsWith("/") == false)
			{
				pPath = pPath + "/";
			}
		}
		catch (Exception e)
		{
			NAPActivity.showErrorDialog(e, "RemoteNetwork - addTrailingSlashs");
		}
		
		return pPath;
	}
	
	/**
	 * Drops one trailing "/" but leaves a lone "/" as it is, so a root path never becomes empty.
	 */
	public static String removeTrailingSlash(String pAddress)
	{
		try
		{
			if (pAddress.endsWith("/"))
			{
				if (pAddress.length() != 1)
				{
					pAddress = pAddress.substring(0, pAddress.length() - 1);
				}
			}
		}
		catch (Exception e)
		{
			NAPActivity.showErrorDialog(e, "RemoteNetwork - removeTrailingSlashs");
		}
		
		return pAddress;
	}
	
	public static String getPrimaryAddress(String pAddress)
	{
		try
		{
			if (pAddress.startsWith("[|ftp|]"))
			{
				pAddress = ftpRemoveDelimiter(pAddress);
			}
			else if (pAddress.toLowerCase(NAPPreferences.LOCALE).startsWith("http://") || pAddress.toLowerCase(NAPPreferences.LOCALE).startsWith("https://"))
			{
				pAddress = httpRemoveDelimiter(pAddress);
			}
			else
			{
				pAddress = lanRemoveAddress(pAddress);
			}
			
			int pos = pAddress.indexOf("/");
			
			if (pos != -1)
			{
				// A "/" at index 0 or 1 is left in place, so the address is not cut down to an
				// empty or one-character string.
				if (pos > 1)
				{
					pAddress = pAddress.substring(0, pos);
				}
			}
		}
		catch (Exception e)
		{
			NAPActivity.showErrorDialog(e, "RemoteNetwork - getPrimaryAddress");
		}
		
		return pAddress;
	}
	
	/**
	 * Returns the name of the last folder in a path, skipping a final segment that contains "." as
	 * a file name.
	 */
	public static String getLastDirectory(String pAddress)
	{
		String directory;
		
		try
		{
			int pos;
			
			pAddress = pAddress.trim();
			pAddress = removeTrailingSlash(pAddress);
			directory = pAddress;
			pos = directory.lastIndexOf("/");
			
			if (pos != -1 && pos != 0)
			{
				if (directory.length() > 1)
				{
					directory = directory.substring(pos + 1);
					
					if (directory.indexOf(".") != -1)
					{
						directory = pAddress.substring(0, pos);
						pos = directory.lastIndexOf("/");
						
						if (pos != -1 && pos != directory.length())
						{
							if (directory.length() > 1)
							{
								directory = directory.substring(pos + 1);
							}
						}
					}
				}
			}
			else
			{
				// With no "/" or only a leading one, every slash is removed, so "/Music" gives
				// "Music".
				directory = pAddress.replace("/", "");
			}
		}
		catch (Exception e)
		{
			// On failure the input is returned as given; a null input reaches the dialog and comes
			// back as null.
			directory = pAddress;
			
			NAPActivity.showErrorDialog(e, "RemoteNetwork - getLastDirectory");
		}
		
		return directory;
	}
	
	/**
	 * Strips both the login block and any FTP details block, leaving the bare path.
	 */
	public static String removeDetails(String pNetworkPath)
	{
		try
		{
			// The order matters because the FTP block holds its own "[?...?]". For
			// "host[*1[:]21[:][?ab?]*]", the cut at the first "[?" leaves "host[*1[:]21[:]", and
			// the cut at the last "[*" then gives "host".
			pNetworkPath = removeLoginDetails(pNetworkPath);
			int loginPos = pNetworkPath.lastIndexOf("[*");
			
			if (loginPos != -1)
			{
				pNetworkPath = pNetworkPath.substring(0, loginPos);
			}
		}
		catch (Exception e) { }
		
		return pNetworkPath;
	}
	
	/**
	 * Cuts at the first "[?", so anything after the login block is removed along with it.
	 */
	public static String removeLoginDetails(String pNetworkPath)
	{
		try
		{
			int loginPos = pNetworkPath.indexOf("[?");
		
			if (loginPos != -1)
			{
				pNetworkPath = pNetworkPath.substring(0, loginPos);
			}
		}
		catch (Exception e) { }
		
		return pNetworkPath;
	}
	
	/**
	 * Takes a bare hex login block without markers, decrypts it and splits it on "[;]".
	 */
	public static NtlmPasswordAuthentication readLoginDetails(String pLoginHex)
	{
		NtlmPasswordAuthentication networkAuthentication = null;

		try
		{
			String loginDetails = "";
			
			loginDetails = decrypt(pLoginHex);
			
			// String.split drops trailing empty parts. "dom[;]user[;]" splits into two parts and
			// gets an empty password, while "[;][;]" splits into none, which is why it is matched
			// as a whole string below. A failed decrypt gives "", a single part, and leaves the
			// result null.
			String[] arrDetails = loginDetails.split("\\[;\\]");
			
			if (arrDetails.length == 3)
			{
				networkAuthentication = new NtlmPasswordAuthentication(arrDetails[0], arrDetails[1], arrDetails[2]);
			}
			else if (arrDetails.length == 2)
			{
				networkAuthentication = new NtlmPasswordAuthentication(arrDetails[0], arrDetails[1], "");
			}
			else if (loginDetails.equalsIgnoreCase("[;][;]") == true)
			{
				// An all-empty login maps to the jcifs anonymous credentials.
				networkAuthentication = NtlmPasswordAuthentication.ANONYMOUS;
			}
		}
		catch (Exception e) { }
		
		return networkAuthentication;
	}
	
	/**
	 * Parses like readLoginDetails(String), but takes the block from between the last "[?" and the
	 * last "?]" of a full path. It returns pDefaultLogin when there are no markers or the text
	 * fits no case.
	 */
	public static NtlmPasswordAuthentication readLoginDetails(NtlmPasswordAuthentication pDefaultLogin, String pNetworkPath)
	{
		NtlmPasswordAuthentication networkAuthentication = pDefaultLogin;

		try
		{
			int startPos = pNetworkPath.lastIndexOf("[?");
			int endPos = pNetworkPath.lastIndexOf("?]");
			String loginDetails = "";
		
			if (startPos != -1 && endPos != -1)
			{
				// If "?]" comes before "[?", substring throws and the catch keeps the default.
				loginDetails = pNetworkPath.substring(startPos + 2, endPos);
				loginDetails = decrypt(loginDetails);
				
				String[] arrDetails = loginDetails.split("\\[;\\]");
				
				if (arrDetails.length == 3)
				{
					networkAuthentication = new NtlmPasswordAuthentication(arrDetails[0], arrDetails[1], arrDetails[2]);
				}
				else if (arrDetails.length == 2)
				{
					networkAuthentication = new NtlmPasswordAuthentication(arrDetails[0], arrDetails[1], "");
				}
				else if (loginDetails.equalsIgnoreCase("[;][;]") == true)
				{
					networkAuthentication = NtlmPasswordAuthentication.ANONYMOUS;
				}
			}
		}
		catch (Exception e) { }
		
		return networkAuthentication;
	}
	
	/**
	 * Works like the default-taking form but uses null as the default, so null means no usable
	 * login.
	 */
	public static NtlmPasswordAuthentication readLoginDetailsStreaming(String pNetworkPath)
	{
		NtlmPasswordAuthentication networkAuthentication = null;

		try
		{
			int startPos = pNetworkPath.lastIndexOf("[?");
			int endPos = pNetworkPath.lastIndexOf("?]");
			String loginDetails = "";
		
			if (startPos != -1 && endPos != -1)
			{
				loginDetails = pNetworkPath.substring(startPos + 2, endPos);
				loginDetails = decrypt(loginDetails);
				
				String[] arrDetails = loginDetails.split("\\[;\\]");
				
				if (arrDetails.length == 3)
				{
					networkAuthentication = new NtlmPasswordAuthentication(arrDetails[0], arrDetails[1], arrDetails[2]);
				}
				else if (arrDetails.length == 2)
				{
					networkAuthentication = new NtlmPasswordAuthentication(arrDetails[0], arrDetails[1], "");
				}
				else if (loginDetails.equalsIgnoreCase("[;][;]") == true)
				{
					networkAuthentication = NtlmPasswordAuthentication.ANONYMOUS;
				}
			}
		}
		catch (Exception e) { }
		
		return networkAuthentication;
	}
	
	/**
	 * True only for a non-empty block between the last "[?" and the last "?]". "[??]", which is
	 * written for FTP entries without a login, counts as none.
	 */
	public static boolean hasLoginDetailsStreaming(String pNetworkPath)
	{
		boolean hasDetails = false;
		
		try
		{
			int startPos = pNetworkPath.lastIndexOf("[?");
			int endPos = pNetworkPath.lastIndexOf("?]");
		
			if (startPos != -1 && endPos != -1)
			{
				String loginDetails = pNetworkPath.substring(startPos + 2, endPos);
				
				if (loginDetails.equals("") == false)
				{
					hasDetails = true;
				}
			}
		}
		catch (Exception e) { }
		
		return hasDetails;
	}
	
	/**
	 * Returns the string without the character at pPos. An out-of-range position, including any
	 * position on an empty string, returns the input unchanged.
	 */
	public static String removeCharacterAt(String pString, int pPos)
	{
		StringBuffer newBuffer;
		String remoteDir;
		
		try
		{
			if (pPos >= 0 && pPos < pString.length())
			{
				newBuffer = new StringBuffer((pString.length() - 1));
				
				if (pPos == 0)
				{
					newBuffer.append(pString.substring(1, pString.length() - 1));
				}
				else if (pPos == (pString.length() - 1))
				{
					// The last position is the one the trailing-slash callers use: everything
					// before it is kept, so "host/" becomes "host".
					newBuffer.append(pString.substring(0, pString.length() - 1));
				}
				else
				{
					// A middle position joins the parts on either side of it.
					newBuffer.append(pString.substring(0, pPos)).append(pString.substring(pPos + 1));
				}
				
				remoteDir = newBuffer.toString();
				return remoteDir;
			}
		}
		catch (Exception e) { }
		
		return pString;
	}
	
	/* ******************************************************************** *
	 * 	FTP Functions
	 * ******************************************************************** */
	
	public static FTPDetails ftpReadDetails(String pNetworkPath)
	{
		// Parses the block written by ftpAddDetailsForPlaylist, taking it from the last "[*" to
		// the last "*]". Example: "[*1[:]2121[:][?ab12?]*]" splits into "1", "2121" and
		// "[?ab12?]", giving passive mode, port 2121 and the decrypted login. A missing block, a
		// wrong part count or any error gives FTPDetails(null).
		int startPos;
		int endPos;
		FTPDetails newDetails;
		
		try
		{
			startPos = pNetworkPath.lastIndexOf("[*");
			endPos = pNetworkPath.lastIndexOf("*]");
			
			if (startPos != -1 && endPos != -1)
			{
				String[] ftpParts = pNetworkPath.substring(startPos + 2, endPos).split("\\[:\\]");
				
				if (ftpParts.length == 3)
				{
					newDetails = new FTPDetails();
					
					// Only "1" means passive; any other flag text means active.
					if (ftpParts[0].equalsIgnoreCase("1") == true)
					{
						newDetails.mPassive = true;
					}
					else
					{
						newDetails.mPassive = false;
					}
					
					try
					{
						// A non-numeric port is ignored, and the port already held by the new
						// FTPDetails stays.
						newDetails.mPortNumber = Integer.parseInt(ftpParts[1]);
					}
					catch (Exception e) { }
					
					// The login part still carries its "[?" and "?]" markers; an empty "[??]"
					// block yields null.
					newDetails.mLoginDetails = ftpReadLoginDetails(ftpParts[2]);
				}
				else
				{
					newDetails = new FTPDetails(null);
				}
			}
			else
			{
				newDetails = new FTPDetails(null);
			}
		}
		catch (Exception e)
		{
			newDetails = new FTPDetails(null);
		}

		return newDetails;
	}
	
	/**
	 * FTP counterpart of lanReadLoginDetails: it returns pDefaultLogin unless the last "[?...?]"
	 * block decodes. An all-empty login becomes a new empty credential object rather than the
	 * anonymous constant.
	 */
	public static NtlmPasswordAuthentication ftpReadLoginDetails(NtlmPasswordAuthentication pDefaultLogin, String pNetworkPath)
	{
		NtlmPasswordAuthentication networkAuthentication = pDefaultLogin;

		try
		{
			int startPos = pNetworkPath.lastIndexOf("[?");
			int endPos = pNetworkPath.lastIndexOf("?]");
			String loginDetails = "";
		
			if (startPos != -1 && endPos != -1)
			{
				loginDetails = pNetworkPath.substring(startPos + 2, endPos);
				loginDetails = decrypt(loginDetails);
				
				String[] arrDetails = loginDetails.split("\\[;\\]");
				
				if (arrDetails.length == 3)
				{
					networkAuthentication = new NtlmPasswordAuthentication(arrDetails[0], arrDetails[1], arrDetails[2]);
				}
				else if (arrDetails.length == 2)
				{
					networkAuthentication = new NtlmPasswordAuthentication(arrDetails[0], arrDetails[1], "");
				}
				else if (loginDetails.equalsIgnoreCase("[;][;]") == true)
				{
					networkAuthentication = new NtlmPasswordAuthentication("", "", "");
				}
			}
		}
		catch (Exception e) { }
		
		return networkAuthentication;
	}
	
	/**
	 * Parses like ftpReadDetails(String), but every fallback carries pDefaultLogin instead of
	 * null, including a login block that decodes to nothing.
	 */
	public static FTPDetails ftpReadDetails(NtlmPasswordAuthentication pDefaultLogin, String pNetworkPath)
	{
		int startPos;
		int endPos;
		FTPDetails newDetails;
		
		try
		{
			startPos = pNetworkPath.lastIndexOf("[*");
			endPos = pNetworkPath.lastIndexOf("*]");
			
			if (startPos != -1 && endPos != -1)
			{
				String[] ftpParts = pNetworkPath.substring(startPos + 2, endPos).split("\\[:\\]");
				
				if (ftpParts.length == 3)
				{
					newDetails = new FTPDetails();
					
					if (ftpParts[0].equalsIgnoreCase("1") == true)
					{
						newDetails.mPassive = true;
					}
					else
					{
						newDetails.mPassive = false;
					}
					
					try
					{
						newDetails.mPortNumber = Integer.parseInt(ftpParts[1]);
					}
					catch (Exception e) { }
					
					newDetails.mLoginDetails = ftpReadLoginDetails(pDefaultLogin, ftpParts[2]);
				}
				else
				{
					newDetails = new FTPDetails(pDefaultLogin);
				}
			}
			else
			{
				newDetails = new FTPDetails(pDefaultLogin);
			}
		}
		catch (Exception e)
		{
			newDetails = new FTPDetails(pDefaultLogin);
		}

		return newDetails;
	}
	
	/**
	 * The null-default form used by ftpReadDetails(String); it otherwise matches the public
	 * overload.
	 */
	private static NtlmPasswordAuthentication ftpReadLoginDetails(String pNetworkPath)
	{
		NtlmPasswordAuthentication networkAuthentication = null;

		try
		{
			int startPos = pNetworkPath.lastIndexOf("[?");
			int endPos = pNetworkPath.lastIndexOf("?]");
			String loginDetails = "";
		
			if (startPos != -1 && endPos != -1)
			{
				loginDetails = pNetworkPath.substring(startPos + 2, endPos);
				loginDetails = decrypt(loginDetails);
				
				String[] arrDetails = loginDetails.split("\\[;\\]");
				
				if (arrDetails.length == 3)
				{
					networkAuthentication = new NtlmPasswordAuthentication(arrDetails[0], arrDetails[1], arrDetails[2]);
				}
				else if (arrDetails.length == 2)
				{
					networkAuthentication = new NtlmPasswordAuthentication(arrDetails[0], arrDetails[1], "");
				}
				else if (loginDetails.equalsIgnoreCase("[;][;]") == true)
				{
					networkAuthentication = new NtlmPasswordAuthentication("", "", "");
				}
			}
		}
		catch (Exception e) { }

		return networkAuthentication;
	}
	
	/**
	 * Builds the FTP block that ftpReadDetails parses; passive mode on port 21 with no login gives
	 * "[*1[:]21[:][??]*]". The empty "[??]" keeps three "[:]"-separated parts, since split would
	 * drop an empty trailing part and the reader would then fall back.
	 */
	public static String ftpAddDetailsForPlaylist(boolean pPassive, int pPortNumber, NtlmPasswordAuthentication pLogin)
	{
		String networkPath = "";
		
		try
		{
			networkPath = "[*";
			
			if (pPassive == true)
			{
				networkPath += "1";
			}
			else
			{
				networkPath += "0";
			}
			
			networkPath += "[:]";
			networkPath += pPortNumber;
			networkPath += "[:]";
			
			if (pLogin != null)
			{
				String encryptedLogin = encrypt(pLogin.getDomain() + "[;]" + pLogin.getUsername() + "[;]" + pLogin.getPassword());
				networkPath += "[?" + encryptedLogin + "?]";
			}
			else
			{
				networkPath += "[??]";
			}
			
			networkPath += "*]";
		}
		catch (Exception e) { }
		
		return networkPath;
	}
	
	/**
	 * Builds the same block as the three-argument form and appends it to pNetworkPath.
	 */
	public static String ftpAddDetailsForPlaylist(boolean pPassive, int pPortNumber, String pNetworkPath, NtlmPasswordAuthentication pLogin)
	{
		try
		{
			String details = "[*";
			
			if (pPassive == true)
			{
				details += "1";
			}
			else
			{
				details += "0";
			}
			
			details += "[:]";
			details += pPortNumber;
			details += "[:]";
			
			if (pLogin != null)
			{
				String encryptedLogin = encrypt(pLogin.getDomain() + "[;]" + pLogin.getUsername() + "[;]" + pLogin.getPassword());
				details += "[?" + encryptedLogin + "?]";
			}
			else
			{
				details += "[??]";
			}
			
			details += "*]";
			pNetworkPath = pNetworkPath + details;
		}
		catch (Exception e) { }
		
		return pNetworkPath;
	}
			
	/**
	 * Prefixes "[|ftp|]", which getPrimaryAddress uses to send an address down its FTP branch. An
	 * existing prefix is not doubled.
	 */
	public static String ftpAppendDelimiter(String pAddress)
	{
		try
		{
			if (pAddress.startsWith("[|ftp|]") == false)
			{
				pAddress = "[|ftp|]" + pAddress;
			}
		}
		catch (Exception e)
		{
			NAPActivity.showErrorDialog(e, "RemoteNetwork - ftpAppendDelimiter");
		}
		
		return pAddress;
	}
	
	/**
	 * Strips one leading "[|ftp|]", reversing ftpAppendDelimiter.
	 */
	public static String ftpRemoveDelimiter(String pNetworkPath)
	{
		try
		{
			if (pNetworkPath.startsWith("[|ftp|]"))
			{
				pNetworkPath = pNetworkPath.substring("[|ftp|]".length());
			}
		}
		catch (Exception e) { }
		
		return pNetworkPath;
	}
	
	/**
	 * Cuts at the first "[*". It does not look for a login block first, so a login block placed
	 * before the FTP block stays.
	 */
	public static String ftpRemoveDetails(String pNetworkPath)
	{
		int loginPos = pNetworkPath.indexOf("[*");
		
		if (loginPos != -1)
		{
			pNetworkPath = pNetworkPath.substring(0, loginPos);
		}
		
		return pNetworkPath;
	}
	
	/**
	 * Removes every "[|RDir|]" marker, wherever it appears.
	 */
	public static String ftpRemoveRemoteDirectoryDelimiter(String pNetworkPath)
	{
		try
		{
			if (pNetworkPath.contains("[|RDir|]"))
			{
				pNetworkPath = pNetworkPath.replace("[|RDir|]", "");
			}
		}
		catch (Exception e) { }
		
		return pNetworkPath;
	}
	
	public static String ftpConvertAddress(String pAddress)
	{
		try
		{
			pAddress = pAddress.replace("\\", "/");
			pAddress = pAddress.replace("ftp://", "");
			
			if (pAddress.endsWith("/"))
			{
				pAddress = removeCharacterAt(pAddress, pAddress.lastIndexOf("/"));
			}
		}
		catch (Exception e)
		{
			NAPActivity.showErrorDialog(e, "RemoteNetwork - convertFTPAddress");
		}
		
		return pAddress;
	}
	
	/**
	 * Returns just the host from a converted FTP address: the text before the first "/", then
	 * before any ":". Example: "host:2121/music" gives "host".
	 */
	public static String ftpGetRootAddress(String pAddress)
	{
		try
		{
			int endPos = pAddress.indexOf("/");
			
			if (endPos != -1)
			{
				pAddress = pAddress.substring(0, endPos);	// remove any sub-paths
				
				int startPos = pAddress.indexOf(":");
				
				if (startPos != -1)
				{
					pAddress = pAddress.substring(0, startPos);		// remove port number
				}
			}
			else
			{
				int startPos = pAddress.indexOf(":");
				
				if (startPos != -1)
				{
					pAddress = pAddress.substring(0, startPos);		// remove port number
				}
			}
		}
		catch (Exception e)
		{
			NAPActivity.showErrorDialog(e, "RemoteNetwork - getFTPRootAddress");
		}
		
		return pAddress;
	}
	
	/**
	 * Reads the port after the first ":" up to the next "/", with 21 as the default.
	 * "host:2121/music" gives 2121.
	 */
	public static int ftpGetPortNumber(String pAddress)
	{
		int portNumber = 21;
		
		try
		{
			// The inner catch handles only NumberFormatException, so non-numeric text such as
			// "host:abc" quietly keeps 21. Other failures, such as a null address, reach the error
			// dialog.
			try
			{
				int startPos = pAddress.indexOf(":");
				
				if (startPos != -1)
				{
					int endPos = pAddress.indexOf("/", startPos);
					String possiblePort;
					
					if (endPos != -1)
					{
						possiblePort = pAddress.substring(startPos + 1, endPos);
					}
					else
					{
						possiblePort = pAddress.substring(startPos + 1);
					}
					
					portNumber = Integer.parseInt(possiblePort);		// get port number
				}
			}
			catch (NumberFormatException e) { }
		}
		catch (Exception e)
		{
			NAPActivity.showErrorDialog(e, "RemoteNetwork - getFTPPortNumber");
		}
		
		return portNumber;
	}
	
	/**
	 * Returns the path after the host, starting with "/" and without a trailing "/":
	 * "host:21/music/rock/" gives "/music/rock". Without any "/" it returns "", the server root.
	 */
	public static String ftpGetSubDirectory(String pAddress)
	{
		String directory;
		
		try
		{
			int startPos = pAddress.indexOf("/");
			
			if (startPos != -1)
			{
				// The substring drops the first slash itself, so the next step puts one back.
				directory = pAddress.substring(startPos + 1);		// chop at first dir
				
				if (directory.startsWith("/") == false)
				{
					directory = "/" + directory;					// ensure directory starts with /
				}
				
				if (directory.endsWith("/"))
				{
					directory = removeCharacterAt(directory, directory.lastIndexOf("/"));
				}
			}
			else
			{
				directory = "";
			}
		}
		catch (Exception e)
		{
			directory = "";
			
			NAPActivity.showErrorDialog(e, "RemoteNetwork - getFTPSubDirectory");
		}

		return directory;
	}
	
	/**
	 * Moves an FTP directory up one level and keeps the trailing "/": "/music/rock" and
	 * "/music/rock/" both give "/music/", and "/music" gives "/". Root "/", blank input and a name
	 * with no "/" come back unchanged.
	 */
	public static String ftpGetUpDirectory(String pDirectory)
	{
		try
		{
			int lastDir;
			
			if (pDirectory.trim().equalsIgnoreCase("/") == false && pDirectory.trim().equalsIgnoreCase("") == false)
			{
				if (pDirectory.endsWith("/"))
				{
					pDirectory = removeCharacterAt(pDirectory, pDirectory.lastIndexOf("/"));
				}
				
				lastDir = pDirectory.lastIndexOf("/");
				
				if (lastDir != -1 && lastDir != pDirectory.length() - 1)
				{
					pDirectory = pDirectory.substring(0, lastDir + 1);
				}
			}
		}
		catch (Exception e)
		{
			NAPActivity.showErrorDialog(e, "RemoteNetwork - upFTPDirectory");
		}
		
		return pDirectory;
	}
	
	/* ******************************************************************** *
	 * 	LAN Functions
	 * ******************************************************************** */

	public static String lanAddLoginDetailsForPlaylist(String pNetworkPath, NtlmPasswordAuthentication pLogin)
	{
		String encryptedLoginDetails;

		try
		{
			if (pNetworkPath.startsWith("smb://"))
			{
				if (pLogin != null)
				{
					encryptedLoginDetails = encrypt(pLogin.getDomain() + "[;]" + pLogin.getUsername() + "[;]" + pLogin.getPassword());
					pNetworkPath = pNetworkPath + "[?" + encryptedLoginDetails + "?]";
				}
			}
		}
		catch (Exception e) { }

		return pNetworkPath;
	}
	
	/**
	 * Matches readLoginDetails(default, path): it returns the default unless the last "[?...?]"
	 * block decodes.
	 */
	public static NtlmPasswordAuthentication lanReadLoginDetails(NtlmPasswordAuthentication pDefaultLogin, String pNetworkPath)
	{
		NtlmPasswordAuthentication networkAuthentication = pDefaultLogin;

		try
		{
			int startPos = pNetworkPath.lastIndexOf("[?");
			int endPos = pNetworkPath.lastIndexOf("?]");
			String loginDetails = "";
		
			if (startPos != -1 && endPos != -1)
			{
				loginDetails = pNetworkPath.substring(startPos + 2, endPos);
				loginDetails = decrypt(loginDetails);
				
				String[] arrDetails = loginDetails.split("\\[;\\]");
				
				if (arrDetails.length == 3)
				{
					networkAuthentication = new NtlmPasswordAuthentication(arrDetails[0], arrDetails[1], arrDetails[2]);
				}
				else if (arrDetails.length == 2)
				{
					networkAuthentication = new NtlmPasswordAuthentication(arrDetails[0], arrDetails[1], "");
				}
				else if (loginDetails.equalsIgnoreCase("[;][;]") == true)
				{
					networkAuthentication = NtlmPasswordAuthentication.ANONYMOUS;
				}
			}
		}
		catch (Exception e) { }
		
		return networkAuthentication;
	}
	
	public static String lanRemoveAddress(String pNetworkPath)
	{
		try
		{
			if (pNetworkPath.startsWith("smb://"))
			{
				pNetworkPath = pNetworkPath.substring("smb://".length());
			}
		}
		catch (Exception e) { }
		
		return pNetworkPath;
	}
	
	public static String lanGetUpDirectory(String pAddress)
	{
		int lastDir;
		
		try
		{
			// make sure the directory starts with smb://
			
			pAddress = lanAppendAddress(pAddress);
			
			// make sure the directory ends with a /
			
			pAddress = lanConvertAddress(pAddress);
			
			// cut off the last sub-directory
			
			if (!pAddress.trim().equalsIgnoreCase("") && pAddress.equalsIgnoreCase("smb://") == false)
			{
				if (pAddress.endsWith("/"))
				{
					pAddress = removeCharacterAt(pAddress, pAddress.lastIndexOf("/"));
				}
				
				lastDir = pAddress.lastIndexOf("/");
				
				if (lastDir != -1 && lastDir != pAddress.length() - 1)
				{
					pAddress = pAddress.substring(0, lastDir + 1);
				}
				
				if (pAddress.endsWith("/") == false)
				{
					pAddress = pAddress + "/";
				}
			}
		}
		catch (Exception e)
		{
			NAPActivity.showErrorDialog(e, "RemoteNetwork - upDirectory");
		}

		return pAddress;
	}
	
	/**
	 * Turns backslashes into "/" and makes sure there is a trailing "/", so \\server\share becomes
	 * "//server/share/". That is why lanGetUpDirectory runs lanAppendAddress first.
	 */
	public static String lanConvertAddress(String pAddress)
	{
		try
		{
			pAddress = pAddress.replace("\\", "/");
			
			if (pAddress.endsWith("/") == false)
			{
				pAddress = pAddress + "/";
			}
		}
		catch (Exception e)
		{
			NAPActivity.showErrorDialog(e, "RemoteNetwork - convertAddress");
		}
		
		return pAddress;
	}
	
	public static String lanAppendAddress(String pAddress)
	{
		try
		{
			if (pAddress.startsWith("smb://") == false)
			{
				pAddress = "smb://" + pAddress;
			}
		}
		catch (Exception e)
		{
			NAPActivity.showErrorDialog(e, "RemoteNetwork - appendLANAddress");
		}
		
		return pAddress;
	}
	
	/* ******************************************************************** *
	 * 	HTTP Functions
	 * ******************************************************************** */
	
	public static String httpReplaceSpaces(String pAddress)
	{
		// Encodes only spaces as "%20"; every other character is left as it is.
		try
		{
			pAddress = pAddress.replace(" ", "%20");
		}
		catch (Exception e) { }

		return pAddress;
	}
	
	public static String httpRemoveQueryString(String pAddress)
	{
		try
		{
			int pos = pAddress.lastIndexOf("?");
			int posPeriod = pAddress.lastIndexOf(".");
			
			if (pos != -1)
			{
				if (pos == (pAddress.length() - 1))
				{
					pAddress = pAddress.replace("?", "");
				}
				else if ((posPeriod != -1 && posPeriod < pos) || posPeriod == -1)
				{
					pAddress = pAddress.substring(0, pos).replace("?", "");
				}
				else
				{
					pAddress = pAddress.replace("?", "");
				}
			}
		}
		catch (Exception e) { }
		
		return pAddress;
	}
	
	public static String httpRemoveDelimiter(String pAddress)
	{
		try
		{
			if (pAddress.toLowerCase(NAPPreferences.LOCALE).startsWith("http://"))
			{
				pAddress = pAddress.substring("http://".length());
			}
			else if (pAddress.toLowerCase(NAPPreferences.LOCALE).startsWith("https://"))
			{
				pAddress = pAddress.substring("https://".length());
			}
		}
		catch(Exception e) { }

		return pAddress;
	}
	
	public static String httpAppendAddress(String pAddress)
	{
		try
		{
			if (pAddress.toLowerCase(NAPPreferences.LOCALE).startsWith("http://") == false && pAddress.toLowerCase(NAPPreferences.LOCALE).startsWith("https://") == false)
			{
				pAddress = "http://" + pAddress;
			}
		}
		catch (Exception e)
		{
			NAPActivity.showErrorDialog(e, "RemoteNetwork - appendHTTPAddress");
		}
		
		return pAddress;
	}
	
	public static boolean httpIsInternetRedirected()
	{
		HttpURLConnection httpConnection = null;
		
		try
		{
			URL httpAddress = new URL("http://www.google.com");
			httpConnection = (HttpURLConnection) httpAddress.openConnection();
		
			httpConnection.setRequestProperty("Accept-Encoding", "identity");
			httpConnection.setUseCaches(false);
			httpConnection.setConnectTimeout(5000);
			httpConnection.setReadTimeout(7000);
			httpConnection.setInstanceFollowRedirects(true);
			
			// Build.VERSION.SDK is the API level as a string. Below level 8, connection reuse is
			// turned off for the whole process through the http.keepAlive property.
			if (Integer.parseInt(Build.VERSION.SDK) < 8)
			{
				System.setProperty("http.keepAlive", "false");
			}
			
			// getInputStream sends the request and follows redirects, so getURL afterwards reports
			// the final address rather than the one requested.
			InputStream inStream = new BufferedInputStream(httpConnection.getInputStream());
			
			if (httpConnection.getURL().getHost().toLowerCase(NAPPreferences.LOCALE).contains("www.google") == false)
			{
				if (inStream != null)
				{
					inStream.close();
				}
				
				return true;
			}
			
			if (inStream != null)
			{
				inStream.close();
			}
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			// The finally block runs on every return path, including the early true, so disconnect
			// is called whenever a connection was opened.
			if (httpConnection != null)
			{
				httpConnection.disconnect();
			}
		}
		
		return false;
	}
}
