/*
 * Socket connection to a running profiling agent, which can be reached through an SSH tunnel whose
 * local port replaces the configured port before connecting. After the socket opens, fetchLoadInfo
 * requests the agent's initial load info, and the handler turns it into connection parameters.
 * initialize sends those parameters (on a reconnect also triggers and recordings) and starts a
 * VM-state poll every 500 ms, which disconnect cancels. The reply to the parameter command is
 * turned into events for retransformation progress, licensing and success. Heap dump status and
 * snapshot save responses are handled here, and all others go to the base class.
 */
package com.zendeno.core.connection;

import com.zendeno.agent.io.AgentDataInput;
import com.zendeno.agent.io.AgentDataOutput;
import com.zendeno.agent.io.ResponseDataInput;
import com.zendeno.core.analysis.AbstractHeapAnalyzer;
import com.zendeno.core.analysis.heap.HeapAnalyzerFactory;
import com.zendeno.core.session.Command;
import com.zendeno.core.session.JvmtiVersion;
import com.zendeno.core.comm.ConnectionState;
import com.zendeno.core.session.SshConfig;
import com.zendeno.core.comm.event.ConnectionEvent;
import com.zendeno.core.comm.event.ConnectionListener;
import com.zendeno.core.comm.event.LoadInfoHandler;
import com.zendeno.core.api.progress.ProgressType;
import com.zendeno.core.comm.params.ConnectionParameters;
import com.zendeno.core.comm.params.EnabledTriggers;
import com.zendeno.core.comm.processing.ResponseProcessor;
import com.zendeno.core.comm.processing.ResponseProcessors;
import com.zendeno.core.snapshot.LoadInfo;
import com.zendeno.core.snapshot.ObjectStats;
import com.zendeno.core.snapshot.ProfilingData;
import com.zendeno.core.snapshot.SnapshotSaver;
import com.zendeno.core.snapshot.StatusMessage;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.SocketFactory;

/**
 * This class is the {@link BaseConnection} for profiling settings in which the connection can optionally be
 * established through an SSH configuration.
 */
public class SshConnection extends SocketConnection
   {

   /**
    * Daemon timer created in initialize for the VM-state poll; it is null before that, which
    * disconnect checks for.
    */
   private Timer timer;

   /**
    * Class count the agent reports for retransformation; it stays -1 until a
    * SET_CONNECTION_PARAMETERS reply takes the retransformation branch.
    */
   private int classCount = -1;

   /**
    * Parameters returned by the load info handler. They are null when the handler returned null,
    * and in that case initialize throws on a first connection.
    */
   private ConnectionParameters loadInfo;

   private LoadInfoHandler loadInfoHandler;

   private SshConfig sshConfig;

   /**
    * @param address the address
    * @param port the port, if this is -1, a free local port is chosen
    * @param maxAttempts the maximum connection attempts
    * @param loadInfoHandler handler for the load info
    * @param startingListener the listener
    * @param tunnelingSsh true, if the target connection is done through SSH port tunneling
    * @param socketFactory factory to create sockets
    * @param config optional SSH configuration
    */
   public SshConnection(String address, int port, int maxAttempts, LoadInfoHandler loadInfoHandler,
            ConnectionListener startingListener, boolean tunnelingSsh, SocketFactory socketFactory, SshConfig config)
      {
      super(startingListener, tunnelingSsh, address, port, maxAttempts, false, socketFactory);
      this.loadInfoHandler = loadInfoHandler;
      sshConfig = config;
      }


   @Override
   protected boolean connect()
      {
      if (sshConfig != null)
         {
         try
            {
            // The tunnel's local port becomes the connection port, so super.connect opens its
            // socket to the tunnel.
            setPort(sshConfig.establishTunnel());
            }
         catch (IOException e)
            {
            // Builds a message such as "IOException: timeout" and adds a "caused by" line only
            // when the exception has a cause other than itself.
            String msg = e.getClass().getSimpleName() + ": " + e.getMessage();
            if (e.getCause() != null && e.getCause() != e)
               msg += "\ncaused by " + e.getCause().getClass().getSimpleName() + ": " + e.getCause().getMessage();
            fireEvent(new ConnectionEvent(this,
                     ConnectionEvent.Type.SSH_ERROR, null, msg));
            // After a tunnel failure the socket connection is never attempted.
            return false;
            }
         }

      return super.connect();
      }

   @Override
   protected boolean fetchLoadInfo(AgentDataOutput out, AgentDataInput in) throws IOException
      {
      out.writeInt(Command.GET_LOAD_INFO_INITIAL.getId());
      // The request is the command id followed by a zero int, then a flush so the agent receives
      // it before the reply is read.
      out.writeInt(0);
      out.flush();

      // The reply's leading long and int are read only to move the stream to the load info that
      // follows.
      in.readLong();
      in.readInt();

      LoadInfo loadInfo = new LoadInfo();
      loadInfo.read(in, getProtocolVersion());
      this.loadInfo = loadInfoHandler.handleLoadInfo(loadInfo);
      // Returns false when the handler returned null; loadInfo is then left null.
      return (this.loadInfo != null);
      }


   @Override
   protected boolean initialize() throws IOException
      {
      // Stays true on a reconnect or when nothing was sent. It becomes false when the parameters
      // were sent for an uninitialized connection or a JVMTI11 agent.
      boolean cont = true;

      if (getState() == ConnectionState.UNINITIALIZED)
         {
         // Without a load info the connection parameters cannot be set.
         if (loadInfo == null)
            {
            // The message is printed and also thrown, so the caller gets the failure too.
            System.err.println("Error: can only connect to profiling agents started with the nowait option");
            throw new IOException("Error: can only connect to profiling agents started with the nowait option.");
            }

         sendCommand(Command.SET_CONNECTION_PARAMETERS, loadInfo);
         cont = false;
         }
      else if (getAgentInterface() == JvmtiVersion.JVMTI11)
         {
         // For a JVMTI11 agent the parameters are sent without the reconnect flag, triggers or
         // recordings.
         sendCommand(Command.SET_CONNECTION_PARAMETERS, loadInfo);
         cont = false;
         }
      else if (loadInfo != null)
         {
         // On a reconnect the parameters are marked as reconnecting, and the triggers and any
         // recordings are sent again.
         loadInfo.setReconnecting(true);
         sendCommand(Command.SET_CONNECTION_PARAMETERS, loadInfo);
         sendCommand(Command.ENABLE_TRIGGERS, new EnabledTriggers(loadInfo.getTriggers()));
         if (loadInfo.getRecordings() != null)
            sendCommand(Command.INIT_RECORDINGS, loadInfo.getRecordings());
         }

      // Parameter data is requested only when parameters exist.
      if (loadInfo != null)
         sendCommand(Command.GET_PARAMETER_DATA);

      // poll the VM state periodically
      timer = new Timer(true);
      // Runs at once and then every 500 ms. The command is queued only while connected, and the
      // daemon timer does not keep the VM alive.
      timer.schedule(new TimerTask()
         {
         @Override
         public void run()
            {
            if (SshConnection.this.isConnected())
               SshConnection.this.queueCommand(Command.GET_VM_STATE);
            }
         }, 0, 500);

      return cont;
      }


   public int getClassCount()
      {
      return classCount;
      }

   /**
    * The new parameters keep the triggers as the session was set up with them.
    */
   @Override
   protected ConnectionParameters createParameters(String config)
      {
      // Triggers stay enabled only when parameters exist and already have them enabled.
      return new ConnectionParameters(config, loadInfo != null && loadInfo.getTriggers());
      }

   @Override
   public ProfilingData readResponse(Command command, ResponseDataInput in) throws IOException
      {
      ProfilingData response;
      int cmd;

      switch (command)
         {
         case SET_CONNECTION_PARAMETERS:
            {
            // The leading long is skipped. numResponses is passed to each progress report.
            in.readLong();
            int numResponses = in.readInt();

            // The first flag chooses the short reply (established plus a licence flag) over the
            // reply that reports retransformation. The reads must follow the agent's write order.
            if (in.readBoolean())
               {
               fireEvent(new ConnectionEvent(this, ConnectionEvent.Type.CONNECTION_ESTABLISHED, null));
               boolean isLicensed = in.readBoolean();

               if (!isLicensed)
                  fireEvent(new ConnectionEvent(this, ConnectionEvent.Type.INVALID_LICENSE, null));
               }
            else
               {
               classCount = in.readInt();

               // progress reports while classes are retransformed
               while (in.readBoolean())
                  {
                  cmd = in.readInt();

                  int classesDone = cmd;

                  // Example: with classCount 400 and 100 classes done, 100 * 100 / 400 gives 25
                  // percent. When classCount is 0 or less, no progress is reported, so there is no
                  // division by zero.
                  if (classCount > 0)
                     fireProgress(ProgressType.RETRANSFORMING_CLASSES, classesDone * 100 / classCount, numResponses, "");
                  }

               fireEvent(new ConnectionEvent(this, ConnectionEvent.Type.CONNECTION_ESTABLISHED,
                        null));

               // This flag comes after the false that ends the progress loop and before the
               // licence flag.
               boolean retransformationComplete = in.readBoolean();

               if (!retransformationComplete)
                  fireEvent(new ConnectionEvent(this,
                           ConnectionEvent.Type.RETRANSFORMATION_INCOMPLETE, null));

               boolean isLicensed = in.readBoolean();

               if (!isLicensed)
                  {
                  fireEvent(new ConnectionEvent(this,
                           ConnectionEvent.Type.INVALID_LICENSE, null));
                  }
               else
                  {
                  fireEvent(new ConnectionEvent(this,
                           ConnectionEvent.Type.PARAMETERS_SET, null));
                  }
               }

            // The outcome is delivered only through the events above, so no response object is
            // returned.
            response = null;
            break;
            }
         case GET_LOAD_INFO_CONNECTED:
            {
            // an empty load info is returned here
            response = new LoadInfo();
            break;
            }
         default:
            response = super.readResponse(command, in);
         }

      return response;
      }

   @Override
   public void disconnect()
      {
      // The timer exists only after initialize. Cancelling it stops polling before the socket
      // closes.
      if (timer != null)
         timer.cancel();
      super.disconnect();
      }


   /**
    * Handles heap dump status messages and snapshot save requests, all other responses are handled by the
    * base class.
    */
   @Override
   protected ProfilingData handleResponse(ProfilingData response, ResponseContext context) throws IOException
      {
      if (response instanceof StatusMessage)
         {
         ObjectStats wrapper;
         StatusMessage statusMessage = (StatusMessage) response;

         // A status other than OK gives an error-marked ObjectStats without starting an analysis.
         if (statusMessage.getStatus() != StatusMessage.Status.OK)
            {
            wrapper = new ObjectStats(true);
            }
         else
            {
            // Analysis start and event id are recorded before the analyzer is built, so they are
            // set even if building fails.
            beginHeapDumpAnalysis();
            setHeapDumpEventId(response.getEventId());

            try
               {
               AbstractHeapAnalyzer heapAnalyzer = HeapAnalyzerFactory.create(statusMessage.getHeapDumpFile(), this,
                        getAnalysisOptions());
               setHeapAnalyzer(heapAnalyzer);
               wrapper = heapAnalyzer.getHeapSummary();
               }
            catch (Throwable th)
               {
               failedHeapDumpFile = statusMessage.getHeapDumpFile();
               th.printStackTrace();
               wrapper = new ObjectStats(th);
               }
            }

         // Whichever stats object was made takes the command type, event id and time stamp of the
         // original response.
         wrapper.setCommandType(response.getCommandType());
         wrapper.setEventId(response.getEventId());
         wrapper.setTimeStamp(response.getTimeStamp());
         return wrapper;
         }
      else if (response instanceof SnapshotSaver)
         {
         // Without a dump writer, the save request is returned unchanged.
         if (dumpWriter != null)
            {
            SnapshotSaver snapshotSaver = (SnapshotSaver) response;
            try
               {
               dumpWriter.saveTo(snapshotSaver.getTargetFile());
               }
            catch (IOException e)
               {
               // A failed save is only printed. The output file is still taken from the writer
               // afterwards.
               e.printStackTrace();
               }
            snapshotSaver.setOutputFile(dumpWriter.getOutputFile());
            }
         return response;
         }

      return super.handleResponse(response, context);
      }


   @Override
   public File getSnapshotFile()
      {
      // Returns null because this connection reads from a socket, not from a snapshot file.
      return null;
      }

   @Override
   protected ResponseProcessor createResponseProcessor()
      {
      return ResponseProcessors.create();
      }

   }
