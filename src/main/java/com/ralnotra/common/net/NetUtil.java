/*
 * Static helpers that resolve socket addresses and run one-shot exchanges with a server. Each
 * exchange opens a new TcpClient, sends one length-prefixed frame, reads one length-prefixed reply
 * where one is expected, and then closes the client. The XmlPack variants share xmlTrans. Failures
 * come back as null or false rather than as exceptions.
 */
package com.ralnotra.common.net;

import com.ralnotra.common.pack.BytePack;
import com.ralnotra.common.pack.XmlPack;
import com.ralnotra.common.util.CommUtil;
import com.ralnotra.common.util.ConvertUtil;
import com.ralnotra.common.util.PropConfig;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class NetUtil {
	/**
	 * Accepts only a four-part dotted address. Null, empty or "localhost" gives the wildcard
	 * address on the port, any other part count gives null, and a part that is not a number throws
	 * inside the try, so the result is null.
	 */
	static public InetSocketAddress getSocketAddressByIP4(String serverIp,int port)
	{		
		try
		{			
			InetAddress address=null;
			InetSocketAddress end=null;
			if(serverIp==null||serverIp.length()==0||
					serverIp.equals("localhost"))
			{
				end=new InetSocketAddress(port);
				return end;
			}
			byte[] addr=new byte[4];
			String[] x=serverIp.split("\\.");
			if(x.length==4){
				for(int i=0;i<4;i++)
					addr[i]=(byte)Integer.parseInt(x[i]);					
				address=Inet4Address.getByAddress(addr);
				end=new InetSocketAddress(address, port);				
			}else{
				return null;
			}
			return end;					
		}catch(Exception exp){
			exp.printStackTrace();
		}
		return null;
	}
	/**
	 * Resolves by name, so both host names and IP text work. Null, empty or "localhost" uses
	 * getLocalHost, which is the machine's own address and not necessarily loopback; a failed
	 * lookup returns null.
	 */
	static public InetSocketAddress getSocketAddressByName(String host,int port)
	{		
		try
		{			
			InetAddress address=null;
			if(host==null||host.length()==0||host.equals("localhost"))
				address=Inet4Address.getLocalHost();
			else			
				address=Inet4Address.getByName(host);
			InetSocketAddress end=new InetSocketAddress(address, port);				
			return end;					
		}catch(Exception exp){
			exp.printStackTrace();
		}
		return null;
	}	

	/**
	 * Uses the TcpClient defaults of a 4-byte CommUtil.INT_ASC length header in both directions,
	 * and returns null when the connect fails or the reply frame cannot be read in full.
	 */
	static public BytePack Trans2Server(BytePack pack,String host,int port,int timeout)
	{
		TcpClient tcpClient=new TcpClient();
		if(tcpClient.getErrCode()<0) return null;
		BytePack ackPack=null;
		if(tcpClient.init(host,port,timeout))
		{
			tcpClient.sendWithLen(pack.toBytes());
			byte[] rbuff=tcpClient.recvBytes();
			if(rbuff!=null) ackPack=new BytePack(rbuff);
		}			
		tcpClient.close();			
		return ackPack;
	}
	
	static public String Trans2Server(String sndStr,String host,int port,int timeout)
	{
		TcpClient tcpClient=new TcpClient();
		if(tcpClient.getErrCode()<0) return null;
		String ackPack=null;
		if(tcpClient.init(host,port,timeout))
		{
			// The GBK byte count of the string is turned into the header text and prepended, so
			// header and body go out in one write; the reply is decoded as GBK.
			tcpClient.sendWithLen1(sndStr);
			ackPack=tcpClient.recvString();
		}			
		tcpClient.close();			
		return ackPack;
	}	
	
	static public boolean sendPack(XmlPack pack,String host,int port)
	{
		boolean isSend=false;
		if(pack==null)
		{
			return isSend;
		}		
		TcpClient tcpClient=new TcpClient();
		if(tcpClient.init(host,port))
		{
			tcpClient.sendWithLen(pack.toXMLString(),pack.getEncoding());
			// Each send resets the error code, so this reflects only the last write. No reply is
			// read, and no read timeout is set.
			isSend=tcpClient.getErrCode()>=0;			
		}
		tcpClient.close();
		tcpClient=null;
		return isSend;
	}	
	
	static public XmlPack Trans2Server(XmlPack pack,String host,int port,int timeout,int headLen,String ackCharset)				
	{
		TcpClient tcp=new TcpClient();
		tcp.setTcpLen(headLen, CommUtil.INT_ASC);
		XmlPack ackPack=null;
		if(tcp.init(host, port, timeout))
		{
			ackPack=xmlTrans(tcp, pack,ackCharset);
		}
		tcp.close();		
		tcp=null;
		return ackPack;
	}	

	static public XmlPack Trans2Server(XmlPack pack,String host,int port,int timeout)				
	{
		return Trans2Server(pack, host, port, timeout,4,null);
	}
	static public XmlPack Trans2ServerNo(XmlPack pack,String host,int port,int timeout,String ackCharset)				
	{
		return Trans2Server(pack, host, port, timeout,4,ackCharset);
	}	
	
	static private XmlPack xmlTrans(TcpClient	tcpClient,XmlPack	pack,String ackEncoding)
	{			
		XmlPack ackPack=null;
		if(pack==null)
			return ackPack;
		// The pack head and the XML travel in one frame, so the header length counts both.
		tcpClient.sendWithLen(pack.getPackHead() + pack.toXMLString(),
				pack.getEncoding());
		// The reply is taken to start with a head as long as the request's. The character count is
		// used as a byte offset, which lines up only for single-byte heads.
		int pLen=pack.getPackHead().length();
		byte[] buff=tcpClient.recvBytes();
		if(buff==null) return null;				
		try
		{
			if(ackEncoding==null||ackEncoding.length()==0)
			{
				// After a full read, the error code holds the body length, so it bounds the stream
				// to the bytes after the head.
				ackPack=XmlPack.parserXml(
						ConvertUtil.bytesToInputStream(buff,pLen,tcpClient.getErrCode()));
			}else{
				String xmlStr=new String(buff,pLen,buff.length-pLen,ackEncoding);
				// The server's declaration, up to "?>", is cut off and replaced with one naming
				// ackEncoding, so the parser cannot pick up a conflicting encoding from the text.
				int hpos=xmlStr.indexOf("?>");
				if(hpos>0) xmlStr=xmlStr.substring(hpos+2);
				xmlStr="<?xml version=\"1.0\" encoding=\"" + ackEncoding + "\" ?> " + xmlStr;
				ackPack=XmlPack.parserXml(xmlStr);				
			}
			ackPack.setPackHead(new String(buff,0,pLen));		
			if(ackPack.getErrCode()<0)
			{
				PropConfig.getLogger().error("xmlTrans rsp parser error![" + new String(buff) + "]");
			}			
		}catch(Exception exp)
		{
			PropConfig.getLogger().info(exp);
		}
		return ackPack;
	}
}
