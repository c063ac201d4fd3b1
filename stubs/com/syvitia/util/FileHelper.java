// Stand-in for the publisher's SDK utilities (com.syvitia.util): stream and file helpers.
package com.syvitia.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileHelper {
	/** The whole stream as UTF-8 text. */
	public static String readStream(InputStream in) throws IOException {
		return new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Writes path/fileName from the stream, making the folders; the file, or null on failure. */
	public static File writeSDFromInput(String path, String fileName, InputStream in) {
		File file = new File(path, fileName);
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			in.transferTo(out);
			return file;
		} catch (IOException e) {
			return null;
		}
	}
}
