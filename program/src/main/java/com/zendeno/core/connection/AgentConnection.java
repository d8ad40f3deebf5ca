package com.zendeno.core.connection;

import com.zendeno.core.analysis.AnalysisOptions;
import com.zendeno.core.comm.data.ErrorEvent;
import com.zendeno.core.comm.event.ConnectionEvent;
import com.zendeno.core.comm.event.ConnectionListener;
import com.zendeno.core.deobfuscation.DeobfuscationMode;
import com.zendeno.core.session.Command;
import com.zendeno.core.session.SessionHandler;
import com.zendeno.core.snapshot.SnapshotLoader;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * The session of a heap dump file that no agent recorded: its task analyzes the file, and no agent
 * is connected; the session is established once the analysis is there, and its heap dump commands
 * are answered by the analysis.
 */
public abstract class AgentConnection extends ZendeNoConnection
   {

   /**
    * With capacity 1, run takes a single load result, and only the first one reported is kept.
    */
   private final ArrayBlockingQueue<Object[]> results = new ArrayBlockingQueue<Object[]>(1);

   protected AgentConnection(ConnectionListener startingListener, boolean tunnelingSsh, File file,
                             AnalysisOptions agentSettings, SessionHandler sessionHandler, File javaExe,
                             String rootDir, boolean debug, DeobfuscationMode protection, File mappingFile)
      {
      super(startingListener, tunnelingSsh, file, 0, agentSettings, sessionHandler, javaExe, rootDir, debug,
               protection, mappingFile);
      }

   @Override
   public void loadFinished(String msg, Throwable th, boolean fileMissingData)
      {
      // offer never blocks: if a result is already waiting, this one is dropped.
      results.offer(new Object[] {msg, th});
      }

   /**
    * No agent is connected: the analysis answers every heap dump command.
    */
   @Override
   protected boolean hasAgent()
      {
      return false;
      }

   /**
    * The session of the file is alive while its heap dump analysis is open: that answers it.
    */
   @Override
   public boolean isAlive()
      {
      return isHeapDumpAvailable();
      }

   /**
    * Ends the session of the file: its heap dump analysis is closed once it is stored.
    */
   @Override
   public void disconnect()
      {
      closeHeapAnalysis();
      }

   @Override
   public void run()
      {
      try
         {
         // This blocks until the load finishes. An interrupt ends run without any event.
         Object[] result = results.take();
         // A message or a throwable alone is enough to fail the session.
         if (result[0] != null || result[1] != null)
            {
            fireEvent(new ConnectionEvent(this, ConnectionEvent.Type.UNRECOVERABLE_ERROR,
                     new ErrorEvent((String) result[0], (Throwable) result[1], mappingFile), (String) result[0]));
            }
         else
            {
            // This is sent before the load data, so listeners see the session established before
            // its first data arrives.
            fireEvent(new ConnectionEvent(this, ConnectionEvent.Type.CONNECTION_ESTABLISHED, null));
            // The file's load data, as a snapshot file's connection receives and handles it for
            // GET_LOAD_DATA: the heap dump holds nothing recorded besides the heap, so the loader
            // reads nothing.
            sessionHandler.attach(this);
            SnapshotLoader loader = new SnapshotLoader(sessionHandler, task, this);
            loader.setCommandType(Command.GET_LOAD_DATA);
            fireEvent(new ConnectionEvent(this, ConnectionEvent.Type.DATA_AVAILABLE, handleResponse(loader, null)));
            }
         }
      catch (InterruptedException e)
         {
         // Keeps the interrupt status for whoever called run.
         Thread.currentThread().interrupt();
         }
      catch (IOException e)
         {
         // An I/O failure while handling the load data is unrecoverable, just like a failed load.
         fireEvent(new ConnectionEvent(this, ConnectionEvent.Type.UNRECOVERABLE_ERROR,
                  new ErrorEvent(e.getMessage(), e, mappingFile), e.getMessage()));
         }
      }
   }
