/*
 * Holds the input for one add-songs run: the paths to add and the login used for paths that carry
 * no login of their own.
 */
package com.zenvavex.nap;

import java.util.LinkedList;
import java.util.List;

import jcifs.smb.NtlmPasswordAuthentication;

public class AddWebNetworkSongsHolder
{
    public NtlmPasswordAuthentication mLoginDetail = null;
    public List<String> mRootFiles = new LinkedList<String>();
}
