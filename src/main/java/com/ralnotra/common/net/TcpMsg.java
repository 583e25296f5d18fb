/*
 * A queued connection stamped with its creation time. Ordering is by that time, and two messages
 * holding the same client compare as equal.
 */
package com.ralnotra.common.net;

public class TcpMsg implements Comparable<TcpMsg>{
	public static final String MSG_NAME="TCP__";
	public String msgName=MSG_NAME;
	public TcpClient tcpClient=null;
	long createTime=0;
	public TcpMsg(){
		// TcpProcess subtracts this from the current time to decide whether a message waited too
		// long.
		createTime=System.currentTimeMillis();
	}
	public long getCreateTime(){
		return this.createTime;
	}
	public int compareTo(TcpMsg tcpMsg2) {
		if(this.tcpClient==tcpMsg2.tcpClient)
			return 0;
		return Long.compare(this.createTime, tcpMsg2.createTime);
	}
}
