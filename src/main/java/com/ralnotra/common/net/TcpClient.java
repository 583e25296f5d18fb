/*
 * A blocking TCP client that frames messages with a fixed-width length header, which is 4
 * characters of CommUtil.INT_ASC by default, and reads framed replies back. errCode is shared
 * state: each send, receive, init or close resets it. It ends as 0 or a positive byte count on
 * success, or as one of the negative TCP_ERR codes. Call init first, then sendWithLen or
 * recvBytes, then close.
 */
package com.ralnotra.common.net;

import com.ralnotra.common.util.CommUtil;
import com.ralnotra.common.util.PropConfig;

import java.io.InputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.util.Arrays;

public class TcpClient {
	public static final int TCP_ERR_INIT_CLIENT=-1;
	public static final int TCP_ERR_INIT_SERVER=-2;
	public static final int TCP_ERR_READ=-3;
	public static final int TCP_ERR_WRITE=-4;
	public static final int TCP_ERR_STREAM=-5;
	public static final int TCP_ERR_TIMEOUT=-6;
	public static final int TCP_ERR_CLOSE=-7;
	public static final int TCP_ERR_LEN=-8;
	public static final int TCP_ERR_CHARSET=-9;
	
	/**
	 * Caps the first receive buffer, so a large announced length is not allocated until the bytes
	 * actually arrive.
	 */
	private static final int RECV_BLOCK=8192;
	
	/**
	 * A headLen of zero turns framing off: sends go out raw, and recvBytes() returns null.
	 */
	int headLen=4;
	int headLenType=CommUtil.INT_ASC;
	int errCode=0;
	public int getErrCode()
	{
		return errCode;
	}
	
	public void setTcpLen(int headLen,int lenType)
	{
		this.headLen=headLen;
		this.headLenType=lenType;
	}
	public boolean isConnected()
	{
		if(tcp==null) return false;
		return tcp.isConnected();		
	}
	public boolean isClosed(){
		if(tcp==null) return true;
		return tcp.isClosed();
	}
	
	public Socket getSocket()
	{
		return this.tcp;
	}
	public void setSoLinger(int linger) throws SocketException
	{
		tcp.setSoLinger(true, linger);
	}
	/**
	 * Takes ownership of the socket, and close will close it. A SocketException still leaves
	 * errCode at 0, so callers must check the return value.
	 */
	public boolean init(Socket client)
	{
		boolean flag=false;
		errCode=0;
		try
		{
			tcp=client;
			out=new PrintStream(client.getOutputStream());
			CommUtil.logDebugInfo("TcpClient getOutputStream...");
			in=client.getInputStream();
			CommUtil.logDebugInfo("TcpClient getInputStream...");
			tcp.setKeepAlive(true);
	        flag=true;
		}catch(SocketException exp1)
		{
			PropConfig.getLogger().warn("socket init err ["+client.toString()+"]");
			PropConfig.getLogger().warn(exp1.getMessage(),exp1);			
		}catch(Exception exp)
		{
			errCode=TCP_ERR_STREAM;
			PropConfig.getLogger().warn(exp.getLocalizedMessage(),exp);
		}
		return flag;		
	}
	public boolean init(String serverIP,int port)
	{
		return init(serverIP,port,0);
	}
	/**
	 * The timeout is in seconds and applies only to reads; zero leaves the socket default. The
	 * connect in the Socket constructor is not bounded by it.
	 */
	public boolean init(String serverIP,int port,int timeout)
	{
		boolean flag=false;
		errCode=0;
		try
		{
			Socket client=new Socket(serverIP,port);
			CommUtil.logDebugInfo(client.toString());
			if(timeout!=0) client.setSoTimeout(timeout*1000);
			flag=init(client);
		}catch(Exception exp)
		{
			errCode=TCP_ERR_INIT_CLIENT;
			PropConfig.getLogger().warn("socket init err ["+serverIP+":"+port+"]");
			PropConfig.getLogger().warn(exp.getLocalizedMessage(),exp);
		}
		return flag;		
	}
	public void setSoTimeout(int timeout) throws Exception
	{
		tcp.setSoTimeout(timeout*1000);
	}
	
	//--send bytes----------
	public void sendWithLen(String str)
	{
		this.sendWithLen(str, "GBK");
	}
	public void sendWithLen(String str,String charset)
	{
		CommUtil.logDebugInfo("TcpClient sendWithLen...");
		byte[] buff=str2Bytes(str,charset);
		if(this.getErrCode() <0) return;
		this.sendWithLen(buff);
	}	
	public void sendWithLen1(String str)
	{
		this.sendWithLen1(str, "GBK");
	}
	public void sendWithLen1(String str,String charset)
	{
		CommUtil.logDebugInfo("TcpClient sendWithLen1...");
		byte[] buff=str2Bytes(str,charset);
		if(this.getErrCode() <0) return;
		if(headLen!=0)
		{
			// The header counts the encoded bytes, not the characters, and is then joined to the
			// string, so header and body are encoded and sent together.
			String lenStr=new String(CommUtil.Num2Bytes(buff.length,headLenType, headLen));
			str=lenStr+str;
		}
		this.send(str,charset);
	}	
	
	public void sendWithLen(byte[] buff)
	{
		if(buff==null) 
		{
    		CommUtil.logDebugInfo("TcpClient sendWithLen[buff=null]...");
    		return;
		}
		sendWithLen(buff, 0,buff.length);
	}
	public void sendWithLen(byte[] buff,int off,int buffLen)
	{
		CommUtil.logDebugInfo("TcpClient sendWithLen...");
		if(buff==null) 
		{
    		CommUtil.logDebugInfo("TcpClient sendWithLen[buff=null]...");
    		return;
		}
		System.out.println("sendWithLen"+buffLen);
		// With framing on, the header and body go out as two writes, and errCode afterwards
		// reflects only the body write.
		if(headLen==0) //no length
		{		
			this.send(buff, off,buffLen);			
		}else{	
			String lenStr=CommUtil.formatNum(buffLen, headLenType, headLen);
			PropConfig.getLogger().info("send len["+lenStr+"]");
			this.send(CommUtil.Num2Bytes(buffLen, headLenType,headLen));
			this.send(buff,off,buffLen);
			CommUtil.logDebugInfo("TcpClient sendWithLen finish...");
		}		
	}
	
	public void send(String str,String charset)
	{
		CommUtil.logDebugInfo("TcpClient send...");
		byte[] buff=str2Bytes(str,charset);
		if(this.getErrCode() <0) return;
		this.send(buff);
	}
	/**
	 * Sets errCode to TCP_ERR_CHARSET and returns null for an unsupported charset; callers check
	 * errCode before sending.
	 */
	byte[] str2Bytes(String str,String charset)
	{
		try{
			errCode=0;
			return str.getBytes(charset);
		}catch(Exception exp)
		{
			errCode=TCP_ERR_CHARSET;
			return null;
		}
	}	
	public void send(byte[] buff)
	{
		if(buff==null) 
		{
    		CommUtil.logDebugInfo("TcpClient snd [buff=null]...");
    		return;
		}
		send(buff,0,buff.length);
	}
	public void send(byte[] buff,int off,int buffLen)
	{		
		// An empty array returns before errCode is reset, so an earlier value stays.
		if(buff==null||buff.length==0) 
		{
    		PropConfig.getLogger().info("TcpClient snd [buff=null]...");
			return;
		}
		PropConfig.getLogger().info("TcpClient send bytes...["+buff.length+"]");
		errCode=0;
		try
		{
			out.write(buff,off,buffLen);
			out.flush();
			if(out.checkError()) errCode=TCP_ERR_WRITE; // PrintStream 不抛出写错误
		}catch(Exception exp){
			errCode=TCP_ERR_WRITE;
			PropConfig.getLogger().warn(exp.getLocalizedMessage(),exp);
		}
	}	
	
	//---recv bytes ---
	public int recvBytes(byte[] buff)
	{		
		return recvBytes(buff,0,buff.length);
	}

	/**
	 * Reads until readLen bytes arrive or the stream ends. On success errCode is the byte count; a
	 * short read gives TCP_ERR_LEN, and a timeout or IO error gives TCP_ERR_READ. The partial
	 * count is returned either way.
	 */
	public int recvBytes(byte[] buff,int off,int readLen)
	{
		int rc=0;
		int rlen=0;
		errCode=0;
		if(readLen<=0) return rc;
		try
		{
			while(rc>=0)
			{
				rc = in.read(buff, rlen+off, readLen - rlen);
				if(rc>0) rlen += rc;
				PropConfig.getLogger().info("socket readbytes: ret["+rlen+"]");
				if(rlen >= readLen) break;
			}
			if(rlen < readLen)
			{
				errCode=TCP_ERR_LEN;
			}else{
				errCode=rlen;
			}
		}catch(Exception exp)
		{
			errCode=TCP_ERR_READ;
			PropConfig.getLogger().warn(exp.getLocalizedMessage(),exp);
		}		
		return rlen;
	}
	
	/**
	 * Grows the buffer by doubling, up to readLen. For readLen 20000, it reads into 8192, then
	 * 16384, then 20000, and stops when the buffer is full at readLen. A short read stops early,
	 * and the negative errCode then yields null. A readLen of 0 returns an empty array.
	 */
	public byte[] recvBytes(int readLen)
	{		
		int rlen=0;		
		errCode=0;
		if(readLen<0) return null;
		byte[] buff=new byte[Math.min(readLen,RECV_BLOCK)];
		while(true)
		{
			int rc=this.recvBytes(buff,rlen,buff.length-rlen);
			if(rc>0) rlen+=rc;
			if(rlen<buff.length||buff.length==readLen) break;
			buff=Arrays.copyOf(buff,(int)Math.min((long)readLen,(long)buff.length*2));
		}
		if(errCode<0) return null; // 连接断开, 未收全
		errCode=rlen;
		if(rlen==0)
		{
			return new byte[0];
		}		
		return buff;		
	}	

	//------
	public byte[] recvBytes()
	{
		CommUtil.logDebugInfo("TcpClient recvBytesWithLen...");
		try
		{
			byte[] buf=null;
			errCode=0;
			if(headLen<=0) return buf;
			// The header bytes are parsed by CommUtil.parserNum with the same headLenType used for
			// sending, and that number is the body length read next.
			buf=recvBytes(headLen);
			if(buf==null) 
			{
				PropConfig.getLogger().warn("read headLen["+this.getErrCode()+"] is error!");
		    	errCode=TCP_ERR_READ;
				return null;
			}
			int len=CommUtil.parserNum(buf, headLenType);
			PropConfig.getLogger().info("headInfo: bodyLen["+len+"]");
			buf=recvBytes(len);
			return buf;
		}catch(Exception exp)
		{
			errCode=TCP_ERR_READ;
			PropConfig.getLogger().warn(exp.getLocalizedMessage(),exp);
		}
		return null;		
	}		
	
	public String recvString(String encoding) throws Exception
	{
		byte[] buff=this.recvBytes();
		if(buff==null) return null;
		String val=new String(buff,encoding);
		return val;	
	}
	
	public String recvString()
	{
		byte[] buff=this.recvBytes();
		if(buff==null) return null;
		String val=new String(buff,Charset.forName("GBK")); // 与 sendWithLen(String) 的缺省编码一致
		return val;	
	}
	/**
	 * Nulling the fields makes isClosed report true and isConnected report false afterwards.
	 */
	public void close()
	{
		try		
		{
			errCode=0;
			if(out!=null) out.close();
			if(in!=null) in.close();
			if(tcp!=null) tcp.close();
			out=null;
			in=null;
			tcp=null;
		}catch(Exception exp)
		{			
			errCode=TCP_ERR_CLOSE;
			PropConfig.getLogger().warn(exp.getLocalizedMessage(),exp);
		}
	}	

	private Socket tcp = null;
	private PrintStream out = null;
	private InputStream in=null;
}
