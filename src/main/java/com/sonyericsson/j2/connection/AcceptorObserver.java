package com.sonyericsson.j2.connection;

/**
 * Acceptor observer interface.
 */
public interface AcceptorObserver {

  /**
   * The acceptor starts listening for a connection.
   */
  void onAccepting();

  /**
   * The acceptor makes a connection.
   * 
   * @param connection
   *          The Connection object.
   */
  void onConnected(Connection connection);

  /**
   * The acceptor failed.
   * 
   * @param message
   *          A message describing the failure.
   */
  void onFailure(String message);

  /**
   * The acceptor stops listening for connections.
   */
  void onStopped();
}
