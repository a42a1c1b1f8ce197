package com.lanvetix.app;

import com.lanvetix.q.QEnv;
import com.lanvetix.q.util.StringFileWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class EStringFileWriter extends StringFileWriter {
	public EStringFileWriter() {
	}

	/**
	* @param filePath the path to store the file
	* @param fileData the string to save into the file at the path
	*/
	public boolean writeToFile( String filePath, String fileData ) {
		FileOutputStream fileOut = null;
		try {
			// Samples and references are separately loaded/saved
			if (filePath.equals("@CUSTOMREFS")) {
				filePath = QEnv.CUSTOM_REF_PATH + "/" + "EquatorCustomReferences.eqtr";
				new File(QEnv.CUSTOM_REF_PATH).mkdirs();
			}

			fileOut = new FileOutputStream(filePath);
			// The output is always a ZIP with one UTF-8 entry, "Equator.xml", which is the only
			// entry name platformRead accepts.
			ZipOutputStream zipOut = new ZipOutputStream(fileOut);
			ZipEntry entry = new ZipEntry("Equator.xml");
			zipOut.putNextEntry(entry);

			OutputStreamWriter writer = new OutputStreamWriter(zipOut, "UTF-8");
			writer.write(fileData);

			// The writer is closed first so buffered characters reach the ZIP entry before the
			// archive is finished.
			writer.close();
			zipOut.close();
			fileOut.close();
			fileOut = null;

			return true;
		} catch (Exception e) {
			if (fileOut != null) {
				try {
					fileOut.close();
				} catch (Exception ex) {
				}
			}

			return false;
		}
	}
}
