/*
 * Contract for TCP servers: bind with init, then start with a TcpAccept, then close.
 */
package com.ralnotra.common.net;

public interface TcpServer
{
    boolean init(String bindIp, int nPort);
    void start(TcpAccept accepter);
    void close();
}
