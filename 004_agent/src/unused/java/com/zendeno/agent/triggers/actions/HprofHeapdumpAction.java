/*
 * Trigger action that writes an HPROF heap snapshot, optionally gzip-compressed. execute uses the
 * file, fullGc and number attributes and calls triggerHprofDump without compression.
 * triggerHprofDump returns null after a warning when h.a().b() is false. Otherwise it builds the
 * snapshot name and calls dump; when compressing, it gzips the dump into a temporary .hpz file and
 * deletes the uncompressed dump.
 */
package com.zendeno.agent.triggers.actions;

import com.zendeno.agent.h;
import com.zendeno.agent.triggers.nanoxml.XMLElement;
import com.zendeno.agent.util.ab;
import com.zendeno.agent.util.logging.a;
import com.zendeno.agent.util.logging.b;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public class HprofHeapdumpAction extends TriggerAction
{
  private String fileName;
  private boolean fullGc;
  private boolean number;

  public HprofHeapdumpAction(XMLElement actionElem)
  {
    fileName = actionElem.getStringAttribute("file");
    fullGc = actionElem.getBooleanAttribute("fullGc", false);
    number = actionElem.getBooleanAttribute("number", false);
  }

  public void execute()
  {
    triggerHprofDump(a.a, fileName, fullGc, number, false);
  }

  /**
   * Returns the path of the final file, or null when the check fails or any step throws. With
   * compress set, the dump is first written under the .dat suffix, and the returned path is the
   * temp file created with prefix jhd and suffix .hpz.
   */
  public static String triggerHprofDump(b logger, String fileName, boolean fullGc, boolean number, boolean compress)
  {
    if (!h.a().b())
    {
      printVmTypeWarning();
      return null;
    }
    try
    {
      fileName = Util.getSnapshotFilename(fileName, getTempSuffix(compress), number);
      String realFileName = fileName;
      if (compress)
        realFileName = File.createTempFile("jhd", ".hpz", ab.a()).getAbsolutePath();
      dump(logger, fileName, fullGc);
      if (compress)
      {
        OutputStream zipOut = new GZIPOutputStream(new FileOutputStream(realFileName));
        InputStream fileIn = new FileInputStream(fileName);
        Util.pumpStream(fileIn, zipOut);
        fileIn.close();
        zipOut.close();
        new File(fileName).delete();
      }
      return realFileName;
    } catch (Throwable t)
    {
      System.err.println("ZendeNo> Error saving heap snapshot:");
      t.printStackTrace();
      return null;
    }
  }

  private static void printVmTypeWarning()
  {
    System.err.println("ZendeNo> ************************************************");
    System.err.println("ZendeNo> WARNING: Could not save HPROF snapshot. ");
    System.err.println("ZendeNo> Only available on Java 6+ Hotspot VMs.");
    System.err.println("ZendeNo> ************************************************");
  }

  public static void dump(String fileName, boolean fullGc) throws Exception
  {
    dump(a.a, fileName, fullGc);
  }

  public static void dump(b logger, String fileName, boolean fullGc) throws Exception
  {
    // Any file already at the path is deleted before the snapshot is written.
    new File(fileName).delete();
    logger.a("Saving heap snapshot '" + fileName + "' ... ");
    h.a().a(fileName, fullGc);
    logger.a("Done.");
  }

  public static String getTempSuffix(boolean compress)
  {
    // ".dat" names the intermediate dump that is deleted after gzipping, and ".hprof" names an
    // uncompressed final snapshot.
    return compress ? ".dat" : ".hprof";
  }
}
