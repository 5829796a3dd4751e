package com.hg.sql;

import com.hg.jdbc.XmlRequest;

import java.io.IOException;
import java.net.Socket;

/**
 * Serves one request of a connected client on its own thread, then closes the socket.
 */
public class ClientWorker extends Thread {
  private SqlSession session;
  private XmlRequest request;
  private Socket socket;

  public ClientWorker(SqlSession session, XmlRequest request, Socket socket) {
    this.session = session;
    this.request = request;
    this.socket = socket;
  }

  public void run() {
    try {
      // The session keeps its last result in fields, so its requests run one at a time.
      synchronized (session) {
        // The socket is closed in finally even when handleRequest throws.
        session.handleRequest(request, socket);
      }
    }
    finally {
      try {
        socket.close();
      }
      catch (IOException e) {
      }
    }
  }
}
