/*
 * A TcpClient over a SocketChannel. It overrides the raw send, raw receive, timeout and close, so
 * the inherited length framing of sendWithLen and recvBytes() runs over the channel. TcpAccept
 * creates it from channels that ServerStart2 hands over.
 */
package com.ralnotra.common.net;

import com.ralnotra.common.util.CommUtil;
import com.ralnotra.common.util.PropConfig;

import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public class TcpClientNio extends TcpClient {
	
	/**
	 * Only the channel is stored, and a null channel returns false. TCP_NODELAY is turned on so
	 * small frames such as the length header are not delayed.
	 */
	public boolean init(SocketChannel channel)
	{
		boolean flag=false;
		errCode=0;
		try
		{
			tcpChannel=channel;
			if(tcpChannel==null) return false;				
            tcpChannel.socket().setTcpNoDelay(true); 
			flag=true;
		}catch(Exception exp){
			errCode=TCP_ERR_INIT_CLIENT;
			PropConfig.getLogger().warn(exp.getLocalizedMessage(),exp);
		}
		return flag;		
	}
	
	@Override
	public void setSoTimeout(int timeout) throws Exception
	{
		tcpChannel.socket().setSoTimeout(timeout*1000);
	}
	@Override
	public void send(byte[] buff,int off,int buffLen)
	{
		if(buff==null) 
		{
    		PropConfig.getLogger().info("TcpClientNio snd [buff=null]...");
			return;
		}
		PropConfig.getLogger().info("TcpClientNio send bytes...["+buff.length+"]");
		errCode=0;
		try
		{
			ByteBuffer sndBuf=ByteBuffer.wrap(buff,off,buffLen);
			// A single write call is made, and its returned count is not checked.
			tcpChannel.write(sndBuf);
			sndBuf.clear();
		}catch(Exception exp)
		{
			errCode=TCP_ERR_WRITE;
			PropConfig.getLogger().warn(exp.getLocalizedMessage(),exp);
		}		
	}		
	@Override
	public int recvBytes(byte[] buff,int off,int len)
	{		
		CommUtil.logDebugInfo("TcpClientNio recv bytes...");
		int ret=0;
		errCode=0;
		try
		{
			// Reads into a temporary buffer of len bytes, then copies into buff at off.
			ByteBuffer tcpBuf=ByteBuffer.allocate(len);
			if(tcpBuf==null)
			{
				CommUtil.logDebugInfo("TcpClientNio ByteBuffer.allocate is null");
				return 0;
			}
			tcpBuf.clear();
			while(ret<len)
			{
				int rc = tcpChannel.read(tcpBuf);
				CommUtil.logDebugInfo("-----------tcpChannel.read----rc=["+rc);
				// End of stream closes the channel here. The loop then stops, errCode becomes
				// TCP_ERR_LEN, and the bytes received so far are still copied out.
				if(rc < 0)
				{
					this.close();
	                break;
				}				
				ret += rc;
				PropConfig.getLogger().info("TcpClientNio readbytes: ret["+ret +"]");
			}
			errCode=ret;
			if(ret<len) errCode=TCP_ERR_LEN;
			tcpBuf.flip();
			if(tcpBuf.hasRemaining())
			{
				tcpBuf.get(buff,off,tcpBuf.remaining());
			}
			tcpBuf=null;
		}catch(Exception exp)
		{
			errCode=TCP_ERR_READ;
			PropConfig.getLogger().warn(exp.getLocalizedMessage(),exp);
		}		
		return ret;
	}

	@Override
	public void close()
	{
		try		
		{
			errCode=0;
			if(tcpChannel!=null) tcpChannel.close();
			tcpChannel=null;
		}catch(Exception exp)
		{			
			errCode=TCP_ERR_CLOSE;
			PropConfig.getLogger().warn(exp.getLocalizedMessage(),exp);
		}
	}	
	public SocketChannel getChannel()
	{
		return this.tcpChannel;
	}
	private SocketChannel tcpChannel=null;
}
