package com.zenvavex.nap;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.LinkedList;

/**
 * Purely static class. Act as a wrapper to the target Equalizer class.
 * For gingerbread and above, the equalizer is reported as supported when the
 * underlying equalizer supports it.
 */
public class Equalizer
{
	//final constants for saving user settings to sd card.
	/**
	 *  Last equalizer configuration filename.
	 */
	private static final String APP_CURRENT_EQUALIZER = "/currentEql.neq";

	//Equalizer instances.
	private static EqualizerWrapper mEqualizer = EqualizerBuilder.newInstance();
	private static EqualizerWrapper mPreviousEqualizer = null;

	//Setup variables.
	private static boolean mInitialized = false;
	private static Object mLock = new Object();

	@Override
	public void finalize()
	{
		Equalizer.uninitialize(false);
	}

	/**
	 * Initializes the Equalizer singleton.
	 * If equalizer settings were found on the SD card, then they are loaded.
	 * @param pContext The application context.
	 */
	public static void initialize(Context pContext)
	{
		try
		{
			synchronized(mLock)
			{
				if(mInitialized)
					return;

				mInitialized = true;
				mEqualizer.initialize(pContext);

				//Let's attempt to use any existing saved equalizer info from SDCard.
				File config;
				if(SongLoader.isExternalStorageAvailable())
				{
					File sdcard = Environment.getExternalStorageDirectory();
					config = new File(sdcard.getPath()+"/Zenvavex/NAP"+APP_CURRENT_EQUALIZER);
					if(config.exists() && config.length() != 0)
						Equalizer.loadSettings(config.getPath());
					else
						Log.i("NAP", "No equalizer settings to load.");
				}
				else
					Log.i("NAP", "External storage unavailable for equalizer settings.");
			}
		}
		catch (Exception ex)
		{
			String source = "Equalizer - initialize";
			String message = ex.getMessage() + " Source: " + source;
			Log.e("NAP", message);
		}
	}

	/**
	 * Checks if this class is initialized or not. If it is not initialized, it is generally
	 * useless to use this class.
	 * @return A boolean indicating whether or not this class is initialized and ready to operate.
	 */
	public static boolean isInitialized()
	{
		return mInitialized;
	}

	/**
	 * Uninitializes this Equalizer singleton. All resources are de-allocated.
	 * It may be desirable to save the settings to disk or not.
	 * Any settings will be saved to disk. This saved setting will be the default settings
	 * when the equalizer is initialized again.
	 * @param pNoSave If true, any settings are not saved.
	 * If false, the settings will be saved to disk.
	 */
	public static void uninitialize(boolean pNoSave)
	{
		try
		{
			synchronized(mLock)
			{
				mInitialized = false;
				File config;

				//Lets save equalizer settings to the sdcard.
				if(!pNoSave && SongLoader.isExternalStorageAvailable())
				{
					File sdcard = Environment.getExternalStorageDirectory();
					config = new File(sdcard.getPath()+"/Zenvavex/NAP");
					config.mkdirs();
					config = new File(sdcard.getPath()+"/Zenvavex/NAP"+APP_CURRENT_EQUALIZER);
					Equalizer.saveSettings(config.getPath());
				}

				mEqualizer.uninitialize();
				if(mPreviousEqualizer != null)
				{
					mPreviousEqualizer.uninitialize();
					mPreviousEqualizer = null;
				}
			}
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, " Source: Equalizer - uninitialize");
		}
	}

	/**
	 * Force saves the current equalizer settings to disk. These settings will
	 * be the next in use default settings for the equalizer.
	 */
	public static void saveDefaultSettings()
	{
		try
		{
			synchronized(mLock)
			{
				File config;
				//Lets save equalizer settings to the sdcard.
				if(SongLoader.isExternalStorageAvailable())
				{
					File sdcard = Environment.getExternalStorageDirectory();
					config = new File(sdcard.getPath()+"/Zenvavex/NAP");
					config.mkdirs();
					config = new File(sdcard.getPath()+"/Zenvavex/NAP"+APP_CURRENT_EQUALIZER);
					Equalizer.saveSettings(config.getPath());
				}
				else
					Log.i("NAP", "External storage unavailable for equalizer settings.");
			}
		}
		catch (Exception ex)
		{
			Log.e("NAP", ex.getMessage() + " Source: saveDefaultSettings");
		}
	}

	/**
	 * Saves the current equalizer settings to a file. Specify the full path.
	 * If the file already exists, it is overwritten. The path specified must exist and be accessible.
	 * @param pLocation The save location that must be accessible. The full path must be specified, including
	 * the <code>filename.extension</code>.
	 */
	public static void saveSettings(String pLocation)
	{
		Log.i("NAP", "Saving Equalizer Settings...");

		if(pLocation.trim().length() == 0)
		{
			NAPActivity.showErrorDialog("Save location can not be empty.", "Save Equalizer Settings");
			return;
		}

		EqualizerSettings settings = mEqualizer.getSettings();
		File file;
		OutputStream fileOutputStream = null;
		ObjectOutput objectOutputStream = null;
		try
		{
			if (settings == null)
			{
				NAPActivity.showErrorDialog("No equalizer settings available to save.", "Save Equalizer Settings");
				return;
			}
			file = new File(pLocation);
			file.createNewFile();
			if (!file.canWrite())
			{
				NAPActivity.showErrorDialog("Unable to write to this location.", "Save Equalizer Settings");
				return;
			}

			fileOutputStream = new FileOutputStream(file);
			objectOutputStream = new ObjectOutputStream(fileOutputStream);
			objectOutputStream.writeObject(settings);
			objectOutputStream.flush();
			Log.i("NAP", "Saved Equalizer Settings.");
		}
		catch (IOException ex)
		{
			NAPActivity.showErrorDialog(ex, "saveSettings");
		}
		catch (Exception e)
		{
			NAPActivity.showErrorDialog(e, "saveSettings");
		}
		finally
		{
			try
			{
				if (objectOutputStream != null)
					objectOutputStream.close();
				if (fileOutputStream != null)
					fileOutputStream.close();
			}
			catch (IOException exc)
			{
				NAPActivity.showErrorDialog(exc, "saveSettings");
			}
		}
	}

	/**
	 * Loads an equalizer settings file, saved previously. If the file does not exist at the
	 * specified path or is not readable, then it will not be loaded.
	 * @param pLocation The location of the equalizer file that describes an equalizer preset.
	 */
	public static void loadSettings(String pLocation)
	{
		Log.i("NAP", "Loading Equalizer Settings...");

		if(pLocation.trim().length() == 0)
		{
			NAPActivity.showErrorDialog("Load location can not be empty.", "Load Equalizer Settings");
			return;
		}

		EqualizerSettings settings;
		File file;
		InputStream fileInputStream = null;
		ObjectInput objectInputStream = null;
		try
		{
			file = new File(pLocation);
			if (!file.exists() || file.length() == 0 || !file.canRead())
			{
				NAPActivity.showErrorDialog("The file at the " +
										"specified location can not be read or does not exist.",
										"Load Equalizer Settings");
				return;
			}
			fileInputStream = new FileInputStream(file);
			objectInputStream = new ObjectInputStream(fileInputStream)
			{
				// The file is shared storage, so it may hold other objects than saved settings: only
				// the classes of an EqualizerSettings are read from it.
				@Override
				protected Class<?> resolveClass(ObjectStreamClass pClass) throws IOException, ClassNotFoundException
				{
					if (!pClass.getName().equals(EqualizerSettings.class.getName())
						&& !pClass.getName().equals(EqualizerSettingsPair.class.getName())
						&& !pClass.getName().equals(LinkedList.class.getName()))
						throw new InvalidClassException(pClass.getName(), "Not part of the Equalizer Settings.");
					return super.resolveClass(pClass);
				}
			};
			settings = (EqualizerSettings)objectInputStream.readObject();
			mEqualizer.setSettings(settings);
			Log.i("NAP", "Loaded Equalizer Settings.");
		}
		catch (ClassNotFoundException ex)
		{
			NAPActivity.showErrorDialog("The Equalizer Settings file is " +
									"wrongly formatted or corrupted.", "loadSettings");
		}
		catch (IOException exc)
		{
			NAPActivity.showErrorDialog(exc, "loadSettings");
		}
		finally
		{
			try
			{
				if (objectInputStream != null)
					objectInputStream.close();
				if (fileInputStream != null)
					fileInputStream.close();
			}
			catch (IOException exc)
			{
				NAPActivity.showErrorDialog(exc, "loadSettings");
			}
		}
	}

	/**
	 * Makes a new Equalizer singleton and keeps the old Equalizer as the previous one.
	 * NOTE: Use this method only when you want to change pointing to the Equalizer due to a
	 * MediaPlayer change. This will store the current Equalizer settings, initializes another
	 * Equalizer again, sets the stored settings, and applys the equalizer. This allows the
	 * Equalizer settings to be preserved across MediaPlayer instances. After this, destroyOldEqualizer
	 * must be called to get rid of the old Equalizer.
	 * @param pContext The application context.
	 * @param pPlayer The fresh player to apply this new equalizer to.
	 */
	public static void makeNewPrimaryEqualizer(Context pContext, MediaPlayer pPlayer)
	{
		//First we initialize this equalizer, if we have not already done so.
		Equalizer.initialize(pContext);

		synchronized(mLock)
		{
			EqualizerSettings config = mEqualizer.getSettings();
			mPreviousEqualizer = mEqualizer;

			//Create a new equalizer.
			mEqualizer = EqualizerBuilder.newInstance();
			mEqualizer.initialize(pContext);

			//Apply the previous settings to the new equalizer.
			mEqualizer.setSettings(config);

			mEqualizer.applyEqualizer(pPlayer);
		}
	}

	/**
	 * Removes the Equalizer used for the previous player. This also deinitializes the
	 * equalizer that was obsoleted.
	 */
	public static void destroyOldEqualizer()
	{
		synchronized(mLock)
		{
			if(mPreviousEqualizer != null)
			{
				mPreviousEqualizer.uninitialize();
				mPreviousEqualizer = null;
			}
		}
	}

	/**
	 * Checks for android OS version 2.3 and above.
	 * @return True or false.
	 */
	public static boolean isSupportedOS()
	{
		return AndroidVersions.isGingerbreadAndAbove();
	}

	/**
	 * Checks to see if the equalizer is supported. Returns true if supported or false otherwise.
	 * Public version.
	 * @return True if supported, false otherwise.
	 */
	public static boolean isSupported()
	{
		return AndroidVersions.isGingerbreadAndAbove() ? mEqualizer.isSupported() : false;
	}

	/**
	 * Gets the boolean setting at which point the equalizer is used.
	 * Exposed for public use.
	 * @param pContext The application context.
	 * @return True if the equalizer is used, false otherwise.
	 */
	public static boolean isEnabled(Context pContext)
	{
		boolean useEqualizer = false;

		if (pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences("NAP_Preferences", Context.MODE_PRIVATE);
				useEqualizer = lastSettings.getBoolean("NAP_PREFERENCE_USE_EQUALIZER", false);
			}
			catch (Exception ex)
			{
				useEqualizer = false;
			}
		}

		return useEqualizer;
	}

	/**
	 * Exposed for public use.
	 * This will save this equalizer's use setting for the NAP application.
	 * When disabling, the equalizer is unapplied immediately.
	 * @param pContext The application context.
	 * @param pUse True to use the equalizer, false to not use the equalizer.
	 */
	public static void setEnabled(Context pContext, boolean pUse)
	{
		if (pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences("NAP_Preferences", Context.MODE_PRIVATE);
				SharedPreferences.Editor updateSettings = lastSettings.edit();
				updateSettings.putBoolean("NAP_PREFERENCE_USE_EQUALIZER", pUse);
				updateSettings.commit();

				//Must immediately unapply the equalizer when disabling.
				if (!pUse)
					Equalizer.unapplyEqualizer();
			}
			catch (Exception ex) {}
		}
	}

	/**
	 * Disables the Equalizer.
	 * This releases the current equalizer's application to its media player.
	 */
	public static void unapplyEqualizer()
	{
		mEqualizer.unapplyEqualizer();
	}

	/**
	 * Applies the Equalizer to a MediaPlayer.
	 * This method must be called to apply the equalizer after a settings change.
	 * It must be also called before the MediaPlayer starts.
	 * If it is not supported, do not call.
	 * Public version.
	 * @param pPlayer A MediaPlayer to apply this Equalizer to.
	 */
	public static void applyEqualizer(MediaPlayer pPlayer)
	{
		synchronized(mLock)
		{
			mEqualizer.applyEqualizer(pPlayer);
		}
	}

	/**
	 * Wrapper to the equalizer. Get number of available bands.
	 * Public version.
	 * @return The number of available equalizer bands.
	 */
	public static short getNumberBands()
	{
		return mEqualizer.getNumberBands();
	}

	/**
	 * Wrapper for equalizer method.
	 * Public version.
	 * @return An array containing the minimum and maximum band levels.
	 */
	public static short[] getBandLevelRange()
	{
		return mEqualizer.getBandLevelRange();
	}

	/**
	 * Wrapper for the equalizer method.
	 * Public version.
	 * @param pBand The band.
	 * @return The band level. In millibels.
	 */
	public static short getBandLevel(short pBand)
	{
		return mEqualizer.getBandLevel(pBand);
	}

	/**
	 * Wrapper for the equalizer method.
	 * Public version.
	 * @param pBand The band. If this number is a negative number, the call is ignored.
	 * @param pLevel The millibel to set to the band.
	 */
	public static void setBandLevel(short pBand, short pLevel)
	{
		if(pBand < 0)
			return;
		mEqualizer.setBandLevel(pBand, pLevel);
	}

	/**
	 * Wrapper for the equalizer method.
	 * Public version.
	 * @param pBand The band.
	 * @return An array containing the low and high frequencies.
	 */
	public static int[] getBandFreqRange(short pBand)
	{
		return mEqualizer.getBandFreqRange(pBand);
	}

	/**
	 * Wrapper for the equalizer method.
	 * Public version.
	 * @param pBand The band.
	 * @return The center frequency of the band.
	 */
	public static int getBandCenterFreq(short pBand)
	{
		return mEqualizer.getBandCenterFreq(pBand);
	}

	/**
	 * Exposed for public use.
	 * Set a preset or dialog boolean.
	 * @param pUsePreset True to use a preset.
	 */
	public static void setPreset(boolean pUsePreset)
	{
		mEqualizer.setPreset(pUsePreset);
	}

	/**
	 * Exposed for public use.
	 * Set a preset or dialog boolean and the preset used.
	 * @param pUsePreset True to use a preset.
	 * @param pPreset The preset to use.
	 */
	public static void setPreset(boolean pUsePreset, short pPreset)
	{
		mEqualizer.setPreset(pUsePreset, pPreset);
	}

	/**
	 * Exposed for public use.
	 * Returns whether or not to use the physically built in preset for the equalizer.
	 * @return Whether or not to use the preset.
	 */
	public static boolean getUsePreset()
	{
		return mEqualizer.getUsePreset();
	}

	/**
	 * Exposed for public use.
	 * Get the current preset used.
	 * @return The preset to use.
	 */
	public static short getCurrentPreset()
	{
		return mEqualizer.getCurrentPreset();
	}

	/**
	 * Wrapper for the equalizer method.
	 * Public version.
	 * @return The number of presets supported.
	 */
	public static short getNumberOfPresets()
	{
		return mEqualizer.getNumberOfPresets();
	}

	/**
	 * Wrapper for the equalizer method.
	 * Public version.
	 * @param pPreset A valid preset.
	 * @return The name of the preset.
	 */
	public static String getPresetName(short pPreset)
	{
		return mEqualizer.getPresetName(pPreset);
	}

	/**
	 * Exposed for public use.
	 * Get the names of the Presets.
	 * @return A string array of the Equalizer's predefined sound names.
	 */
	public static String[] getPresets()
	{
		return mEqualizer.getPresets();
	}
}
