package com.zenvavex.nap;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import java.util.LinkedList;
import java.util.List;

/**
 * Database holding the current playlist and its navigation state
 */
public class PlaylistDatabase extends SQLiteOpenHelper
{
    private SQLiteDatabase mDatabase = null;
    /// <summary> How many rows are read per query when building song lists </summary>
    public static int QUERY_SIZE_LIMIT = 2000;

    /**
     * Gets the first song from the current playlist with a given songID
     */
    public Song GetSongByID( long pSongID )
    {
        // null is returned when the database is not open or no row has this SongID. If several
        // rows share the ID, only the first row of the unordered result is used.
        Song newSong = null;

        if ( mDatabase != null )
        {
            // The cursor indices used below depend on this exact column order. It must stay the
            // same as in GetSongByPath and GetAllSongsFromPlaylistAsList.
            String[] columns = new String[]{ "SongID", "SongIndex", "SongPath",
                    "Artist", "Album", "Title",
                    "Name", "SongEnqueued", "Genre", "Year" };
            String selection = "SongID = ?";
            String[] args = new String[]{ "" + pSongID };
            Cursor ptrSong = mDatabase.query( "CurrentPlaylist", columns,
                    selection, args, "", "", "" );

            if ( ptrSong != null && ptrSong.getCount() > 0 )
            {
                ptrSong.moveToFirst();

                // Arguments go in the constructor's order: path (2), name (6), id (0), title (5),
                // artist (3), album (4), genre (8), year (9).
                newSong = new Song( ptrSong.getString( 2 ), ptrSong.getString( 6 ), ptrSong.getLong( 0 ),
                        ptrSong.getString( 5 ), ptrSong.getString( 3 ), ptrSong.getString( 4 ), ptrSong.getString( 8 ), ptrSong.getString( 9 ) );
                newSong.setEnqueuedIndex( ptrSong.getLong( 7 ) );

                if ( ptrSong != null )
                    ptrSong.close();
            }
            else
            {
                if ( ptrSong != null )
                    ptrSong.close();
            }
        }

        return newSong;
    }

    /**
     * Does the current playlist have a song with the given path
     */
    public boolean HasSongByPath( String pSongPath )
    {
        // Only row existence matters here; the selected columns are never read.
        boolean hasSong = false;

        if ( mDatabase != null )
        {
            String[] columns = new String[]{ "SongID", "SongIndex" };
            String selection = "SongPath = ?";
            String[] args = new String[]{ "" + pSongPath };
            Cursor ptrSong = mDatabase.query( "CurrentPlaylist", columns,
                    selection, args, "", "", "" );

            if ( ptrSong != null && ptrSong.getCount() > 0 )
            {
                hasSong = true;

                if ( ptrSong != null )
                    ptrSong.close();
            }
            else
            {
                if ( ptrSong != null )
                    ptrSong.close();
            }
        }

        return hasSong;
    }

    /**
     * Gets the first song in the current playlist with a given path
     */
    public Song GetSongByPath( String pSongPath )
    {
        // null is returned when the database is not open or no row has this path. If several rows
        // share the path, the first row returned wins.
        Song newSong = null;

        if ( mDatabase != null )
        {
            // Same column layout as GetSongByID, so the same indices apply below.
            String[] columns = new String[]{ "SongID", "SongIndex", "SongPath",
                    "Artist", "Album", "Title",
                    "Name", "SongEnqueued", "Genre", "Year" };
            String selection = "SongPath = ?";
            String[] args = new String[]{ "" + pSongPath };
            Cursor ptrSong = mDatabase.query( "CurrentPlaylist", columns,
                    selection, args, "", "", "" );

            if ( ptrSong != null && ptrSong.getCount() > 0 )
            {
                ptrSong.moveToFirst();

                newSong = new Song( ptrSong.getString( 2 ), ptrSong.getString( 6 ), ptrSong.getLong( 0 ),
                        ptrSong.getString( 5 ), ptrSong.getString( 3 ), ptrSong.getString( 4 ), ptrSong.getString( 8 ), ptrSong.getString( 9 ) );
                newSong.setEnqueuedIndex( ptrSong.getLong( 7 ) );

                if ( ptrSong != null )
                    ptrSong.close();
            }
            else
            {
                if ( ptrSong != null )
                    ptrSong.close();
            }
        }

        return newSong;
    }

    /**
     * Gets the number of rows in the current playlist
     */
    public int GetSongCount()
    {
        int returnValue = 0;

        if ( mDatabase != null )
        {
            // COUNT(*) always produces one row, so the else branch only runs if the cursor is
            // null.
            Cursor ptrSongs = mDatabase.query( "CurrentPlaylist", new String[]{ "COUNT(*)" },
                    "", null, "", "", "" );

            if ( ptrSongs != null && ptrSongs.getCount() > 0 )
            {
                ptrSongs.moveToFirst();
                returnValue = ptrSongs.getInt( 0 );

                if ( ptrSongs != null )
                    ptrSongs.close();
            }
            else
            {
                if ( ptrSongs != null )
                    ptrSongs.close();
            }
        }

        return returnValue;
    }

    /**
     * Gets the number of network songs in the current playlist
     */
    public int GetNetworkSongCount()
    {
        int returnValue = 0;

        if ( mDatabase != null )
        {
            // These four prefixes are the ones treated as network paths here. GetArtistSongCount
            // repeats the same list inline, so the two must be kept in step.
            Cursor ptrSongs = mDatabase.query( "CurrentPlaylist", new String[]{ "COUNT(*)" },
                    "SongPath LIKE ? OR SongPath LIKE ? OR SongPath LIKE ? OR SongPath LIKE ?",
                    new String[]{ "smb://%", "[|ftp|]%", "http://%", "https://%" }, "",
                    "", "" );

            if ( ptrSongs != null && ptrSongs.getCount() > 0 )
            {
                ptrSongs.moveToFirst();
                returnValue = ptrSongs.getInt( 0 );

                if ( ptrSongs != null )
                    ptrSongs.close();
            }
            else
            {
                if ( ptrSongs != null )
                    ptrSongs.close();
            }
        }

        return returnValue;
    }

    /**
     * Get the number of songs after having applied a search filter for an artist
     */
    public int GetArtistSongCount( String pArtist )
    {
        int returnValue = 0;

        if ( mDatabase != null )
        {
            Cursor ptrSongs;

            // The "Streaming Songs" entry also counts every song whose path has a network prefix,
            // whatever its Artist value. pArtist must be non-null, since equals is called on it.
            if ( pArtist.equals( "Streaming Songs" ) )
            {
                ptrSongs = mDatabase.query( "CurrentPlaylist", new String[]{ "COUNT(*)" },
                        "Artist LIKE ? OR ( SongPath LIKE 'smb://%' OR SongPath LIKE '[|ftp|]%' OR SongPath LIKE 'http://%' OR SongPath LIKE 'https://%')",
                        new String[]{ pArtist }, "", "", "" );
            }
            else
            {
                // LIKE is used, so "%" and "_" inside pArtist act as wildcards. Its case handling
                // is SQLite's LIKE default.
                ptrSongs = mDatabase.query( "CurrentPlaylist", new String[]{ "COUNT(*)" },
                        "Artist LIKE ?",
                        new String[]{ pArtist }, "", "", "" );
            }

            if ( ptrSongs != null && ptrSongs.getCount() > 0 )
            {
                ptrSongs.moveToFirst();
                returnValue = ptrSongs.getInt( 0 );

                if ( ptrSongs != null )
                    ptrSongs.close();
            }
            else
            {
                if ( ptrSongs != null )
                    ptrSongs.close();
            }
        }

        return returnValue;
    }

    /**
     * Gets the navigation mode stored in the playlist info (2 if none is stored)
     */
    public int GetNavigationMode()
    {
        // 2 is returned both when the database is not open and when PlaylistInfo has no row. Only
        // the first row of PlaylistInfo is read.
        int returnValue = 2;

        if ( mDatabase != null )
        {
            Cursor ptrMode = mDatabase.query( "PlaylistInfo", new String[]{ "NavigateMode" },
                    "", null, "", "", "" );

            if ( ptrMode != null && ptrMode.getCount() > 0 )
            {
                ptrMode.moveToFirst();
                returnValue = ptrMode.getInt( 0 );

                if ( ptrMode != null )
                    ptrMode.close();
            }
            else
            {
                if ( ptrMode != null )
                    ptrMode.close();
            }
        }

        return returnValue;
    }

    /**
     * Gets the selection last stored for the navigation UI
     */
    public String GetNavigationSelection()
    {
        String returnValue = "";

        if ( mDatabase != null )
        {
            Cursor ptrMode = mDatabase.query( "PlaylistInfo", new String[]{ "NavigationSelection" },
                    "", null, "", "", "" );

            if ( ptrMode != null && ptrMode.getCount() > 0 )
            {
                ptrMode.moveToFirst();
                returnValue = ptrMode.getString( 0 );

                if ( ptrMode != null )
                    ptrMode.close();

                // A NULL column is turned into "", so callers never get null from this method.
                if ( returnValue == null )
                    returnValue = "";
            }
            else
            {
                if ( ptrMode != null )
                    ptrMode.close();
            }
        }

        return returnValue;
    }

    /**
     * Gets the album selection last stored for the navigation UI
     */
    public String GetNavigationSelectionAlbum()
    {
        String returnValue = "";

        if ( mDatabase != null )
        {
            Cursor ptrMode = mDatabase.query( "PlaylistInfo", new String[]{ "NavigationSelectionAlbum" },
                    "", null, "", "", "" );

            if ( ptrMode != null && ptrMode.getCount() > 0 )
            {
                ptrMode.moveToFirst();
                returnValue = ptrMode.getString( 0 );

                if ( ptrMode != null )
                    ptrMode.close();

                if ( returnValue == null )
                    returnValue = "";
            }
            else
            {
                if ( ptrMode != null )
                    ptrMode.close();
            }
        }

        return returnValue;
    }

    /**
     * Gets the navigation mode stored for the currently playing song (0 if none is stored)
     */
    public int GetPlayingNavigationMode()
    {
        // 0 is returned when the database is not open or PlaylistInfo is empty.
        int returnValue = 0;

        if ( mDatabase != null )
        {
            Cursor ptrMode = mDatabase.query( "PlaylistInfo", new String[]{ "PlayingNavSelectionAlbum" },
                    "", null, "", "", "" );

            if ( ptrMode != null && ptrMode.getCount() > 0 )
            {
                ptrMode.moveToFirst();
                returnValue = ptrMode.getInt( 0 );

                if ( ptrMode != null )
                    ptrMode.close();
            }
            else
            {
                if ( ptrMode != null )
                    ptrMode.close();
            }
        }

        return returnValue;
    }

    /**
     * Gets the navigation selection stored for the currently playing song
     */
    public String GetPlayingNavigationSelection()
    {
        // Unlike GetNavigationSelection, a NULL column is returned as null here. "" comes back
        // only when there is no database or no row.
        String returnValue = "";

        if ( mDatabase != null )
        {
            Cursor ptrMode = mDatabase.query( "PlaylistInfo", new String[]{ "PlayingNavMode" },
                    "", null, "", "", "" );

            if ( ptrMode != null && ptrMode.getCount() > 0 )
            {
                ptrMode.moveToFirst();
                returnValue = ptrMode.getString( 0 );

                if ( ptrMode != null )
                    ptrMode.close();
            }
            else
            {
                if ( ptrMode != null )
                    ptrMode.close();
            }
        }

        return returnValue;
    }

    /**
     * Gets the album navigation selection stored for the currently playing song
     */
    public String GetPlayingNavigationSelectionAlbum()
    {
        String returnValue = "";

        if ( mDatabase != null )
        {
            Cursor ptrMode = mDatabase.query( "PlaylistInfo", new String[]{ "PlayingNavSelection" },
                    "", null, "", "", "" );

            if ( ptrMode != null && ptrMode.getCount() > 0 )
            {
                ptrMode.moveToFirst();
                returnValue = ptrMode.getString( 0 );

                if ( ptrMode != null )
                    ptrMode.close();
            }
            else
            {
                if ( ptrMode != null )
                    ptrMode.close();
            }
        }

        return returnValue;
    }

    /**
     * Does the current playlist have at least one song
     */
    public boolean HasSongs()
    {
        // Any count other than zero counts as having songs. When the database is not open,
        // GetSongCount returns 0, so this is false.
        int songs = GetSongCount();

        return ( songs != 0 );
    }

    /**
     * Updates the song at the given index in the playlist
     */
    public void SetSong( int pSongIndex, String pName, String pPath, String pArtist, String pTitle, String pAlbum, String pGenre, String pYear )
    {
        if ( mDatabase != null )
        {
            ContentValues newRow = new ContentValues();

            newRow.put( "SongPath", pPath );

            newRow.put( "Name", pName );
            newRow.put( "Artist", pArtist );
            newRow.put( "Title", pTitle );
            newRow.put( "Album", pAlbum );
            newRow.put( "Genre", pGenre );
            newRow.put( "Year", pYear );

            // Every row with this SongIndex is updated. The path and name are overwritten along
            // with the tags.
            mDatabase.update( "CurrentPlaylist", newRow,  "SongIndex = ?",
                    new String[] { "" + pSongIndex } );
        }
    }

    /**
     * Updates the tags of the song at the given index in the playlist
     */
    public void SetSongTags( int pSongIndex, String pArtist, String pTitle, String pAlbum, String pGenre, String pYear )
    {
        if ( mDatabase != null )
        {
            ContentValues newRow = new ContentValues();

            newRow.put( "Artist", pArtist );
            newRow.put( "Title", pTitle );
            newRow.put( "Album", pAlbum );
            newRow.put( "Genre", pGenre );
            newRow.put( "Year", pYear );

            mDatabase.update( "CurrentPlaylist", newRow,  "SongIndex = ?",
                    new String[] { "" + pSongIndex } );
        }
    }

    /**
     * Updates the tags of the song with the given id in the playlist
     */
    public void SetSongTagsByID( long pSongID, String pArtist, String pTitle, String pAlbum, String pGenre, String pYear )
    {
        if ( mDatabase != null )
        {
            ContentValues newRow = new ContentValues();

            newRow.put( "Artist", pArtist );
            newRow.put( "Title", pTitle );
            newRow.put( "Album", pAlbum );
            newRow.put( "Genre", pGenre );
            newRow.put( "Year", pYear );

            // SongID is used instead of SongIndex, so the row stays correct even if playlist
            // positions change.
            mDatabase.update( "CurrentPlaylist", newRow,  "SongID = ?",
                    new String[] { "" + pSongID } );
        }
    }

    /**
     * Changes the location of a song (and its file name) in the playlist
     */
    public void ChangeSongFileLocation( Context pContext, String pName, String pOriginalLocation, String pNewLocation )
    {
        if ( mDatabase != null )
        {
            Log.i( "NAP", "Updating Playlist: " + pNewLocation + " " );
            if ( pContext != null )
            {
                // The tag lookup has to run before the update below, because it finds the row by
                // pOriginalLocation. Once SongPath has been rewritten, that path no longer
                // matches.
                Song currentSong = GetSongByPath( pOriginalLocation );
                if ( currentSong != null )
                    currentSong.setTags( pContext, pNewLocation );
            }

            ContentValues newRow = new ContentValues();

            newRow.put( "SongPath", pNewLocation );
            newRow.put( "Name", pName );

            // Every row whose SongPath equals the old location is moved, not only the first one
            // found above.
            mDatabase.update( "CurrentPlaylist", newRow,  "SongPath = ?", new String[] { pOriginalLocation } );
        }
    }

    /**
     * Updates songs whose paths are encoded with an old login to use a new login
     */
    public void ChangeNetworkSongLogin( String pOriginalLogin, String pNewLogin )
    {
        if ( mDatabase != null )
        {
            // The login is matched together with its surrounding "[?" and "?]" markers. This way
            // only the delimited login text in a path is replaced, and not the same characters
            // appearing elsewhere.
            final String ORIGINAL_LOGIN = "[?" + pOriginalLogin + "?]";
            final String NEW_LOGIN = "[?" + pNewLogin + "?]";

            Cursor ptrSongs = mDatabase.query( "CurrentPlaylist",
                    new String[]{ "SongID", "SongPath" },
                    "SongPath LIKE ?", new String[]{ "%" + ORIGINAL_LOGIN + "%" },
                        "", "", "" );

            if ( ptrSongs != null && ptrSongs.getCount() > 0 )
            {
                // A row is updated while its cursor is still open. Each update targets the row's
                // own SongID, so the rows are rewritten one at a time.
                while ( ptrSongs.moveToNext() )
                {
                    String currentPath = ptrSongs.getString( 1 );

                    currentPath = currentPath.replace( ORIGINAL_LOGIN, NEW_LOGIN );

                    ContentValues newRow = new ContentValues();
                    newRow.put( "SongPath", currentPath );
                    mDatabase.update( "CurrentPlaylist", newRow,  "SongID = ?", new String[] { "" + ptrSongs.getLong( 0 ) } );
                }
            }

            if ( ptrSongs != null )
                ptrSongs.close();
        }
    }

    /**
     * Updates network songs with the new address of their server
     * @param pOriginalAddress The original server address of songs
     * @param pNewAddress The new IP/host of the songs
     */
    public void ChangeNetworkSongAddress( String pOriginalAddress, String pNewAddress )
    {
        if ( mDatabase != null )
        {
            if ( pOriginalAddress.startsWith( "[|ftp|]" ) )
            {
                if ( !pOriginalAddress.endsWith( "[|RDir|]" ) )
                    pOriginalAddress += "[|RDir|]";

                if ( !pNewAddress.endsWith( "[|RDir|]" ) )
                    pNewAddress += "[|RDir|]";
            }

            if ( pOriginalAddress.startsWith( "smb://" ) )
            {
                if ( !pOriginalAddress.endsWith( "/" ) )
                    pOriginalAddress += "/";

                if ( !pNewAddress.endsWith( "/" ) )
                    pNewAddress += "/";
            }

            // Only the http and https checks ignore case; the other two prefix checks are
            // case-sensitive.
            if ( pOriginalAddress.toLowerCase( NAPPreferences.LOCALE ).startsWith( "http://" ) || pOriginalAddress.toLowerCase( NAPPreferences.LOCALE ).startsWith( "https://" ) )
            {
                if ( !pOriginalAddress.endsWith( "/" ) )
                    pOriginalAddress += "/";

                if ( !pNewAddress.endsWith( "/" ) )
                    pNewAddress += "/";
            }

            Cursor ptrSongs = mDatabase.query( "CurrentPlaylist",
                    new String[]{ "SongID", "SongPath" },
                    "SongPath LIKE ?", new String[]{ pOriginalAddress + "%" },
                    "", "", "" );

            if ( ptrSongs != null && ptrSongs.getCount() > 0 )
            {
                while ( ptrSongs.moveToNext() )
                {
                    String currentPath = ptrSongs.getString( 1 );

                    // String.replace substitutes every occurrence of the address in the path,
                    // using the same normalised forms that were matched.
                    currentPath = currentPath.replace( pOriginalAddress, pNewAddress );

                    ContentValues newRow = new ContentValues();
                    newRow.put( "SongPath", currentPath );
                    mDatabase.update( "CurrentPlaylist", newRow,  "SongID = ?", new String[] { "" + ptrSongs.getLong( 0 ) } );
                }
            }

            if ( ptrSongs != null )
                ptrSongs.close();
        }
    }

    //*******************LISTS***************************************

    /**
     * Gets a cursor over the artist, album, title and name of all songs, in playlist order
     */
    public Cursor GetAllSongsFromPlaylistForUI()
    {
        // The caller owns the returned cursor and must close it. The result is null when the
        // database is not open.
        Cursor ptrAllSongs = null;

        if ( mDatabase != null )
        {
            String[] columns = new String[]{ "Artist", "Album", "Title", "Name" };

            // Rows come in playlist order, so cursor position i corresponds to the i-th song by
            // SongIndex.
            ptrAllSongs = mDatabase.query( "CurrentPlaylist", columns,
                    "", null, "", "", "SongIndex ASC" );
        }

        return ptrAllSongs;
    }

    /**
     * Gets all songs (ID, path and name only) as a list, in playlist order
     */
    public List<Song> GetAllLightSongsFromPlaylistAsList()
    {
        // The result is never null: an empty list is returned when the database is not open or the
        // playlist is empty.
        List<Song> mAllSongs;
        if ( mDatabase != null )
        {
            mAllSongs = new LinkedList<>();

            // Rows are read in chunks of QUERY_SIZE_LIMIT
            Cursor ptrAllSongs;

            int numRows = GetSongCount();

            int currentRowStart = 0;
            while ( currentRowStart < numRows )
            {
                // Rows are fetched in pages of QUERY_SIZE_LIMIT, ordered by SongIndex, so OFFSET
                // pages line up across queries. With 4500 rows and a limit of 2000, the offsets
                // are 0, 2000 and 4000, which is three queries returning 2000, 2000 and 500 rows.
                ptrAllSongs = mDatabase.rawQuery( "SELECT SongID, SongPath, Name FROM CurrentPlaylist ORDER BY SongIndex ASC LIMIT " + QUERY_SIZE_LIMIT
                        + " OFFSET " + currentRowStart, null);

                if ( ptrAllSongs != null && ptrAllSongs.getCount() != 0 )
                {
                    // looping through all rows and adding to list
                    if ( ptrAllSongs.moveToFirst() )
                    {
                        // The loop is bounded both by getCount and by moveToNext failing, so a
                        // page is never read past its last row.
                        for ( int i = 0; i < ptrAllSongs.getCount(); i++ )
                        {
                            Song song = new Song( ptrAllSongs.getString( 1 ), ptrAllSongs.getString( 2 ), ptrAllSongs.getLong( 0 ) );

                            mAllSongs.add( song );

                            if ( !ptrAllSongs.moveToNext() )
                                break;
                        }
                    }
                }
                // The offset advances by QUERY_SIZE_LIMIT whether or not the page had rows, so the
                // loop ends once it passes numRows. QUERY_SIZE_LIMIT must stay positive, or the
                // offset never grows.
                currentRowStart += QUERY_SIZE_LIMIT;

                if ( ptrAllSongs != null )
                    ptrAllSongs.close();
            }
        }
        else
            mAllSongs = new LinkedList<>();

        return mAllSongs;
    }

    /**
     * Gets all songs (ID, path and name only) as a list, starting at a certain position in the playlist
     */
    public List<Song> GetAllLightSongsFromPlaylistAsList( int pStartIndex )
    {
        List<Song> mAllSongs;
        if ( mDatabase != null )
        {
            mAllSongs = new LinkedList<>();

            // Rows are read in chunks of QUERY_SIZE_LIMIT
            Cursor ptrAllSongs;

            // numRows is the count of the whole playlist, not of rows at or after pStartIndex.
            // Later pages may therefore come back empty; they add nothing and the loop still stops
            // at the full count.
            int numRows = GetSongCount();

            int currentRowStart = 0;
            while ( currentRowStart < numRows )
            {
                // OFFSET counts within the filtered rows. With pStartIndex 100 the first page
                // starts at SongIndex 100, not at row 100 of the playlist.
                ptrAllSongs = mDatabase.rawQuery( "SELECT SongID, SongPath, Name FROM CurrentPlaylist WHERE SongIndex >= " + pStartIndex
                        + " ORDER BY SongIndex ASC LIMIT " + QUERY_SIZE_LIMIT
                        + " OFFSET " + currentRowStart, null);

                if ( ptrAllSongs != null && ptrAllSongs.getCount() != 0 )
                {
                    // looping through all rows and adding to list
                    if ( ptrAllSongs.moveToFirst() )
                    {
                        for ( int i = 0; i < ptrAllSongs.getCount(); i++ )
                        {
                            Song song = new Song( ptrAllSongs.getString( 1 ), ptrAllSongs.getString( 2 ), ptrAllSongs.getLong( 0 ) );

                            mAllSongs.add( song );

                            if ( !ptrAllSongs.moveToNext() )
                                break;
                        }
                    }
                }
                currentRowStart += QUERY_SIZE_LIMIT;

                if ( ptrAllSongs != null )
                    ptrAllSongs.close();
            }
        }
        else
            mAllSongs = new LinkedList<>();

        return mAllSongs;
    }

    /**
     * Gets all songs with their tags as a list, in playlist order
     */
    public List<Song> GetAllSongsFromPlaylistAsList()
    {
        List<Song> mAllSongs;
        if ( mDatabase != null )
        {
            mAllSongs = new LinkedList<>();

            // Rows are read in chunks of QUERY_SIZE_LIMIT
            Cursor ptrAllSongs;

            int numRows = GetSongCount();

            int currentRowStart = 0;
            while ( currentRowStart < numRows )
            {
                // Column order here fixes the getString/getLong indices below: 0 SongID, 2
                // SongPath, 3 Artist, 4 Album, 5 Title, 6 Name, 7 SongEnqueued, 8 Genre, 9 Year.
                // Adding or moving a column shifts them.
                ptrAllSongs = mDatabase.rawQuery( "SELECT SongID, SongIndex, SongPath, Artist, Album, Title, Name, SongEnqueued, Genre, Year  FROM CurrentPlaylist"
                        + " ORDER BY SongIndex ASC LIMIT " + QUERY_SIZE_LIMIT
                        + " OFFSET " + currentRowStart, null);

                if ( ptrAllSongs != null && ptrAllSongs.getCount() != 0 )
                {
                    // looping through all rows and adding to list
                    if ( ptrAllSongs.moveToFirst() )
                    {
                        for ( int i = 0; i < ptrAllSongs.getCount(); i++ )
                        {
                            // The Song constructor takes path, name, id, title, artist, album,
                            // genre, year, which is not the column order. The indices are picked
                            // to match that argument order.
                            Song song = new Song( ptrAllSongs.getString( 2 ), ptrAllSongs.getString( 6 ), ptrAllSongs.getLong( 0 )
                                    , ptrAllSongs.getString( 5 ), ptrAllSongs.getString( 3 ), ptrAllSongs.getString( 4 ), ptrAllSongs.getString( 8 ), ptrAllSongs.getString( 9 ) );
                            song.setEnqueuedIndex( ptrAllSongs.getLong( 7 ) );

                            mAllSongs.add( song );

                            if ( !ptrAllSongs.moveToNext() )
                                break;
                        }
                    }
                }
                currentRowStart += QUERY_SIZE_LIMIT;

                if ( ptrAllSongs != null )
                    ptrAllSongs.close();
            }
        }
        else
            mAllSongs = new LinkedList<>();

        return mAllSongs;
    }

}
