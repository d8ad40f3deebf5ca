package com.zendeno.core.connection;

import com.zendeno.core.analysis.AnalysisOptions;
import com.zendeno.core.comm.event.ConnectionListener;
import com.zendeno.core.deobfuscation.DeobfuscationMode;
import com.zendeno.core.session.FileFormat;
import com.zendeno.core.session.SessionHandler;

import java.io.File;

/**
 * The session of an HPROF heap dump file, as the JVM writes it: the heap analysis reads the file
 * (plain or gzip-compressed; the analysis is kept beside it) and answers the heap dump commands.
 */
public class HprofSession extends AgentConnection
   {

   public HprofSession(ConnectionListener startingListener, boolean tunnelingSsh, File file,
                       AnalysisOptions agentSettings, SessionHandler sessionHandler, File javaExe,
                       String rootDir, boolean debug, DeobfuscationMode protection, File mappingFile)
      {
      super(startingListener, tunnelingSsh, file, agentSettings, sessionHandler, javaExe, rootDir, debug,
               protection, mappingFile);
      }

   /**
    * No agent JVM runs for a heap dump, so the load index, java executable and root directory are
    * not passed on. PhdTask analyzes the file itself, with the connection's options as the
    * fallback when the user picked none.
    */
   @Override
   protected AgentTask createTask(File file, int loadIndex, AnalysisOptions agentSettings, File javaExe,
                                  String rootDir, boolean debug, DeobfuscationMode protection, File mappingFile,
                                  Runnable onComplete)
      {
      return new PhdTask(file, this, getAnalysisOptions(), agentSettings, debug, protection, mappingFile, onComplete);
      }

   @Override
   public FileFormat getType()
      {
      return FileFormat.HPROF;
      }
   }
