/*
 * A selector loop over a server channel that runs while tcpServer2.loopFlag is set. In blocking
 * mode, each accepted socket goes straight to tcpQ. In new-IO mode, a client is first registered
 * for reads, and only its first readable event hands the channel to tcpQ as a TcpClientNio.
 */
package com.ralnotra.common.net;

import com.ralnotra.common.util.CommUtil;
import com.ralnotra.common.util.PropConfig;

import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;

class ServerStart2 implements Runnable 
{
	TcpServer2 tcpServer2 = null;
	Selector tcpSelector = null;
	TcpAccept tcpQ = null;
	int readCnt = 0;
	@Override
	public void run() {
		while(tcpServer2.loopFlag){
			try
			{
			    int n = this.tcpSelector.select();
			    PropConfig.getLogger().debug("TcpServer select["+n+"]....");
			    // A zero count from select, for example after a wakeup, backs off for 50 ms
			    // instead of spinning.
			    if (n == 0) 
			    {
			        Thread.sleep(50);
			        continue;
			    }
			    Iterator<SelectionKey> it = this.tcpSelector.selectedKeys().iterator();
			    while (it.hasNext()) {
			        SelectionKey key = it.next();
			        if ((key.isValid()) && (key.isAcceptable())) 
			        {
			            ServerSocketChannel serverSocketChannel = (ServerSocketChannel)key.channel();
			            SocketChannel clientChannel = serverSocketChannel.accept();
			            if(tcpServer2.isNewIo())
			            {
			            	clientChannel.configureBlocking(false);
					            clientChannel.register(key.selector(), SelectionKey.OP_READ);
			            }else{
			            	tcpQ.accept(clientChannel.socket());
			            }			            
			        }
			        else if ((key.isValid()) && 
			          (key.isReadable())) 
			        {
			        	CommUtil.logDebugInfo("key.isReadable() ");
			            // Cancelling stops the selector from reporting this channel again; the
			            // attachment check makes sure the same key hands its channel over at most
			            // once.
			            key.cancel();
			            if(key.attachment()!=tcpQ)
			            {
			            	SocketChannel channel = (SocketChannel)key.channel();
			            	tcpQ.accept(channel);
			            	key.attach(tcpQ);
			            }
			        }
			        // Removal is needed, because the selected-key set is not cleared by select, so
			        // an unremoved key would be handled again on the next pass.
			        it.remove();
			    }
			}catch(Exception exp){
				// A null selector means the server is shutting down, so the loop exits; other
				// errors are logged and selection continues.
				if(this.tcpSelector==null)
					break;
				else
				{
					PropConfig.getLogger().warn(exp.getMessage());
					exp.printStackTrace();
				}				
			}			
		}
		
	}
	
}
