/*
 * Runs a blocking-socket TCP server: init creates and binds a ServerSocket, and start passes that
 * socket and the TcpAccept to a ServerStart1 on a new thread. start needs a successful init first,
 * and close closes the socket.
 */
package com.ralnotra.common.net;

import com.ralnotra.common.util.PropConfig;

import java.net.ServerSocket;
import java.net.SocketAddress;

/**
 * TCP 服务器端，
 */
public class TcpServer1 implements TcpServer
{

    //服务sock
    private ServerSocket server = null;
    //连接等候队列长度
    static final int BACK_LOG = 100;

    
    public boolean init(String bindIp, int nPort) {
    	return(init(bindIp, nPort, BACK_LOG));
    }
    /**
     * Any failure is logged and reported as false instead of thrown; backlog is the
     * pending-connection queue length given to bind, 100 by default.
     */
    public boolean init(String bindIp, int nPort, int backlog) {
        try {
           server = new ServerSocket();
           SocketAddress sa=NetUtil.getSocketAddressByIP4(bindIp, nPort);
           server.bind(sa,backlog);
           PropConfig.getLogger().info("tcp server bind ["+bindIp+":"+nPort+"]");
           return(true);
        } catch (Exception exp) {
        	PropConfig.getLogger().warn(exp.getLocalizedMessage());
        	exp.printStackTrace();
        	return(false);
        }
    }

    public void start(TcpAccept accepter) {
    	ServerStart1 start = new ServerStart1();
    	start.server = server;
    	start.accepter = accepter;
    	Thread th=new Thread(start);
    	th.start();
    }
    
	public void close() {
		try {
			server.close();
		} catch (Exception exp) {
			PropConfig.getLogger().warn(exp.getLocalizedMessage());
			exp.printStackTrace();
		}
		
	}



}
