/*
 * Tracks native handles that are still allocated by mapping each handle value to a Throwable
 * stored when it was registered. It prints the handles that remain, each with its call stack.
 * Tracking is off until instance() creates the singleton, and before that insertPtr and removePtr
 * do nothing.
 */
package ssa;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public final class n_ServerHandleObserver
{
  private static n_ServerHandleObserver observer = null;
  private Hashtable pointers = null;

  private n_ServerHandleObserver()
  {
    pointers = new Hashtable();
  }

  public static void instance() {
    if (observer == null)
      observer = new n_ServerHandleObserver();
  }

  public static synchronized void insertPtr(long key, Throwable trace_object)
  {
    if (observer != null)
    {
      // The long key is boxed to a Long, which printPtrs casts back.
      observer.pointers.put(key, trace_object);
    }
  }

  public static synchronized void removePtr(long h)
  {
    if (observer != null)
    {
      observer.pointers.remove(h);
    }
  }

  private String parseCallStack(Throwable throwable)
  {
    StringWriter stack_text = new StringWriter();
    String trace = "";
    String tmp;

    throwable.printStackTrace(new PrintWriter(stack_text));

    StringTokenizer tokenizer = new StringTokenizer(stack_text.toString());

    try {
      // Drops the first token, the throwable's class name, and returns null when there are no
      // tokens.
      tokenizer.nextToken();
    } catch (NoSuchElementException e)
    {
      return null;
    }

    while (tokenizer.hasMoreTokens())
    {
      tmp = tokenizer.nextToken();
      // Each other token becomes a tab-indented line, so "at a.B.c(B.java:5)" yields
      // "\ta.B.c(B.java:5)\n".
      if (!tmp.equals("at"))
	trace = trace + "\t" + tmp + "\n";
    }
    return trace;
  }

  public static synchronized void printPtrs(PrintStream output_stream)
  {
    if (observer != null)
    {
      Long ptr;
      String trace = null;
      PrintStream fos = output_stream;

      if (fos == null)
      {
	try {
	  // With no stream given, the report goes to MEMFILE, and only that file is closed.
	  fos = new PrintStream(new FileOutputStream(MEMFILE));
	} catch (Exception e) {
	  System.out.println("n_ServerHandleObserver error! Could not open file '"+MEMFILE+"' for output.");
	}
      }

      if (fos != null)
      {
	fos.println("Callstack:");

	for (Enumeration e = observer.pointers.keys(); e.hasMoreElements(); )
	{
	  ptr = (Long)e.nextElement();
	  trace = observer.parseCallStack((Throwable)observer.pointers.get(ptr));
	  if (trace != null)
	  {
	    fos.println("");
	    fos.println("ptr: 0x"+Long.toHexString(ptr.longValue())); 
	    fos.println(trace);
	  }
	}
	fos.println("---------------------------------------");
	fos.println("        n_ServerHandleObserver");
	fos.println(" Current count of unfreed pointers is:");
	// Counts every entry, including any not listed because its trace was null.
	fos.println("       "+observer.pointers.size());
	fos.println("---------------------------------------");
	if (fos != output_stream)
	  fos.close();
      }
    }
  }

  public static final int SSAHENV = 1;
  public static final int SSAHDBC = 2;
  public static final int SSAHSTMT = 3;

  public final static String MEMFILE = "solmemjava.out";
}
