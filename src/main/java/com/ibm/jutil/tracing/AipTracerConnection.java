package com.ibm.jutil.tracing;

import java.io.OutputStream;
import java.net.Socket;

/**
 * The link to the AIP trace daemon: a TCP connection, opened on first use,
 * that carries each trace line as one text line. Lines that cannot be sent,
 * for example when no daemon listens, are dropped.
 */
public class AipTracerConnection {

	public AipTracerConnection(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/**
	 * Sends one trace line.
	 */
	public synchronized void send(String line) {
		try {
			// out is null before the first send and after any failure, so the next send opens a
			// new connection.
			if (out == null) {
				socket = new Socket(host, port);
				out = socket.getOutputStream();
			}
			// UTF-8 plus "\n" gives one line per trace entry, whatever the platform encoding.
			out.write((line + "\n").getBytes("UTF-8"));
			out.flush();
		} catch (Exception e) {
			// The failed line is not retried.
			close();
		}
	}

	public synchronized void close() {
		try {
			if (socket != null)
				socket.close();
		} catch (Exception e) {
		}
		socket = null;
		out = null;
	}

	private String host;
	private int port;
	private Socket socket = null;
	private OutputStream out = null;
}
