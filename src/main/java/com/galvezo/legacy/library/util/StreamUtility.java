package com.galvezo.legacy.library.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A utility class for handling most basic streaming.
 * (Mainly for byte buffer reading and writing)
 * 
 * NOTE: copyStream and readBytes will NOT try to close the stream
 * instances passed to them.  It is the user's responsibility to
 * do so (which is as expected).
 */
public final class StreamUtility {
	/**
	 * Default buffer size.
	 */
	private static final int BUFFER_SIZE = 1024;
	
	/**
	 * This will be the default method for copying file data
	 * to a new file.
	 * @param fromStream Input Stream from method input
	 * @param toStream Resulting file output stream (file)
	 * @throws IOException Error in reading from the input stream, or writing to the result stream.
	 */
	public static void copyStream(InputStream fromStream,
			OutputStream toStream) throws IOException {

		// read may return fewer than BUFFER_SIZE bytes, so only len bytes are written each time.
		byte[] buf = new byte[BUFFER_SIZE];
		int len;
		
		// Writes the file to where it is supposed to go
		// We must continue to read/write bytes until there
		// are no bytes to process.
		while ((len = fromStream.read(buf, 0, BUFFER_SIZE)) != -1) {
			toStream.write(buf, 0, len);
		}
	}
	
	/**
	 * This is meant for very SMALL files only.  It does the memory management
	 * for you.  Nothing is GUARANTEED, but you should see mildly decent
	 * performance... catches and logs the error, so make sure you
	 * check the return value for null pointers! 
	 * 
	 * @param thisStream the stream from your file.
	 * @return Null if there is an error (and the error is logged...
	 * or a non-null object if success)
	 */
	public static byte[] readBytes(InputStream thisStream) {
		// Holds the whole stream in memory, with size bounded only by the heap.
		ByteArrayOutputStream copyStream = new ByteArrayOutputStream();
		try {
			StreamUtility.copyStream(thisStream, copyStream);
			return copyStream.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();		
		} finally {
			// Closing a ByteArrayOutputStream leaves its bytes intact, and the input stream stays
			// open.
			StreamUtility.safelyCloseStream(copyStream);
		}

		// Reached only after an IOException.
		return null;
	}
	
	/**
	 * Should NOT throw an exception ever.
	 * @param streamObj Object to close.  Can be null (so you
	 * can safely pass in non-instantiated objects as long as
	 * the return refers to an object).
	 */
	public static void safelyCloseStream(Closeable streamObj) {
		if (streamObj == null) {
			return;
		}
		
		// Only IOException is swallowed. Runtime exceptions from close still propagate.
		try {
			streamObj.close();
		} catch (IOException e) {
			// Ignored; closing failures are not reported
		} 
	}

	/**
	 * do not instantiate
	 */
	private StreamUtility() {
		//nothing
	}	
}
