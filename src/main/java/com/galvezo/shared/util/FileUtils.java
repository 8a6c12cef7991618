package com.galvezo.shared.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Functions for handling file operations
 */
public class FileUtils {
    /**
     * Writes a string as file to SD root(Mostly for debug)
     */
    public static void writeStringAsFileToSDRoot(Context ctx, String data, String filename){
        // An existing file with the same name is overwritten. An IOException is only logged, so
        // the caller is never told the write failed.
        try (FileWriter out = new FileWriter(new File(Environment.getExternalStorageDirectory(), filename))) {
            out.write(data);
            out.close();
            XLog.v("written DEBUG to file:" + filename);
        }catch (IOException e){
            XLog.e("Cant write file");
            e.printStackTrace();
        }
    }
}
