/*
 * Hands incoming TCP clients to consumer threads through a priority blocking queue. accept wraps
 * each client in a TcpMsg tagged with queName and enqueues it, and consumers take them with
 * getTcpMsg. When the queue is already longer than maxNum, the client goes to acceptMax instead,
 * which closes it.
 */
package com.ralnotra.common.net;

import com.ralnotra.common.util.PropConfig;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

public class TcpQueue extends TcpAccept
{
	/**
	 * Because accept tests size > maxNum, the default 9 still admits a client when 9 are waiting,
	 * so up to 10 can queue.
	 */
	int maxNum = 9;
	/**
	 * Seconds getTcpMsg waits for a message; 0 means wait with no limit.
	 */
	int pollTime = 0;
	String queName=null;
	private PriorityBlockingQueue<TcpMsg> msgQ=null;
	
    public TcpQueue() {
    	super();
    	queName="tcp";
    	msgQ = new PriorityBlockingQueue<TcpMsg>();
    }
    public TcpQueue(String qName) {
    	super();
    	queName=qName;
    	msgQ = new PriorityBlockingQueue<TcpMsg>();
    }
    public void setQueName(String qName) {
    	queName=qName;
    }
    public void setMaxNum(int max) {
    	maxNum = max;
    }
    public int getMaxNum() {
    	return(maxNum);
    }
    public int size() {
    	return(msgQ.size());
    }
    public void setPollTime(int tmout) {
    	pollTime = tmout;
    }
    public int getPollTime() {
    	return(pollTime);
    }
   
	@Override
    public void accept(TcpClient tcpClient)
    {
    	if(msgQ.size() > getMaxNum()) {
    		PropConfig.getLogger().info("msgQ["+msgQ.size()+"]>max_q");
    		acceptMax(tcpClient);  //连接数超限时的处理
    		return;
    	}
		TcpMsg msg = new TcpMsg();
		msg.msgName=queName;    //传递队列名称
		msg.tcpClient=tcpClient;
		// The queue has no comparator, so messages leave in TcpMsg's natural order, not arrival
		// order.
		msgQ.add(msg);
    }
	/**
	 * Called only when the queue is over its limit; overriding it can replace closing the client.
	 */
	public void acceptMax(TcpClient tcp) {  //连接过程中队列满，可以扩展连接满了以后的处理 或直接关闭连接
		tcp.close();
	}

    public TcpMsg getTcpMsg() throws Exception {
      TcpMsg msg=null;
      // Returns null only when pollTime is positive and nothing arrives in time; an interrupt
      // while waiting propagates as an exception.
      if(getPollTime()==0) //阻塞等待
          msg = msgQ.take();
      else  //超时返回
          msg = msgQ.poll(getPollTime(), TimeUnit.SECONDS);
		if(msg!=null)
		  return(msg);
		return(null);
	}
    
    public void clear() {
    	msgQ.clear();
    }

}
