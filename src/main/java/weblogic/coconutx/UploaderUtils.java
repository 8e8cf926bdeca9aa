package weblogic.coconutx;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;

public final class UploaderUtils
{
  // time formatter
  private static final java.util.Date            logdate    = new java.util.Date();
  /**
   * Both the shared Date and this formatter are mutated on every log call with no locking, so
   * concurrent callers can get garbled timestamps.
   */
  private static final java.text.SimpleDateFormat logdateFmt = new java.text.SimpleDateFormat("HH:mm:ss:SSS");

  // run id formatter with added random info
  private static final java.text.SimpleDateFormat uniqueRunIdFmt  = new java.text.SimpleDateFormat("_yy_MMM_d_H_mm_ss_S");
  private static final java.util.Random          uniqueRunIdRand = new java.util.Random();

  /**
   * Log the message, prefixed with a timestamp, to the given writer.
   * Throwables also get their stack trace printed.
   */
  public static void log(Object msg, PrintWriter pw)
  {
    // reuse a preexisting date object
    logdate.setTime(System.currentTimeMillis());

    // Throwables also reach this line, so their toString is printed before the stack trace.
    pw.println("[" + logdateFmt.format(logdate) + "] " + msg);
    if (msg instanceof java.lang.Throwable)
    {
      Throwable exc = (Throwable) msg;
      pw.print(" --> ");
      exc.printStackTrace(pw);
    }
    pw.flush();
  }

  /**
   * Log to the given stream along with timestamp information.
   *
   */
  public static void log(Object msg, PrintStream ps)
  {
    // Wraps the stream without closing it; log flushes the writer, so output reaches the stream
    // before this returns.
    PrintWriter pw = new PrintWriter(ps);
    log(msg, pw);
  }

  /**
   * Log to the console along with timestamp information.
   *
   */
  public static void log(Object msg)
  {
    log(msg, System.out);
  }

  /**
   * Copies the file contents of src to dest
   * @throws IOException
   */
  public static void copyFile(java.io.File src, java.io.File dest) throws IOException
  {
    byte[]            buffer    = new byte[1024];
    int               readCount = 0;
    // A file copied onto itself would be emptied by opening dest, so it is left as it is.
    if (src.getCanonicalFile().equals(dest.getCanonicalFile()))
      return;
    try (java.io.FileInputStream fis = new java.io.FileInputStream(src);
         java.io.FileOutputStream fos = new java.io.FileOutputStream(dest))
    {
      // A read of 0 bytes also ends the loop, though FileInputStream blocks rather than returning 0
      // for a non-empty buffer.
      while ((readCount = fis.read(buffer)) > 0)
        fos.write(buffer, 0, readCount);
    }
  }

}
