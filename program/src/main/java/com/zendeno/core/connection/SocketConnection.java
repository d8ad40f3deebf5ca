package com.zendeno.core.connection;

import com.welneria.framework.net.PortFinder;
import com.zendeno.core.comm.event.ConnectionEvent;
import com.zendeno.core.comm.event.ConnectionListener;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.SocketFactory;

/**
 * This is a base connection derived from {@link BaseConnection} that uses sockets for communication.
 */
public abstract class SocketConnection extends BaseConnection
   {

   private static enum ConnectResult
      {
      SUCCESS, IOEXCEPTION, UNKNOWNHOSTEXCEPTION, NO_VALID_PORT
      }

   private static final int RETRY_DELAY = 1000;

   private int attempts = 0;

   private String host;

   private int port;

   private int maxAttempts;

   private Socket socket;

   private final SocketFactory socketFactory;

   /**
    * @param startingListener the listener
    * @param tunnelingSsh true, if the target connection is done through SSH port tunneling
    * @param address the host
    * @param port the port, if this is -1, a free local port is chosen
    * @param maxAttempts the maximum connection attempts
    * @param persistent passed on to the base connection
    * @param socketFactory factory to create sockets
    */
   protected SocketConnection(ConnectionListener startingListener, boolean tunnelingSsh, String address, int port, int maxAttempts, boolean persistent,
                              SocketFactory socketFactory)
      {
      super(startingListener, tunnelingSsh, persistent);
      this.host = address;
      this.port = port;
      this.maxAttempts = maxAttempts;
      this.socketFactory = socketFactory;

      if (port == -1)
         resetAddress();
      }


   public void setHost(String host)
      {
      this.host = host;
      }

   protected void resetAddress()
      {
      host = "127.0.0.1";
      port = PortFinder.findFreePort();
      }


   @Override
   protected boolean connect()
      {
      boolean cancel = false;

      // Attempts counts both failures and the one success; the loop also ends at once on an
      // invalid port or an unknown host.
      while (!isCancelled() && socket == null && attempts <= maxAttempts && !cancel)
         {
         switch (tryConnect())
            {
            case NO_VALID_PORT:
               fireEvent(new ConnectionEvent(this,
                        ConnectionEvent.Type.NO_VALID_PORT, null));
               cancel = true;
               break;
            case UNKNOWNHOSTEXCEPTION:
               fireEvent(new ConnectionEvent(this,
                        ConnectionEvent.Type.UNKNOWN_HOST, null));
               cancel = true;
               break;
            case IOEXCEPTION:
               fireEvent(new ConnectionEvent(this,
                        ConnectionEvent.Type.RETRYING, null));
               attempts++;
               // Waits RETRY_DELAY, 1000 ms, between attempts. With maxAttempts 10000 this is
               // close to three hours of retrying.
               pause(RETRY_DELAY);
               break;
            case SUCCESS:
               attempts++;
               break;
            }
         }

      boolean alive = false;

      if (isCancelled())
         {
         return false;
         }

      // Reported as a timeout only when all attempts failed, not when a fatal result ended the
      // loop.
      if (socket == null && attempts > maxAttempts)
         fireEvent(new ConnectionEvent(this,
                  ConnectionEvent.Type.TIMED_OUT, null));

      if (socket != null)
         {
         DataOutputStream out = null;
         InputStream in = null;

         try
            {
            out = new DataOutputStream(socket.getOutputStream());
            in = socket.getInputStream();
            setStreams(out, in);
            alive = true;
            }
         catch (IOException e)
            {
            // The socket is dropped if its streams cannot be opened, so the connection is not seen
            // as open.
            socket = null;
            fireEvent(new ConnectionEvent(this,
                     ConnectionEvent.Type.UNRECOVERABLE_ERROR, null));
            return false;
            }
         }

      return alive;
      }

   @Override
   public void disconnect()
      {
      if (socket != null)
         {
         try
            {
            socket.close();
            }
         catch (IOException e)
            {
            }
         }
      socket = null;
      }


   private synchronized ConnectResult tryConnect()
      {
      // A negative port, such as -1 when no free port was found, is rejected before any socket is
      // created.
      if (port < 0)
         return ConnectResult.NO_VALID_PORT;

      try
         {
         // an optional fixed local port can be set with a system property
         Integer localPort = Integer.getInteger("zendeno.localPort");
         // The local port comes from the zendeno.localPort system property. If binding to it
         // fails, an ordinary connection with any local port is tried.
         if (localPort != null && isLocalPortBindingAllowed())
            {
            try
               {
               socket = socketFactory.createSocket(host, port, null, localPort);
               }
            catch (IOException e)
               {
               socket = socketFactory.createSocket(host, port);
               }
            }
         else
            {
            socket = socketFactory.createSocket(host, port);
            }
         return ConnectResult.SUCCESS;
         }
      catch (UnknownHostException e)
         {
         return ConnectResult.UNKNOWNHOSTEXCEPTION;
         }
      catch (IOException e)
         {
         return ConnectResult.IOEXCEPTION;
         }
      }

   @Override
   public int getPort()
      {
      return port;
      }

   public void setPort(int port)
      {
      this.port = port;
      }


   @Override
   protected boolean isLocalConnection()
      {
      // Needs a connected socket; calling this before connect succeeds throws a
      // NullPointerException.
      return socket.getLocalAddress().isLoopbackAddress();
      }

   }
