/*
 * Adapts an in-memory byte array to FileSource. The size is the array length, the array is stored
 * as passed rather than copied, and each openStream call returns a new stream positioned at the
 * first byte.
 */
package com.elmetia.net.file;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ByteArrayPartBody implements FileSource{
	private String fileName;
	private byte[] bytes;
	
	public ByteArrayPartBody(String name,byte[] b){
		fileName = name;
		bytes = b;
	}
	@Override
	public long getSize() {
		return bytes.length;
	}
	@Override
	public String getName() {
		return fileName;
	}
	@Override
	public InputStream openStream() throws IOException {
		ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
		return bis;
	}

}
