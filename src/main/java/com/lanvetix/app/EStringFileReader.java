package com.lanvetix.app;

import com.lanvetix.q.QEnv;
import com.lanvetix.q.util.StringFileReader;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

/**
* This takes a pathname and returns a String that represents that file.
*
* @see StringFileWriter
*/
public class EStringFileReader extends StringFileReader {
	EStringFileReader() {
	}

	/**
	* This takes a pathname and returns a String representing the text in that file
	* or null if the contents of the file were empty, an error occurred or if
	* the file doesn't exist.
	*
	* @param filePath the path name of the file to read.
	* @return a String representing the contents of the file or null if an error occurred.
	*/
	protected String platformRead( String filePath ) {
		InputStream fileIn = null;
		ByteArrayOutputStream byteOut = null;
		try {
			fileIn = open(filePath);

			// Looking for a ZIP archive?
			InputStream stream = null;
			try {
				ZipInputStream zipIn = new ZipInputStream(fileIn);
				// For data that is not a ZIP, getNextEntry yields null. The resulting exception is
				// handled like a wrong entry name.
				ZipEntry entry = zipIn.getNextEntry();
				if (!entry.getName().equals("Equator.xml")) {
					throw new ZipException();
				}
				stream = zipIn;
			} catch (Exception zipEx) {
				// Not a ZIP archive, so just use a regular stream
				fileIn.close();
				fileIn = open(filePath);
				stream = fileIn;
			}

			// Read the entire stream into memory
			final int BLOCK_SIZE = 2048;
			byte[] copyBytes = new byte[BLOCK_SIZE];
			byteOut = new ByteArrayOutputStream();
			int count = 0;
			while (true) {
				count = stream.read(copyBytes, 0, BLOCK_SIZE);
				if (count == -1)
					break;
				byteOut.write(copyBytes, 0, count);
			}
			byte[] inputBytes = byteOut.toByteArray();

			// If we find UTF-8 byte-order (BOM), then we strip it off
			if ((inputBytes.length >= 3) && (inputBytes[0] == (byte) 0xef) && (inputBytes[1] == (byte) 0xbb) && (inputBytes[2] == (byte) 0xbf)) {
				byte[] trimArray = new byte[inputBytes.length - 3];
				System.arraycopy(inputBytes, 3, trimArray, 0, trimArray.length);
				inputBytes = trimArray;
			}

			String retStr = new String(inputBytes, 0, inputBytes.length, "UTF-8");

			fileIn.close();
			fileIn = null;

			return retStr;
		} catch (Exception ex) {
			if (fileIn != null) {
				try {
					fileIn.close();
				} catch (Exception closeEx) {
				}
			}
			return null;
		}
	}

	/** Opens the file at filePath, or the bundled or custom data that a special name stands for */
	private static InputStream open(String filePath) throws IOException {
		// Samples and references are separately loaded/saved
		if (filePath.equals("@SAMPLES")) {
			return ClassLoader.getSystemResourceAsStream("inserts/samples.eqtr");
		} else if (filePath.equals("@REFERENCES")) {
			return ClassLoader.getSystemResourceAsStream("inserts/references.eqtr");
		} else if (filePath.equals("@CUSTOMREFS")) {
			return new FileInputStream(QEnv.CUSTOM_REF_PATH + "/" + "EquatorCustomReferences.eqtr");
		} else {
			return new FileInputStream(filePath);
		}
	}
}
