package com.sonyericsson.j2.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Logical representation of an open connection on one side of the communication
 * link.
 */
public interface Connection {

	/**
	 * @return Return input stream regardless of internal connection state
	 * @throws IOException
	 *             if the getInputStream on the underlying connection socket
	 *             throws IOException.
	 */
	InputStream getInputStream() throws IOException;

	/**
	 * @return Return output stream regardless of internal connection state
	 * @throws IOException
	 */
	OutputStream getOutputStream() throws IOException;

	/**
	 * Close connection.
	 */
	void close();

	/**
	 * Add ConnectionObserver.
	 * 
	 * @param observer
	 */
	void addObserver(ConnectionObserver observer);

	/**
	 * @param c
	 * @return True if this and the other connection have the same endpoint.
	 */
	boolean isSameEndpoint(Connection c);
}
