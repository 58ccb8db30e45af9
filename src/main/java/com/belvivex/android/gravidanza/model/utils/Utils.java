/*
 * Static helpers for the app's version string, for saving and loading profile bitmaps in a private
 * app folder, and for a URI-encoded device label.
 */
package com.belvivex.android.gravidanza.model.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class Utils {
	
	public static String getVersion(Context context) {
		// Returns a fixed string; the context argument is not used.
		return "2.0.7";
	}
	
	/**
	 * Returns the folder path, not the file path, so callers pass that path together with the same
	 * filename to loadImageFromStorage. Write errors are only logged, and the path is returned
	 * anyway.
	 */
	public static String saveToInternalSorage(Context context, String filename, Bitmap bitmapImage){
        ContextWrapper cw = new ContextWrapper(context);
        // private app directory "imageDir", created if missing
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File mypath=new File(directory, filename);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 70, fos);
            fos.close();
        } catch (Exception e) {
        	Log.d("Photo Profile", "error when save internal storage file");
        }
        return directory.getAbsolutePath();
    }
	
	public static Bitmap loadImageFromStorage(String filename, String path) 
	{
		Bitmap b = null;
        try {
        	// Null arguments, two empty strings or a missing file all give null, and so can data
        	// that cannot be decoded.
        	if (filename!=null 
        			&& path!=null
        			&& filename.length() + path.length() > 0) {
        	    File f=new File(path, filename);
        	    b = BitmapFactory.decodeStream(new FileInputStream(f));
        	}
        }
        catch (FileNotFoundException e) {
        	Log.d("Photo Profile", "error when retrieve internal storage file");
        }
        return b;
    }
	
	public static String getDeviceName() {
	    String manufacturer = Build.MANUFACTURER;
	    String model = Build.MODEL;

	    String output = "";
	    // The prefix test is case-sensitive. For example, manufacturer "abc" with model "X1" gives
	    // "Abc-X1", while model "abc X1" becomes "Abc%20X1" after encoding.
	    if (model.startsWith(manufacturer)) {
	    	output = output + capitalize(model);
	    } else {
	    	output = output + capitalize(manufacturer) +  "-" + model;
	    }
	    return  Uri.encode(output);
	}

	/**
	 * Only the first character is uppercased; null or empty input gives an empty string.
	 */
	private static String capitalize(String s) {
	    if (s == null || s.length() == 0) {
	        return "";
	    }
	    char first = s.charAt(0);
	    if (Character.isUpperCase(first)) {
	        return s;
	    } else {
	        return Character.toUpperCase(first) + s.substring(1);
	    }
	} 
}
