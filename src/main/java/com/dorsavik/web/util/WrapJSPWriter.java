/*
 * Decorates a JspWriter so that, once it is told the response was redirected, each later write
 * first empties the wrapped writer's buffer. WrapPageContext.getOut creates it lazily with the
 * context's current redirect flag, and a later sendRedirect reaches setRedirected through
 * notifyRedirect. Every print, println, newLine, write and flush passes through checkRedirected
 * before delegating, while clear, clearBuffer, close and getRemaining go straight to the wrapped
 * writer.
 */
package com.dorsavik.web.util;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

/**
 * Wraps a JspWriter, discarding output once the response was redirected
 * 
 * 
 */
public class WrapJSPWriter extends JspWriter {
	public JspWriter ivOrg;
	/**
	 * Starts false and changes only through setRedirected, which WrapPageContext calls with its
	 * own flag.
	 */
	private boolean ivRedirected=false;
	
	public WrapJSPWriter(JspWriter org) {
		// Buffer size and auto-flush are copied from the wrapped writer, so getBufferSize and
		// isAutoFlush on this wrapper report the same settings.
		super(org.getBufferSize(), org.isAutoFlush());
		ivOrg=org;
	}
	
	/**
	 * Notify wrapper that request is redirected
	 * @param val
	 */
	public void setRedirected(boolean val) {
		ivRedirected=val;
	}

	/**
	 * When redirected, this clears whatever the wrapped writer has buffered and logs a notice to
	 * standard output; the calling method still makes its own delegate call afterwards.
	 */
	private void checkRedirected() {
		//can we write out
		if (ivRedirected) {
			//if already redirected, we just clear the buffer (discard data)
			System.out
					.println("FYI: Dropping write request and clearing buffer because output was already redirect");
			try {
				ivOrg.clearBuffer();
			}
			catch (IOException e) {
				// A failed clear is printed and swallowed, so the caller's write still goes ahead.
				e.printStackTrace(System.out);
			}
		}
	}

	public void newLine() throws IOException {
		checkRedirected();
		ivOrg.newLine();
	}

	public void print(boolean b) throws IOException {
		checkRedirected();
		ivOrg.print(b);
	}

	public void print(char c) throws IOException {
		checkRedirected();
		ivOrg.print(c);
	}

	public void print(int i) throws IOException {
		checkRedirected();
		ivOrg.print(i);
	}

	public void print(long l) throws IOException {
		checkRedirected();
		ivOrg.print(l);
	}

	public void print(float f) throws IOException {
		checkRedirected();
		ivOrg.print(f);
	}

	public void print(double d) throws IOException {
		checkRedirected();
		ivOrg.print(d);
	}

	public void print(char[] s) throws IOException {
		checkRedirected();
		ivOrg.print(s);
	}

	public void print(String s) throws IOException {
		checkRedirected();
		ivOrg.print(s);
	}

	public void print(Object obj) throws IOException {
		checkRedirected();
		ivOrg.print(obj);
	}

	public void println() throws IOException {
		checkRedirected();
		ivOrg.println();
	}

	public void println(boolean x) throws IOException {
		checkRedirected();
		ivOrg.println(x);
	}

	public void println(char x) throws IOException {
		checkRedirected();
		ivOrg.println(x);
	}

	public void println(int x) throws IOException {
		checkRedirected();
		ivOrg.println(x);
	}

	public void println(long x) throws IOException {
		checkRedirected();
		ivOrg.println(x);
	}

	public void println(float x) throws IOException {
		checkRedirected();
		ivOrg.println(x);
	}

	public void println(double x) throws IOException {
		checkRedirected();
		ivOrg.println(x);
	}

	public void println(char[] x) throws IOException {
		checkRedirected();
		ivOrg.println(x);
	}

	public void println(String x) throws IOException {
		checkRedirected();
		ivOrg.println(x);
	}

	public void println(Object x) throws IOException {
		checkRedirected();
		ivOrg.println(x);
	}

	/**
	 * No redirect check here or in clearBuffer and close, so these behave the same before and
	 * after a redirect.
	 */
	public void clear() throws IOException {
		ivOrg.clear();
	}

	public void clearBuffer() throws IOException {
		ivOrg.clearBuffer();
	}

	public void write(char cbuf[], int off, int len) throws IOException {
		checkRedirected();
		ivOrg.write(cbuf, off, len);
	}

	public void flush() throws IOException {
		checkRedirected();
		ivOrg.flush();
	}

	public void close() throws IOException {
		ivOrg.close();
	}

	public int getRemaining() {
		return ivOrg.getRemaining();
	}
}
