/*
 * Accepts one connection on a given server socket and relays it over an SSH direct TCP/IP channel
 * opened on the given connection with the given forwarding parameters. acceptAndForward blocks in
 * accept, then forwardConnection opens the channel and starts it. When either step throws, the
 * channel and the accepted socket are closed together and the error is passed on. Each call serves
 * a single connection.
 */
package com.zendeno.frontend.tunnel;

import com.hierynomus.sshj.backport.Sockets;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import net.schmizz.sshj.common.IOUtils;
import net.schmizz.sshj.connection.Connection;
import net.schmizz.sshj.connection.channel.direct.LocalPortForwarder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PortForwarder {
  private final Logger log = LoggerFactory.getLogger(LocalPortForwarder.class);

  private final Connection connection;
  private final LocalPortForwarder.Parameters parameters;
  private final ServerSocket serverSocket;

  public PortForwarder(final Connection connection, final LocalPortForwarder.Parameters parameters, final ServerSocket serverSocket) {
    this.connection = connection;
    this.parameters = parameters;
    this.serverSocket = serverSocket;
  }

  private void forwardConnection(final Socket socket)
      throws IOException {
    ForwardChannel channel = new ForwardChannel(connection, socket, parameters);
    try {
      channel.open();
      channel.start();
    } catch (IOException e) {
      // Closing both here means a failed open or start leaves no half-open socket behind, and the
      // caller still sees the same IOException.
      IOUtils.closeQuietly(channel, Sockets.asCloseable(socket));
      throw e;
    }
  }

  /**
   * Accepts a single connection on the server socket and forwards it through a direct TCP/IP channel.
   *
   * @throws java.io.IOException if something fails
   */
  public void acceptAndForward()
      throws IOException {
    log.info("Listening on {}", serverSocket.getLocalSocketAddress());

    // Blocks until one client connects; the server socket itself is not closed here and stays with
    // the caller.
    Socket socket = serverSocket.accept();
    log.debug("Got connection from {}", socket.getRemoteSocketAddress());
    forwardConnection(socket);
    log.debug("Interrupted!");
  }

  public static class ForwardChannel extends LocalPortForwarder.DirectTCPIPChannel {

    public ForwardChannel(final Connection conn, final Socket sock, final LocalPortForwarder.Parameters params) {
      super(conn, sock, params);
    }

    @Override
    public void start()
        throws IOException {
      super.start();
    }
  }


}
