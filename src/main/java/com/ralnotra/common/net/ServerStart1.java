/*
 * A blocking accept loop for a ServerSocket. Each accepted socket gets keep-alive and is handed to
 * the TcpAccept. The server field must be set before run starts. The loop ends once the server
 * socket is closed.
 */
package com.ralnotra.common.net;

import com.ralnotra.common.util.PropConfig;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

class ServerStart1 implements Runnable 
{
	ServerSocket server=null;
	TcpAccept accepter=null;
	@Override
	public void run() {
		while(true)
		{
			try
			{
				do
				{
					PropConfig.getLogger().info("tcp server start listening...");
					Socket socket=server.accept();
					// A SocketException from here, while the server is still open, is logged as
					// keep-alive being unsupported, and listening resumes.
					socket.setKeepAlive(true);
					accepter.accept(socket);
				}while(server!=null);
			}catch(SocketException exp1)
			{
				// accept() on a closed server socket ends the listener
				if(server.isClosed()) return;
				PropConfig.getLogger().warn(exp1.getMessage());
				PropConfig.getLogger().warn("socket keepAlive not support!!");
				continue;
			}catch(Exception exp){
				// Any other error keeps the loop going while the socket is open; once it is
				// closed, the return below ends the thread.
				if(!server.isClosed())
				{
					PropConfig.getLogger().warn(exp.getLocalizedMessage());
					exp.printStackTrace();
					continue;
				}
			}
			return;
		}			
	}
	
}
