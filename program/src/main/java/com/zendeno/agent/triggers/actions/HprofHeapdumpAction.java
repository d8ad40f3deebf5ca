package com.zendeno.agent.triggers.actions;

import com.zendeno.agent.HprofDumper;
import com.zendeno.agent.triggers.nanoxml.XMLElement;
import com.zendeno.agent.util.TempDirectories;
import com.zendeno.agent.util.logging.LogDestinations;
import com.zendeno.agent.util.logging.DumpOutput;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Trigger action that writes an HPROF heap dump to the configured file, optionally after a full GC
 * and with a number added to the name.
 */
public class HprofHeapdumpAction extends TriggerAction implements ImmediateAction
{
    private String fileName;
    private boolean fullGc;
    private boolean number;
    /** The file that the JVM writes when its heap runs out, for an OOM trigger; null if none. */
    private File fullHeapFile;

    public HprofHeapdumpAction(XMLElement e)
    {
        fileName = e.getStringAttribute("file");
        fullGc = e.getBooleanAttribute("fullGc", false);
        number = e.getBooleanAttribute("number", false);
    }

    @Override
    public void execute()
    {
        triggerHprofDump(LogDestinations.DEFAULT, fileName, fullGc, number, false);
    }

    /**
     * The dump of an OOM trigger is written by the JVM when its heap runs out, as it needs no Java
     * heap then: its file is named now (one of that name is removed, as the JVM writes no file that
     * exists).
     * @return the file's name
     */
    public String prepareForFullHeap()
    {
        String name = Util.getSnapshotFilename(fileName, getTempSuffix(false), number);
        new File(name).delete();
        fullHeapFile = new File(name);
        return name;
    }

    public void cancelFullHeap()
    {
        fullHeapFile = null;
    }

    /**
     * On a full heap, the JVM has written the prepared dump already (once a run); any other dump is
     * made here.
     */
    @Override
    public void executeImmediate()
    {
        File file = fullHeapFile;
        fullHeapFile = null;
        if (file == null || !file.exists())
        {
            execute();
        }
    }

    /**
     * Returns the written file path, or null if the dump facility is unavailable or any error
     * occurs. With compress set, the dump is first written under the ".dat" suffix, then gzipped
     * into a new ".hpz" temp file, and the uncompressed file is deleted.
     */
    public static String triggerHprofDump(DumpOutput out, String fileName, boolean fullGc, boolean number, boolean compress)
    {
        if (!HprofDumper.getInstance().isAvailable())
        {
            printVmTypeWarning();
            return null;
        }

        try
        {
            String snapshotFileName = Util.getSnapshotFilename(fileName, getTempSuffix(compress), number);
            String realFileName = compress ? File.createTempFile("jhd", ".hpz", TempDirectories.getTempDirectory()).getAbsolutePath() : snapshotFileName;
            dump(out, snapshotFileName, fullGc);

            if (compress)
            {
                GZIPOutputStream gOut = new GZIPOutputStream(new FileOutputStream(realFileName));
                InputStream in = new FileInputStream(snapshotFileName);
                Util.pumpStream(in, gOut);
                in.close();
                gOut.close();
                new File(snapshotFileName).delete();
            }
            
            return realFileName;
        }
        catch (Throwable t)
        {
            System.err.println("ZendeNo> Error saving heap snapshot:");
            t.printStackTrace();
        }

        return null;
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
        dump(LogDestinations.DEFAULT, fileName, fullGc);
    }

    /**
     * An existing file with the same name is deleted first so the dump starts from an empty file.
     */
    public static void dump(DumpOutput out, String fileName, boolean fullGc) throws Exception
    {
        new File(fileName).delete();
        out.log("Saving heap snapshot '" + fileName + "' ... ");
        HprofDumper.getInstance().dump(fileName, fullGc);
        out.log("Done.");
    }

    public static String getTempSuffix(boolean compress)
    {
        return compress ? ".dat" : ".hprof";
    }
}
