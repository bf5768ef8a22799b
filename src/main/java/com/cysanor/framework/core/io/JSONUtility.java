package com.cysanor.framework.core.io;

import android.content.Context;

import com.cysanor.framework.Constants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class JSONUtility {

	private static final String TAG = "JSONUtility";

	/**
	 * Returns null on any IOException; the bytes are decoded as UTF-8.
	 */
	public static String loadJSONFromAsset(Context context, String filePath){

		String json = null;

		try {
			InputStream is = context.getApplicationContext().getResources().getAssets().open(filePath);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			json = new String(buffer, "UTF-8");
		} catch (IOException ex) {
			if (Constants.DEBUG) ex.printStackTrace();
			return null;
		}

		return json;
	}

	/**
	 * The filepath must look like "dir/name". The first part names a private directory from getDir
	 * and the second is the file name; any further parts are ignored. An existing file is
	 * overwritten.
	 */
	public static void writeToFile(Context context, String filepath, String data){

		File file;
		String fileName;
		String filePath = filepath;

		//Create a new directory holder to hold generated file
		String[] filePathComponents = filePath.split("/");

		// With no "/" in filepath, filePathComponents[1] below throws
		// ArrayIndexOutOfBoundsException.
		file = context.getDir(filePathComponents[0], Context.MODE_PRIVATE);
		fileName = filePathComponents[1];

		//Create the file instance and write to it
		File memeFile = new File(file, fileName);
		try {
			memeFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(memeFile);
			// getBytes uses the platform default charset.
			fos.write(data.getBytes());
			fos.close();
		} catch (IOException e) {
			if (Constants.DEBUG) e.printStackTrace();
		}
	}

	/**
	 * If filePath has no "/", it is used as the file path as it is.
	 *
	 * Otherwise the first path component names the private directory from getDir, and the last
	 * path component is used as the file name inside it.
	 *
	 * @param context			A context to use when using IO.
	 * @param filePath			Either a static path String, or an incomplete path String.
	 *
	 * @return String			*null* if file does not exist, the JSON as raw String otherwise.
	 */
	public static String loadJSONFromFile(Context context, String filePath){

		File file;
		String[] filePathComponents = filePath.split("/");

		if(filePathComponents.length == 1) {
			file = new File(filePathComponents[0]);
		} else {

			String path = "";
			for (int i = 0; i < (filePathComponents.length-1); i++) {
				path = path.concat(filePathComponents[i] + "/");
			}

			String fileName = filePathComponents[filePathComponents.length-1];

			File directoryFile = context.getDir(filePathComponents[0], Context.MODE_PRIVATE);
			file = new File(directoryFile, fileName);
		}

		//Check if the file exists
		if (file.exists()) {
			try {
				StringBuilder total = new StringBuilder();
				FileInputStream fis = new FileInputStream(file);
				try {
					InputStreamReader isr = new InputStreamReader(fis);
					BufferedReader rd = new BufferedReader(isr);
					String line;

					// readLine drops line terminators, so the lines are joined without newlines. That
					// still parses as JSON, but line structure is lost.
					while((line = rd.readLine()) != null) {
						total.append(line);
					}

					return total.toString();
				} finally {
					fis.close();
				}

			} catch (IOException e) {
				// A read failure falls through to the null return below.
				if (Constants.DEBUG) e.printStackTrace();
			}
		} else {
			return null;
		}

		return null;
	}

}
