/*
 * Turns a raw socket or channel into the matching TcpClient or TcpClientNio, and passes it to the
 * subclass's accept(TcpClient).
 */
package com.ralnotra.common.net;

import java.net.Socket;
import java.nio.channels.SocketChannel;

public abstract class TcpAccept {
	abstract public void accept(TcpClient tcpClient);
	
	public void accept(Socket socket)
	{
		TcpClient tcpClient=new TcpClient();
		tcpClient.init(socket);
		this.accept(tcpClient);
	}
	public void accept(SocketChannel channel)
	{
		TcpClientNio tcpClient=new TcpClientNio();
		tcpClient.init(channel);
		this.accept(tcpClient);
	}	
}
