/*
 * Keeps one shared connection to a helper Windows service that runs with elevated rights and
 * passes serialized calls to it. On first use, getInstance finds the service whose binary is the
 * helper executable, or installs it. It starts the service directly or through an elevated launch,
 * then waits for the helper's properties file to change. It then opens object streams on a local
 * socket at the port read from that file. clearInstance drops the shared instance, so the next
 * getInstance connects again.
 */
package com.zendeno.elevation;

import com.install4j.api.Util;
import com.install4j.runtime.installer.platform.win32.Win32Services;
import com.install4j.runtime.installer.platform.win32.Win32UserInfo;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.rmi.RemoteException;

public class ElevationClient
{
  /**
   * Null until getInstance succeeds; on systems older than Windows XP it stays null and
   * getInstance returns null.
   */
  private static ElevationClient instance = null;

  private static final String SERVICE_NAME = "ZendeNo Helper";
  private ObjectInputStream input;
  private ObjectOutputStream out;

  public static boolean hasInstance()
  {
    return instance != null;
  }

  public static void clearInstance() {
    instance = null;
  }

  public static synchronized ElevationClient getInstance()
    throws IOException, NoElevationException, ElevationDeniedException
  {
    if ((instance == null) && (Util.isAtLeastWindowsXP()))
      try {
        instance = new ElevationClient();
      } catch (InterruptedException e) {
        throw new IOException(e);
      }
    return instance;
  }

  private ElevationClient()
    throws NoElevationException, IOException, ElevationDeniedException, InterruptedException
  {
    // Clears any pending interrupt so an old flag does not abort the wait loop below.
    Thread.interrupted();
    // Three attempts: an IOException in the first two is swallowed, and in the third it is
    // rethrown.
    for (int i = 0; i < 3; i++)
      try {
        // Read before launching, so a rewrite of the file by the started helper shows up as a
        // changed timestamp.
        long lm = HelperConfig.getPropertiesFile().lastModified();
        ElevationStatus status = launchHelper();
        if (status == ElevationStatus.NO_ELEVATION)
          throw new NoElevationException();
        if (status == ElevationStatus.ACCESS_DENIED)
          throw new ElevationDeniedException();
        if (status == ElevationStatus.STARTED) {
          int j = 0;
          // wait until the started helper has written its port
          while (lm == HelperConfig.getPropertiesFile().lastModified())
          {
            if (Thread.interrupted())
              throw new InterruptedException();
            Thread.sleep(100L);

            // After 1000 polls of 100 ms, about 100 seconds, it gives up; setting i to 2 makes the
            // catch rethrow instead of trying again.
            if (++j > 1000) {
              i = 2;
              throw new IOException("timeout waiting for service");
            }

          }

          Thread.sleep(300L);
        }

        HelperConfig config = new HelperConfig();
        Socket sock = new Socket(InetAddress.getByName("127.0.0.1"), config.getPort());
        // The output stream comes first because the ObjectInputStream constructor blocks until it
        // reads the peer's stream header.
        this.out = new ObjectOutputStream(sock.getOutputStream());
        this.input = new ObjectInputStream(sock.getInputStream());
      } catch (IOException e) {
        if (i == 2)
          throw e;
      }
  }

  private static ElevationStatus launchHelper()
    throws IOException
  {
    File helperExe = HelperConfig.getHelperExecutable().getCanonicalFile();

    String serviceName = SERVICE_NAME;
    try
    {
      // look for the numbered service whose binary is this helper
      for (int i = 2; !new File(stripQuotes(Win32Services.getServiceBinary(serviceName))).getCanonicalFile().equals(helperExe); i++)
      {
        serviceName = SERVICE_NAME + ' ' + i;
      }
    } catch (Win32Services.ServiceException e) {
      if (e.getErrorCode() == 1060 /* ERROR_SERVICE_DOES_NOT_EXIST */) {
        return startService(helperExe, serviceName, true);
      }
      throw new IOException("service exception", e);
    }
    return startService(helperExe, serviceName, false);
  }

  /**
   * Removes at most one leading and one trailing double quote, so a quoted path compares equal to
   * the helper file; null is returned unchanged.
   */
  private static String stripQuotes(String path) {
    if (path != null) {
      if (path.startsWith("\"")) {
        path = path.substring(1);
      }
      if (path.endsWith("\"")) {
        path = path.substring(0, path.length() - 1);
      }
    }
    return path;
  }

  private static ElevationStatus startService(File helperExe, String serviceName, boolean forceInstall)
    throws IOException
  {
    try
    {
      if ((forceInstall) || (!Win32Services.isRunning(serviceName)))
      {
        // Without UAC the service is installed and started here; with UAC the helper is launched
        // elevated with /install-and-start or /start and the service name.
        if ((!Util.isAtLeastWindowsVista()) || (Win32UserInfo.isUACDisabled()))
        {
          try
          {
            if (forceInstall)
              Win32Services.installService(serviceName, serviceName, helperExe.getAbsolutePath());
            try
            {
              Win32Services.startService(serviceName);
            } catch (Win32Services.ServiceException e) {
              if (e.getErrorCode() != 1056)
              {
                throw e;
              }
            }
          }
          catch (Win32Services.ServiceException e)
          {
            // Codes 5 and 1060 become ACCESS_DENIED, which the constructor turns into
            // ElevationDeniedException.
            if ((e.getErrorCode() == 5) || (e.getErrorCode() == 1060 /* ERROR_SERVICE_DOES_NOT_EXIST */))
            {
              return ElevationStatus.ACCESS_DENIED;
            }
            throw new IOException("service exception", e);
          }
        } else {
          String params = (forceInstall ? "/install-and-start " : "/start ") + serviceName;
          if (Win32UserInfo.executeElevated(helperExe.getAbsolutePath(), params, helperExe.getParent(), 0))
          {
            return ElevationStatus.STARTED;
          }
          return ElevationStatus.NO_ELEVATION;
        }

        return ElevationStatus.STARTED;
      }
      return ElevationStatus.ALREADY_RUNNING;
    } catch (Win32Services.ServiceException e) {
      throw new IOException("service exception", e);
    }
  }

  /**
   * Synchronized so each written call is read back with its own reply; a Throwable reply is
   * rethrown inside RemoteException, which is an IOException.
   */
  public synchronized Object sendRequest(RemoteCall remoteCall) throws IOException {
    this.out.writeObject(remoteCall);
    try {
      Object obj = this.input.readObject();
      if ((obj instanceof Throwable)) {
        throw new RemoteException("remote", (Throwable)obj);
      }
      return obj;
    } catch (ClassNotFoundException e) {
      throw new IOException("error", e);
    }
  }

  static enum ElevationStatus
  {
    ALREADY_RUNNING, 
    STARTED, 
    ACCESS_DENIED, 
    NO_ELEVATION;
  }
}
