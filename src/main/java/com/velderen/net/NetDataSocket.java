/*
 * A network socket whose incoming stream is parsed into byte messages by a pluggable reader.
 */
package com.velderen.net;

import java.io.DataInputStream;
import java.io.IOException;

public interface NetDataSocket extends NetSocket {

	interface DataReader
	{
		byte[] messageReceived(DataInputStream diStream) throws IOException;
	}

	void setDataReader(DataReader dataReader);	
}
