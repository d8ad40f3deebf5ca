/*
 * Connection for reading a PHD file. It uses the agent connection's file-loading path but supplies
 * a PhdTask as the loading task and reports the PHD format.
 */
package com.zendeno.core.connection;

import com.zendeno.core.analysis.AnalysisOptions;
import com.zendeno.core.session.FileFormat;
import com.zendeno.core.comm.event.ConnectionListener;
import com.zendeno.core.deobfuscation.DeobfuscationMode;
import com.zendeno.core.session.SessionHandler;

import java.io.File;

/**
 * This class is the {@link BaseConnection} for reading a PHD file.
 */
public class PhdConnection extends AgentConnection
   {

   public PhdConnection(ConnectionListener startingListener, boolean tunnelingSsh, File file,
                        final AnalysisOptions agentSettings, SessionHandler sessionHandler, File javaExe,
                        String rootDir, final boolean debug, final DeobfuscationMode protection,
                        File mappingFile)
      {
      super(startingListener, tunnelingSsh, file,
               agentSettings, sessionHandler, javaExe,
               rootDir, debug, protection, mappingFile);
      }

   @Override
   protected AgentTask createTask(final File file, int loadIndex, final AnalysisOptions agentSettings,
                                final File javaExe, String rootDir, final boolean debug,
                                final DeobfuscationMode protection, final File mappingFile, final Runnable onComplete)
      {
      // Passes both the connection's own analysis options and the caller's settings. The load
      // index, Java executable and root directory are not given to PhdTask.
      return new PhdTask(file, this, getAnalysisOptions(), agentSettings, debug, protection, mappingFile, onComplete);
      }

   @Override
   public FileFormat getType()
      {
      // Overrides the ZendeNo type so that AgentTask.isSupported skips the ZendeNo file check
      // for PHD files.
      return FileFormat.PHD;
      }
   }
