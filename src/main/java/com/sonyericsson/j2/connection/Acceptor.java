package com.sonyericsson.j2.connection;

/**
 * Acceptor interface.
 */
public interface Acceptor {

  /**
   * @return Return true if this acceptor is actually listening to incoming
   *         connections.
   */
  boolean isListening();

  /**
   * Start accepting connections. The observer is notified about events.
   * 
   * @param observer
   *          The observer.
   */
  void startAcceptingConnections(AcceptorObserver observer);

  /**
   * Stop accepting connections on this acceptor and clean up.
   */
  void stopAcceptingConnections();

}
