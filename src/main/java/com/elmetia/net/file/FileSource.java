/*
 * Describes a named data source by its byte size and a stream that can be opened on demand.
 */
package com.elmetia.net.file;

import java.io.IOException;
import java.io.InputStream;

public interface FileSource {
	public abstract long getSize();
	public abstract String getName();
	public abstract InputStream openStream() throws IOException;
}
