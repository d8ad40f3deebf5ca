/*
 * Connection that loads a snapshot file by running an AgentTask on its own thread and talking to
 * it over a loopback socket. launch starts the task. loadFinished fills a queue with one slot, run
 * blocks on that queue, and only a result with no error and no retry flag goes on to the base run
 * loop. initialize queues GET_LOAD_DATA, whose reply becomes a SnapshotLoader; handleResponse
 * passes it to the task's perform and keeps the version, id mapping and recorded state it exposes.
 * getHeapData blocks on a lock until setHeapAnalyzer supplies an analyzer.
 */
package com.zendeno.core.connection;

import com.zendeno.agent.io.ResponseDataInput;
import com.zendeno.agent.probe.ProbeDescriptor;
import com.zendeno.core.model.CallTreeNode;
import com.zendeno.core.model.ProbeDataSource;
import com.zendeno.agent.util.collections.primitive.LongLongMap;
import com.zendeno.core.analysis.AbstractHeapAnalyzer;
import com.zendeno.core.analysis.AnalysisOptions;
import com.zendeno.core.analysis.AnalysisProvider;
import com.zendeno.core.session.Command;
import com.zendeno.core.session.FileFormat;
import com.zendeno.core.comm.event.ConnectionEvent;
import com.zendeno.core.comm.event.ConnectionListener;
import com.zendeno.core.comm.data.ErrorEvent;
import com.zendeno.core.comm.snapshot.ParameterData;
import com.zendeno.core.snapshot.ProfilingData;
import com.zendeno.core.snapshot.SnapshotLoader;
import com.zendeno.core.data.ParameterEntry;
import com.zendeno.core.deobfuscation.DeobfuscationMode;
import com.zendeno.core.session.SessionConnection;
import com.zendeno.core.session.SessionHandler;

import java.io.DataInput;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

import javax.net.SocketFactory;

/**
 * This class is the {@link BaseConnection} that loads its data from a file through an {@link AgentTask}.
 */
public class ZendeNoConnection extends SocketConnection implements SessionConnection
   {

   protected SessionHandler sessionHandler;

   protected AgentTask task;

   /**
    * Version read from the SnapshotLoader; it is 0 until a load-data response has been handled.
    */
   protected int snapshotVersion;

   private final Object lock = new Object();

   /**
    * Mapping from the loader, used once by processParameterData and then cleared.
    */
   private LongLongMap idMapping;

   /**
    * Holds one item: a result stays queued until run takes it, and offer drops any further result
    * while one is waiting.
    */
   private ArrayBlockingQueue<ErrorMessage> errors = new ArrayBlockingQueue<ErrorMessage>(1);

   private SnapshotLoader.RecordedState recordedState;

   /**
    * When true, probe lookups are made without retrying.
    */
   private boolean unchecked;

   /**
    * @param startingListener the listener
    * @param tunnelingSsh true, if the target connection is done through SSH port tunneling
    * @param javaExe the java executable
    */
   public ZendeNoConnection(ConnectionListener startingListener, boolean tunnelingSsh, File file, int loadIndex,
                              final AnalysisOptions agentSettings,
                              SessionHandler sessionHandler, File javaExe,
                              String rootDir, final boolean debug, final DeobfuscationMode protection,
                              File mappingFile)
      {
      // createTask below reads getPort, so the loopback address and free port must be set before
      // the task is built.
      super(startingListener, tunnelingSsh, null, -1, 10000, false, SocketFactory.getDefault());
      resetAddress();
      this.mappingFile = mappingFile;
      task = createTask(file, loadIndex, agentSettings,
               javaExe, rootDir, debug, protection,
               mappingFile, new Runnable()
               {
               @Override
               public void run()
                  {
                  ZendeNoConnection.this.start();
                  }
               });
      // Assigned only after createTask, so sessionHandler is still null while the task is being
      // constructed.
      this.sessionHandler = sessionHandler;
      }


   @Override
   public void launch()
      {
      // Loading runs on its own named thread, separate from the connection's thread.
      new Thread(task, "zendeno_LoadPerformer").start();
      }

   public void loadFinished(String msg, Throwable th, boolean fileMissingData)
      {
      // offer does not block, and the result is dropped if one is already queued. fileMissingData
      // becomes the message's retry flag.
      this.errors.offer(new ErrorMessage(msg, th, fileMissingData));
      }

   @Override
   public void run()
      {
      try
         {
         // Blocks until a load result is queued.
         ErrorMessage error = errors.take();

         // Any message or throwable is reported as an unrecoverable error together with the
         // mapping file. A clean result with retry set ends run without connecting, and only a
         // clean result without retry goes on to the base run.
         if (error.throwable != null || error.message != null)
            {
            if (error.throwable != null)
               error.throwable.printStackTrace();
            fireEvent(new ConnectionEvent(this,
                     ConnectionEvent.Type.UNRECOVERABLE_ERROR,
                     new ErrorEvent(error.message, error.throwable, mappingFile)));
            }
         else if (!error.retry)
            {
            super.run();
            }
         }
      catch (InterruptedException e)
         {
         // If interrupted while waiting, the exception is printed and run returns without
         // connecting.
         e.printStackTrace();
         }
      }

   @Override
   public File getSnapshotFile()
      {
      return task.getFile();
      }

   public boolean isNewSnapshotFormat()
      {
      // True only when the version read from the loader is greater than 10000.
      return snapshotVersion > 10000;
      }

   public FileFormat getType()
      {
      return FileFormat.ZENDENO;
      }

   public boolean isDone()
      {
      // Because getType is ZENDENO here, this also validates the file's content.
      return task.checkLoaded();
      }

   protected AgentTask createTask(final File file, int loadIndex, final AnalysisOptions agentSettings,
                                final File javaExe, String rootDir, final boolean debug,
                                final DeobfuscationMode protection, final File mappingFile, final Runnable onComplete)
      {
      return new ZendeNoTask(file, this, getPort(), loadIndex, agentSettings, javaExe, rootDir, getAnalysisOptions(),
               debug, protection, mappingFile, onComplete);
      }


   @Override
   protected boolean initialize()
      {
      // Load data is requested right after setup; returning true lets setup continue.
      queueCommand(Command.GET_LOAD_DATA);
      return true;
      }


   @Override
   protected ProfilingData handleResponse(ProfilingData response, ResponseContext context) throws IOException
      {
      // The base class handles the response first, so the type check below sees the object the
      // base class returned.
      response = super.handleResponse(response, context);

      if (response instanceof SnapshotLoader)
         {
         SnapshotLoader loader = (SnapshotLoader) response;
         snapshotVersion = loader.getSnapshotVersion();

         // perform runs on this response-handling thread before the mapping and recorded state are
         // read from the loader.
         task.perform(loader);
         idMapping = loader.getIndex();
         recordedState = loader.getRecordedState();
         }

      return response;
      }

   /**
    * Remaps the keys of the parameter data entries with the id mapping of the loaded file. This is done only once.
    */
   @Override
   protected void processParameterData(ParameterData parameterData)
      {
      // Runs only while a mapping is held. Clearing it afterwards means later parameter data keep
      // their keys.
      if (idMapping != null)
         {
         Map<Long, ParameterEntry> remapped = new HashMap<Long, ParameterEntry>();

         for (Map.Entry<Long, ParameterEntry> entry : parameterData.getEntries().entrySet())
            {
            // Entries with no data are dropped, and so are keys the mapping turns into 0. For
            // example, key 7 mapped to 42 is stored under 42, but key 7 mapped to 0 is left out.
            if (entry.getValue() == null || entry.getValue().getData() == null)
               continue;
            long ll = idMapping.get(entry.getKey());
            if (ll != 0)
               remapped.put(ll, entry.getValue());
            }
         parameterData.setEntries(remapped);
         idMapping = null;
         }
      }

   @Override
   public void setHeapAnalyzer(AbstractHeapAnalyzer heapAnalyzer)
      {
      synchronized (lock)
         {
         // notifyAll wakes every getHeapData caller that is waiting for an analyzer.
         super.setHeapAnalyzer(heapAnalyzer);
         lock.notifyAll();
         }
      }


   /**
    * Overrides the method from the base class to wait until a heap analyzer has been set.
    */
   @Override
   protected AnalysisProvider getHeapData()
      {
      synchronized (lock)
         {
         // Waits only once. After any wakeup, including an interrupt, it returns whatever the base
         // then holds.
         if (super.getHeapData() == null)
            {
            try
               {
               lock.wait();
               }
            catch (InterruptedException e)
               {
               e.printStackTrace();
               }
            }
         return super.getHeapData();
         }
      }

   /**
    * Where the probe views take the probes' call trees from: a snapshot file's connection keeps
    * none (null for every probe).
    */
   public ProbeDataSource getProbeDataSource()
      {
      return probeId -> null;
      }

   @Override
   protected ProbeDescriptor getProbe(int probeId, boolean retry)
      {
      // When unchecked is set, the base lookup is never asked to retry.
      return super.getProbe(probeId, retry && !unchecked);
      }

   public void setUnchecked(boolean unchecked)
      {
      this.unchecked = unchecked;
      }


   @Override
   public ProfilingData readResponse(Command command, ResponseDataInput in) throws IOException
      {
      ProfilingData response;

      switch (command)
         {
         case GET_LOAD_DATA:
            // The loader reads the agent's answer once it is returned; the session handler learns
            // of the connection first.
            sessionHandler.attach((SessionConnection) this);
            // The session handler is attached before the loader is built from the handler, the
            // task and this connection.
            response = new SnapshotLoader(sessionHandler, task, this);
            break;
         default:
            response = super.readResponse(command, in);
         }

      return response;
      }


   @Override
   public boolean isLocalPortBindingAllowed()
      {
      // Makes tryConnect ignore the zendeno.localPort property and let the socket take any local
      // port.
      return false;
      }

   public File getMappingFile()
      {
      return mappingFile;
      }

   public void readHeader(DataInput is, int format) throws IOException
      {
      ZendeNoTask.readHeader(is, format);
      }

   /**
    * Whether the snapshot file holds more than the session may show: its views then show that no
    * data was recorded, and the GUI turns to the CPU views. Nothing in a file read here is over a
    * limit.
    */
   public boolean isOverLimit()
      {
      return false;
      }

   public SnapshotLoader.RecordedState getLoadTable()
      {
      // Null until a SnapshotLoader response has been handled.
      return this.recordedState;
      }

   /**
    * One load result as queued for run. retry holds the fileMissingData argument of loadFinished.
    */
   private static class ErrorMessage
      {

      private final Throwable throwable;

      private final String message;

      private final boolean retry;

      private ErrorMessage(String message, Throwable throwable, boolean retry)
         {
         this.throwable = throwable;
         this.message = message;
         this.retry = retry;
         }

      }

   }
