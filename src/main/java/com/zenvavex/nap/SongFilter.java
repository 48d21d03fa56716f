package com.zenvavex.nap;

import java.io.File;
import java.io.FilenameFilter;

//************************************
//* Class SongFilter
//* - Filter the files view to just show songs.
//************************************
public class SongFilter implements FilenameFilter {

	@Override
	public boolean accept(File dir, String filename) {
		// The name is lowercased before the song test; directories are never accepted here.
		return SongLoader.isSong(filename.toLowerCase(NAPPreferences.LOCALE));
	}
}
