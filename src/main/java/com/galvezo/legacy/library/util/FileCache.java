package com.galvezo.legacy.library.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Simple image cache that utilizes internal/external storage where local filenames
 * mimic the image filename (url) with characters such as "/" and ":" replaced by "+"
 * so we can easily pass it into the native file system.
 * 
 * Files are stored on internal storage by default when external storage is not available
 */
public class FileCache {	
	private static FileCache mInstance;
	private File mCacheDirectory;

    private final static String LOG_TAG = FileCache.class.getSimpleName();
	
	private FileCache() {
        // Singleton
	}
	
	public synchronized static FileCache getInstance() {
		if (mInstance == null) {
			mInstance = new FileCache();
		}
		return mInstance;
	}
	
	/**
	 * This should be run onCreate on your activity
	 * 
	 * @param context the current activity
	 */
	public void initializeStore(Context context) {
		
		// Must run before getCachedFile or saveCacheFile, because mCacheDirectory is null until
		// then. Uses the external cache when it is mounted, otherwise internal storage, both under
		// "images".
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			mCacheDirectory =  new File(context.getExternalCacheDir().getAbsolutePath() + "/images");
		}
		else {
			mCacheDirectory =  new File(context.getCacheDir().getAbsolutePath() + "/images");
		}
		
		if (mCacheDirectory != null && !mCacheDirectory.exists()) {
			mCacheDirectory.mkdirs();
		}
	}
	
	/**
	 * Checks to see if filename exists. 
	 * 
	 * @param filename the filename
	 * @return returns byte array of the file if it exists; null otherwise
	 */
	public byte[] getCachedFile(String filename) {
		// Uses the same name mapping as saveCacheFile, so the same url string finds what was
		// saved.
		String path = mCacheDirectory.getAbsolutePath() + "/" + getFilenameFromUrl(filename);		
		File fPath = new File(path);

        byte[] result = null;
        
        FileInputStream fileStream = null;
        try {
        	fileStream = new FileInputStream(fPath);
        	result = StreamUtility.readBytes(fileStream);
		} catch (IOException e) {
			// attempted to read a file that does not exist
			e.printStackTrace();
		} finally {
			StreamUtility.safelyCloseStream(fileStream);
		}

		// Null when the file is missing or cannot be read.
		return result;
	}
	
	/**
	 * Caches the file into a common location
	 * 
	 * @param filename the filename
	 * @param filebytes the byte array that represents the file
	 */
	public void saveCacheFile(String filename, byte[] filebytes) {
		// Overwrites any existing file with the same mapped name. Write failures are printed and
		// swallowed.
		String path = mCacheDirectory.getAbsolutePath() + "/" + getFilenameFromUrl(filename);
		File fPath = new File(path);
		FileOutputStream fs = null;
		try {
			fs = new FileOutputStream(fPath);
			fs.write(filebytes);
			fs.flush();
			fs.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			StreamUtility.safelyCloseStream(fs);
		}
	}
	
	private String getFilenameFromUrl(String url) {
		
		String filename = url.replaceAll("[.:/,%?&=]", "+").replaceAll("[+]+", "+");

		String extension = "";
		
		int i = url.lastIndexOf('.');
		// With no dot after index 0 and after the last "/", the extension is empty and the name
		// ends in a bare ".".
		if (i > 0 && i > url.lastIndexOf('/')) {
		    extension = url.substring(i+1);
		}
		filename = filename + "." + extension;
		
		return filename;
	}
}
