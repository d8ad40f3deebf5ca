/*
 * Socket connection to the agent's offline listener in this VM. The constructor takes a free
 * loopback port and then starts that listener on it by reflection. As a result, initialize has
 * nothing to send and there is no snapshot file.
 */
package com.zendeno.core.connection;

import com.zendeno.core.comm.event.ConnectionListener;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import javax.net.SocketFactory;

/**
 * A connection that starts the offline listener of the agent in the current VM on a local port.
 */
public class OfflineConnection extends SocketConnection
   {


   /**
    * @param offlineListener the listener
    */
   public OfflineConnection(ConnectionListener offlineListener)
      {
      super(offlineListener, false, null, -1, 10000, true, SocketFactory.getDefault());
      // Fixes the loopback host and port before the listener starts, so the getPort call below
      // passes the port that the socket later connects to.
      resetAddress();
      try
         {
            String className = "Com.zendeno.agent.Agent".replace('C', 'c');
         Class<?> clazz = Class.forName(className);
         // The method is static, so the invocation target is null.
         clazz.getMethod("startOfflineListener", int.class).invoke(null, getPort());
         }
      catch (IllegalAccessException e)
         {
         // An access failure is only printed and construction goes on. A missing class or method,
         // or an exception thrown by the listener, aborts construction with an unchecked
         // exception.
         e.printStackTrace();
         }
      catch (InvocationTargetException | NoSuchMethodException | ClassNotFoundException e)
         {
         throw new RuntimeException(e);
         }
      }


   @Override
   protected boolean initialize()
      {
      return true;
      }

   @Override
   public File getSnapshotFile()
      {
      return null;
      }


   }
