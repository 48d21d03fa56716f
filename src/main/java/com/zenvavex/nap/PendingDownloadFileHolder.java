/*
 * Serializable wrapper around an ordered, initially empty LinkedList of pending download entries.
 */
package com.zenvavex.nap;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class PendingDownloadFileHolder implements Serializable {
	private static final long serialVersionUID = 1235963440L;

	public List<PendingDownloadFile> mlstFiles = new LinkedList<PendingDownloadFile>();	
}
