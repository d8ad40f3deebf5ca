/*
 * Runs a local helper process that puts the platform's native library directory on the library
 * path and listens on a loopback port, which it records in a config. For each connection it starts
 * a thread that reads serialized call objects, runs them, and writes back each result or thrown
 * error. Client threads share the connection count, and the process exits when that count drops to
 * zero.
 */
package com.zendeno.elevation;

import com.welneria.framework.util.PortUtil;
import com.zendeno.loader.AgentPaths;
import com.zendeno.loader.Platform2;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class HelperService {

	private int connectionCount = 0;

	/**
	 * Native library lookup is set up before any call can run; a profiling failure during path
	 * setup stops startup as an unchecked exception.
	 */
	static void init() {
		try {
			AgentPaths.init();
		} catch (AgentPaths.ProfilingFailure e) {
			throw new RuntimeException(e);
		}
		boolean knownArch = Platform2.isCurrentArchKnown();
		File dir = AgentPaths.getPlatformBinDir(knownArch);
		Platform2.addToLibraryPath(dir);
	}
	
	private class ClientThread extends Thread {

		private Socket socket;
		
		public ClientThread(Socket socket) {
			this.socket = socket;
		}

		@Override
		public void run() {
			try {
				ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
				// Only calls and the attach values that they carry are read: an object of any other class is refused
				// before it is built, and the connection ends.
				in.setObjectInputFilter(info -> info.serialClass() == null || RemoteCall.class.isAssignableFrom(info.serialClass())
						|| info.serialClass() == Enum.class || info.serialClass().getName().startsWith("com.zendeno.attach.")
						? ObjectInputFilter.Status.ALLOWED : ObjectInputFilter.Status.REJECTED);
				ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
				
				Object o = in.readObject();
				// Replies are written in request order, one for each call, so a client matches
				// each reply to its call by position.
				while (o != null) {
					try {
						RemoteCall call = (RemoteCall)o;
						Object r = call.call();
						out.writeObject(r);
					} catch (Throwable e) {
						// A failing call sends its throwable back instead of ending the thread, so
						// the connection stays open for further calls.
						out.writeObject(e);
					}
					o = in.readObject();
				}
			} catch (Exception e) {
				// the helper exits once the last client has disconnected
				synchronized(HelperService.this) {
					connectionCount--;
				}
				if (connectionCount == 0) {
					System.exit(0);
				}
			}
			
		}
		
	}
	
	private void serve() throws IOException, ClassNotFoundException {
		init();
		
		ServerSocket serverSocket = null;
		try {
			int port = PortUtil.findFreePort();
			serverSocket = new ServerSocket();
			serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
			HelperConfig config = new HelperConfig();
			// The port is saved only after the bind succeeds, so a client that reads the config
			// finds a listening socket.
			config.setPort(port);
			config.save();
			while (true) {
				Socket socket = serverSocket.accept();
				synchronized(this) {
					connectionCount++;
				}
				ClientThread t = new ClientThread(socket);
				t.start();
			}
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		} finally {
			if (serverSocket != null) {
				serverSocket.close();
			}
		}
	}
	
	public static void main(String[] args) throws IOException, ClassNotFoundException {
		new HelperService().serve();
	}
}
