/*
 * Stand-in for PhoneGap 1.x's FileUtils, which no registry serves: only readAsText.
 */
package com.phonegap;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileUtils {
	/** The file's text; FileNotFoundException when it is missing. */
	public String readAsText(String filename, String encoding) throws FileNotFoundException, IOException {
		FileInputStream in = new FileInputStream(filename);
		try {
			byte[] data = new byte[(int) in.getChannel().size()];
			new DataInputStream(in).readFully(data);
			return new String(data, encoding);
		} finally {
			in.close();
		}
	}
}
