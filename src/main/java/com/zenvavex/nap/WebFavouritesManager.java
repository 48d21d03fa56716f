package com.zenvavex.nap;

import android.os.Environment;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.util.LinkedList;

public class WebFavouritesManager {

	private static final String APP_TEMP_PROFILES = "/web_favourites.wbf";
	/**
	 * Replaced wholesale by load(), so callers must not keep a reference to an older list.
	 */
	private static WebFavouriteList mFavourites =  new WebFavouriteList();
	private static boolean mDidLoad = false;
	
	public static boolean isLoaded() {
		return mDidLoad;
	}
	
	/** Whether the class may appear in the favourites file */
	private static boolean isFavouritesClass(String pName) {
		return pName.equals(WebFavouriteList.class.getName())
			|| pName.equals(WebFavourite.class.getName())
			|| pName.equals(LinkedList.class.getName())
			|| pName.equals(String.class.getName());
	}
	
	/** Clears the loaded favourites from memory
	 * 
	 */
	public static void unload() {
		mFavourites.clear();
		mDidLoad = false;
	}
	
	/** Loads the web favourites from the storage card
	 * 
	 */
	public static void load() {
		try {
			
			// Set before the storage check, so isLoaded() is true even when nothing could be read.
			mDidLoad = true;
			if (SongLoader.isExternalStorageAvailable()) {
				
				File externDir = Environment.getExternalStorageDirectory();
	            
				File savedFile = new File(externDir.getPath() + "/Lumacrest/NAP" + APP_TEMP_PROFILES);
		    	
		    	// An empty file is skipped here because reading it would only end in an
		    	// EOFException.
		    	if (savedFile.exists() && savedFile.length() != 0) {
		            try {
		            	InputStream fileStream = new FileInputStream(savedFile);
		                ObjectInput inputStream = new ObjectInputStream(fileStream) {
		                	@Override
		                	protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		                		// Rejecting classes at resolve time stops objects of other types
		                		// being built from the file at all.
		                		if (!isFavouritesClass(desc.getName())) {
		                			throw new InvalidClassException(desc.getName(), "Unexpected class in favourites file");
		                		}
		                		return super.resolveClass(desc);
		                	}
		                };
		                // On any exception below the previous list stays in place; an
		                // InvalidClassException from the filter is an IOException, so it reaches
		                // the access error dialog.
		                mFavourites = (WebFavouriteList) (inputStream.readObject());
		                inputStream.close();
		                fileStream.close();
		            } catch (ClassNotFoundException e) {
		            	NAPActivity.showErrorDialog("The Web Browser Favourites file is wrongly formatted or corrupted.", "WebFavouritesManager - load");
		            } catch (EOFException e) {
		            	
		            } catch (IOException e) {
		                NAPActivity.showErrorDialog("Unable to find or access Web Browser Favourites.", "WebFavouritesManager - load");
		            }
		    	}
		    	
		    	// Guards against a file whose stored object is null.
		    	if (mFavourites == null) {
		    		mFavourites = new WebFavouriteList();
		    	}
				
			}	
		
		} catch (Exception ex) {
			NAPActivity.showErrorDialog(ex, "WebFavouritesManager - load");
		}
	}
	
	/** Saves the web favourites list to the storage card
	 * 
	 */
	public static void save() {
		try {
			if (SongLoader.isExternalStorageAvailable()) {
				File externDir = Environment.getExternalStorageDirectory();
				File saveDir = new File(externDir.getPath() + "/Lumacrest/NAP");
				// The return value is ignored; if the folder cannot be made, the stream open below
				// throws an IOException instead.
				saveDir.mkdirs();
		            	
		        try {
		        	File newFile = new File(saveDir.getPath() + APP_TEMP_PROFILES);
		        	newFile.createNewFile();
		            // FileOutputStream truncates the old file, so a failed write can leave it
		            // partial or empty.
		            OutputStream fileStream = new FileOutputStream(newFile);
		            ObjectOutput outputStream = new ObjectOutputStream(fileStream);
		            outputStream.writeObject(mFavourites);
		            outputStream.flush();
		            outputStream.close();
		            fileStream.close();
		        } catch (IOException e) {
		        	NAPActivity.showErrorDialog("Unable to save Web Browser Favourites.", "WebFavouritesManager - save");
		        }
			}
		} catch (Exception ex) {
			NAPActivity.showErrorDialog(ex, "WebFavouritesManager - save");
		}
	}
	
	/** Adds a new web favourite to the favourites list
	 * @param pName The friendly name to be displayed
	 * @param pAddress The web address
	 */
	public static void addFavourite(String pName, String pAddress) {
		if (mFavourites != null) {
			mFavourites.add(pName, pAddress);
		}
		// Saves even when the list is null or the add was skipped, rewriting the file with the
		// current state.
		WebFavouritesManager.save();
	}
	
	/** Removes the web favourite at the specified position on the favourites list */
	public static void removeFavourite(int pPosition) {
		if (mFavourites != null) {
			mFavourites.remove(pPosition);
		}
		WebFavouritesManager.save();
	}
	
	/** Gets a web favourite at the specified position on the favourites list */
	public static WebFavourite getFavourite(int pPosition) {
		if (mFavourites != null) {
			return mFavourites.get(pPosition);
		}
		return null;
	}
	
	/** Gets a String[] of all favourite names that can be assigned to an adapter */
	public static String[] getFavouritesArray() {
		if (mFavourites != null) {
			return mFavourites.getFavouritesArray();
		}
		return new String[0];
		
	}
	
	/** Gets the WebFavourite objects that can be used to populate the current list */
	public static WebFavourite[] getFavourites() {
		if (mFavourites != null) {
			return mFavourites.getFavourites();
		}
		return null;
	}
	
	/** Updates the given web favourite */
	public static void updateFavourite(int pPosition, String pName, String pAddress) {
		if (mFavourites != null) {
			// Unlike add and remove, an update is not saved; save() must be called to persist it.
			mFavourites.update(pPosition, pName, pAddress);
		}
	}
	
}
