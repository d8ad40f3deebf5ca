package com.zendeno.core.connection;

import com.zendeno.agent.probe.JavaCollector;
import com.zendeno.core.analysis.AbstractHeapAnalyzer;
import com.zendeno.core.analysis.AnalysisOptions;
import com.zendeno.core.session.FileFormat;
import com.zendeno.core.snapshot.SnapshotLoader;
import com.zendeno.core.obfuscation.IdentityNameMapper;
import com.zendeno.core.obfuscation.NameMapper;
import com.zendeno.core.deobfuscation.DeobfuscationMode;
import com.zendeno.core.obfuscation.ProguardNameMapper;
import com.zendeno.core.obfuscation.YguardNameMapper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * Loads the data of a file for a {@link ZendeNoConnection}. It is run in a separate thread.
 */
public abstract class AgentTask implements Runnable
   {

   protected final File file;

   protected final JavaCollector collector = new JavaCollector(new HashMap<String, Object>(), true);

   protected final ZendeNoConnection connection;

   private final int loadIndex;

   private final AnalysisOptions agentSettings;

   protected final boolean debug;

   private final DeobfuscationMode protection;

   private final File mappingFile;

   protected final Runnable onComplete;


   protected AgentTask(File file, ZendeNoConnection connection,
                       int loadIndex, AnalysisOptions agentSettings, boolean debug, DeobfuscationMode protection,
                       File mappingFile, Runnable onComplete)
      {
      this.file = file;
      this.connection = connection;
      this.loadIndex = loadIndex;
      this.agentSettings = agentSettings;
      this.debug = debug;
      // A null mode is stored as NONE, so the switch in createStore never sees null.
      this.protection = protection == null ? DeobfuscationMode.NONE : protection;
      this.mappingFile = mappingFile;
      this.onComplete = onComplete;
      }


   /**
    * Determines the type of the file and checks whether it is supported.
    * @param file the file
    * @return true, if the file is supported
    */
   public static boolean isZendeNoFile(File file)
      {
      FileFormat type = FileFormat.detect(file);
      return isSupported(file, type);
      }

   public static boolean isSupported(File file, FileFormat type)
      {
      // A file whose format cannot be detected counts as unsupported.
      if (type == null)
         return false;

      switch (type)
         {
         case ZENDENO:
            return ZendeNoTask.isValidFile(file);
         default:
            // Every other detected format is accepted without checking the file's content.
            return true;
         }
      }

   public abstract void perform(SnapshotLoader snapshotLoader) throws IOException;

   protected File getFileOrInstance()
      {
      // Returns the mapping file passed to the constructor, which may be null.
      return mappingFile;
      }

   protected NameMapper createStore() throws IOException
      {
      // Without a mapping file the identity mapper is used whatever the mode. With a mapping file,
      // only PROGUARD and YGUARD choose a mapper that reads it, and any other mode also falls
      // through to the identity mapper.
      if (mappingFile != null)
         {
         switch (protection)
            {
            case PROGUARD:
               return new ProguardNameMapper(mappingFile);
            case YGUARD:
               return new YguardNameMapper(mappingFile);
            default:
            }
         }
      return new IdentityNameMapper();
      }

   public JavaCollector getCollector()
      {
      return collector;
      }

   public boolean checkLoaded()
      {
      // Uses the format the connection reports instead of detecting it again, so a connection that
      // reports PHD skips the ZendeNo validity check.
      return isSupported(file, connection.getType());
      }

   protected final void setHeapAnalyzer(AbstractHeapAnalyzer heapAnalyzer)
      {
      connection.setHeapAnalyzer(heapAnalyzer);
      }

   public File getFile()
      {
      return file;
      }

   public int getLoadIndex()
      {
      return loadIndex;
      }

   public AnalysisOptions getAgentSettings()
      {
      return agentSettings;
      }
   }
