package com.ibm.jutil.tracing;

import com.ibm.jutil.logging.DefaultLogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A named trace channel. While it is on, its lines go to the tracer output
 * shared by all tracers, which is standard output until one is set.
 */
public class Tracer {

	/**
	 * Creates a tracer, off, at level Maximum (3), with no time stamps.
	 * 
	 * @param name
	 *            the name written with each line
	 * @param subName
	 *            the sub name, written when setAppendSubName(true) is set
	 */
	public Tracer(String name, String subName) {
		// Defaults come from the field initializers: off, level 3, no time stamp, name shown and
		// sub name hidden.
		this.name = name;
		this.subName = subName;
	}

	/**
	 * Returns the global tracer of the TracerFactory.
	 */
	public static Tracer getInstance() {
		return TracerFactory.getInstance().createGlobalTracer();
	}

	public String getName() {
		return name;
	}

	public boolean isOn() {
		return on;
	}

	public void setOn(boolean on) {
		this.on = on;
	}

	/**
	 * Sets the level: 1 Minimum, 2 Normal, 3 Maximum, 859 Critical. A line
	 * written with a level is written when its level is not above this one.
	 */
	public void setTraceLevel(int level) {
		this.level = level;
	}

	/**
	 * Sets the time stamp written before each line: "DATE", "MSECS" or "" for
	 * none.
	 */
	public void setTimeStampFormat(String format) {
		this.timeStampFormat = format;
	}

	public void setAppendName(boolean appendName) {
		this.appendName = appendName;
	}

	public void setAppendSubName(boolean appendSubName) {
		this.appendSubName = appendSubName;
	}

	public void println(Object o) {
		if (on) {
			write(String.valueOf(o));
		}
	}

	public void println(int level, String message) {
		// Only this overload filters by level; println(Object) writes whenever the tracer is on.
		// At level 2, lines of level 1 and 2 are written and level 3 lines are not.
		if (on && level <= this.level) {
			write(message);
		}
	}

	/**
	 * Writes the stack trace of the throwable.
	 */
	public void print(Throwable t) {
		if (on && t != null) {
			StringWriter sw = new StringWriter();
			t.printStackTrace(new PrintWriter(sw));
			// trim drops the trailing line break of printStackTrace, because the output adds its
			// own.
			write(sw.toString().trim());
		}
	}

	/**
	 * Sets the output that all tracers write to.
	 */
	public static synchronized void setCommonTracerOutput(TracerOutput output) {
		// The previous output is not closed here, so any lines it still holds stay with it.
		commonOutput = output;
	}

	/**
	 * Returns the output that all tracers write to.
	 */
	public TracerOutput getTracerOutput() {
		// The output is static, so every tracer returns the same one.
		return commonOutput;
	}

	/**
	 * Creates an output that writes to a file.
	 * 
	 * @param file
	 *            the file
	 * @param threshold
	 *            lines held before they are written
	 * @param append
	 *            true to append to the file, false to start it anew
	 * @param flushFrequency
	 *            milliseconds between writes of the held lines
	 * @param maxSize
	 *            bytes after which the file rolls over
	 * @param maxFiles
	 *            files kept: the file and maxFiles - 1 older copies named
	 *            file.1, file.2...
	 */
	public TracerOutput createFileTracerOutput(File file, int threshold, boolean append, int flushFrequency,
			long maxSize, int maxFiles) throws IOException {
		return new FileTracerOutput(file, threshold, append, flushFrequency, maxSize, maxFiles);
	}

	/**
	 * Creates an output that writes to java.util.logging through the log
	 * helper.
	 */
	public TracerOutput createLogTracerOutput(final DefaultLogHelper logHelper) {
		return new TracerOutput() {
			public void println(String line) {
				logHelper.log(line);
			}

			public void close() {
				// java.util.logging releases its handlers itself
			}
		};
	}

	/**
	 * Creates an output that sends each line to the AIP trace daemon.
	 */
	public TracerOutput createAipTracedTracerOutput(final AipTracerConnection connection) {
		return new TracerOutput() {
			public void println(String line) {
				connection.send(line);
			}

			public void close() {
				connection.close();
			}
		};
	}

	private void write(String message) {
		StringBuffer line = new StringBuffer();
		// Any other format, including "", writes no stamp. A new SimpleDateFormat is made per line
		// because that class is not thread-safe.
		if (timeStampFormat.equalsIgnoreCase("DATE")) {
			line.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date())).append(' ');
		} else if (timeStampFormat.equalsIgnoreCase("MSECS")) {
			line.append(System.currentTimeMillis()).append(' ');
		}
		// This gives "[name] ", "[sub] " or "[name:sub] ". With both flags off there are no
		// brackets at all.
		if (appendName || appendSubName) {
			line.append('[');
			if (appendName)
				line.append(name);
			if (appendName && appendSubName)
				line.append(':');
			if (appendSubName)
				line.append(subName);
			line.append("] ");
		}
		line.append(message);
		// This is the same class lock that setCommonTracerOutput takes. An output swap therefore
		// never falls inside a line, and lines from all tracers are written whole, one at a time.
		synchronized (Tracer.class) {
			commonOutput.println(line.toString());
		}
	}

	/**
	 * Where tracer lines go.
	 */
	public interface TracerOutput {
		public void println(String line);

		public void close();
	}

	/**
	 * Holds lines and writes them to the file when threshold lines are held,
	 * every flushFrequency milliseconds and when the program ends.
	 */
	static class FileTracerOutput implements TracerOutput, Runnable {

		FileTracerOutput(File file, int threshold, boolean append, int flushFrequency, long maxSize, int maxFiles)
				throws IOException {
			this.file = file;
			this.threshold = threshold;
			this.maxSize = maxSize;
			this.maxFiles = maxFiles;
			this.flushFrequency = flushFrequency;
			// The file is opened first, so a bad path throws before any hook or thread is started.
			// When appending, size starts at the existing length so that old bytes count toward
			// maxSize.
			out = new FileOutputStream(file, append);
			size = append ? file.length() : 0;
			// The hook holds this output for the life of the JVM.
			Runtime.getRuntime().addShutdownHook(new Thread(this, "FileTracerOutput-close"));
			if (flushFrequency > 0) {
				Thread flusher = new Thread("FileTracerOutput-flush") {
					public void run() {
						// The loop ends once close sets out to null; out is volatile, so this
						// thread sees that without taking the lock. A flushFrequency of 0 or less
						// starts no flusher.
						while (out != null) {
							try {
								Thread.sleep(FileTracerOutput.this.flushFrequency);
							} catch (InterruptedException e) {
							}
							flush();
						}
					}
				};
				flusher.setDaemon(true);
				flusher.start();
			}
		}

		public synchronized void println(String line) {
			// A threshold of 1 or less writes each line as soon as it arrives.
			held.add(line);
			if (held.size() >= threshold)
				flush();
		}

		public synchronized void close() {
			// Held lines are flushed before the stream closes. After close, flush returns at once
			// because out is null.
			flush();
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
			out = null;
		}

		/** Runs at shutdown, so no held line is lost on System.exit. */
		public void run() {
			close();
		}

		synchronized void flush() {
			if (out == null)
				return;
			try {
				for (int i = 0; i < held.size(); i++) {
					// getBytes uses the platform charset, so size counts encoded bytes, not
					// characters.
					byte[] bytes = (held.get(i) + System.getProperty("line.separator")).getBytes();
					// An empty file is never rolled, so a line longer than maxSize is still
					// written whole. For example, with maxSize 250 and size 200, a 60-byte line
					// first rolls to a fresh file.
					if (size > 0 && size + bytes.length > maxSize)
						rollOver();
					out.write(bytes);
					size += bytes.length;
				}
				out.flush();
			} catch (IOException e) {
				// After a write error, the clear below also drops the held lines that were not
				// written.
				e.printStackTrace();
			}
			held.clear();
		}

		private void rollOver() throws IOException {
			out.close();
			if (maxFiles > 1) {
				// The oldest copy is deleted and each file.i moves to file.(i+1); with maxFiles 3
				// this keeps file, file.1 and file.2. With maxFiles 1 or less the file is only
				// truncated.
				new File(file.getPath() + "." + (maxFiles - 1)).delete();
				for (int i = maxFiles - 2; i >= 1; i--)
					new File(file.getPath() + "." + i).renameTo(new File(file.getPath() + "." + (i + 1)));
				file.renameTo(new File(file.getPath() + ".1"));
			}
			out = new FileOutputStream(file, false);
			size = 0;
		}

		private File file;
		private int threshold;
		private int flushFrequency;
		private long maxSize;
		private int maxFiles;
		private long size;
		private volatile OutputStream out;
		private List held = new ArrayList();
	}

	/**
	 * This is the default output until setCommonTracerOutput is called.
	 */
	private static TracerOutput commonOutput = new TracerOutput() {
		public void println(String line) {
			System.out.println(line);
		}

		public void close() {
			System.out.flush();
		}
	};

	private String name;
	private String subName;
	private boolean on = false;
	private int level = 3;
	private String timeStampFormat = "";
	private boolean appendName = true;
	private boolean appendSubName = false;
}
