/*
 * Runs a non-blocking TCP server on a selector: init opens a Selector and a non-blocking
 * ServerSocketChannel, binds it and registers it for accept events. start gives the selector, the
 * TcpAccept and this server to a ServerStart2 on a new thread. close clears loopFlag and closes
 * the channel and selector.
 */
package com.ralnotra.common.net;

import com.ralnotra.common.util.PropConfig;

import java.net.ServerSocket;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;

/**
 * TCP 服务器端
 */
public class TcpServer2 implements TcpServer
{
	ServerSocketChannel ssc = null;
	Selector tcpSelector = null;
	/**
	 * Null leaves the socket default; only a value set through setReuseAddress is applied in init.
	 */
	private Boolean reuseAddr = null;
	
	// 设置端口地址是否复用
	public void setReuseAddress(boolean on) {
		reuseAddr = on;
	}
	

	private boolean isNewio = true;

	// 设置采用新的还是旧的网络IO,默认为新io
	public void setNewIo(boolean isNew) {
		isNewio = isNew;
	}

	public boolean isNewIo() {
		return (isNewio);
	}

	/**
	 * 
	 * @param bindIp
	 * @param nPort
	 *            return(boolean) 成功返回true 失败返回false
	 */
	public boolean init(String bindIp, int nPort) {
		return (init(bindIp, nPort, 100));
	}

	public boolean init(String bindIp, int nPort, int backlog) {
		try {
			tcpSelector = Selector.open();
			ssc = ServerSocketChannel.open();
			// A channel must be non-blocking before it is registered with a selector, or register
			// throws.
			ssc.configureBlocking(false);
			ServerSocket ss = ssc.socket();
			// Applied before bind, since the reuse option only affects a later bind.
			if(reuseAddr != null) {
				ss.setReuseAddress(reuseAddr);
			}
			ss.bind(NetUtil.getSocketAddressByIP4(bindIp, nPort), backlog);

			PropConfig.getLogger().info(
					"tcp server bind [" + bindIp + ":" + nPort + "]");
			ssc.register(tcpSelector, SelectionKey.OP_ACCEPT);
			return (true);
		} catch (Exception exp) {
			PropConfig.getLogger().warn(exp.getLocalizedMessage());
			exp.printStackTrace();
			return (false);
		}
	}

	public boolean loopFlag = true;
	public void start(TcpAccept accepter) {
		ServerStart2 start = new ServerStart2();
		start.tcpSelector = tcpSelector;
		start.tcpQ = accepter;
		start.tcpServer2 = this;
		Thread th = new Thread(start);
		th.start();
	}

	public void close() {
		try {
			loopFlag=false;
			ssc.close();
			tcpSelector.close();
			// Both fields end up null, so init must run again before another start.
			tcpSelector=null;
			ssc=null;
		} catch (Exception exp) {
			PropConfig.getLogger().warn(exp.getLocalizedMessage());
			exp.printStackTrace();
		}

	}

}
