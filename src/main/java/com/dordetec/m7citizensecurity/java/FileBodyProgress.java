/*
 * Sends a file as a multipart body while reporting the bytes written to a ProgressListener.
 */
package com.dordetec.m7citizensecurity.java;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.content.FileBody;

public class FileBodyProgress extends FileBody {
	private final ProgressListener listener;
	public FileBodyProgress(File file, ProgressListener listener) {
		super(file);
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		// Wraps each target stream, so the listener sees the progress of every write of the file.
		OutputStreamProgress outProgress = new OutputStreamProgress(out, this.listener);
		super.writeTo(outProgress);
	}

}
