package com.ralnotra.common.net;

import com.ralnotra.common.util.PropConfig;

/**
 * A worker that keeps taking TcpMsg entries from a TcpQueue on its own thread. It passes each
 * client to process, or to processTimeout when the message is older than maxTime. An empty queue
 * sleeps one second. Exceptions are logged and do not end the loop.
 */
public abstract class TcpProcess implements Runnable{
	TcpQueue tcpQ=null;
	
	protected abstract void process(TcpClient tcp);
	
	protected int procId=0;
	
	public TcpProcess(TcpQueue queue)
	{
		this(queue,0);
	}
	public TcpProcess(TcpQueue queue,int id)
	{
		tcpQ=queue;
		procId=id;

	}	
	
	long maxTime=50000; //ms
	public long getMaxTimeMillis(){
		return maxTime;
	}
	public void setMaxTimeMillis(long maxTime){
		this.maxTime=maxTime;
	}
	
	/**
	 * Volatile so that close, called from another thread, is seen by the run loop. The loop stops
	 * after its current pass, which can include a one-second sleep.
	 */
	private volatile boolean loopflag=true;

	protected boolean isLoop(){
		return loopflag;
	}
	@Override
	public void run() 
	{		
		PropConfig.getLogger().info("tcpQueue["+tcpQ.queName+"]["+procId+"]start ....");
		while(this.isLoop())
		{
			try
			{
				TcpMsg msg=tcpQ.getTcpMsg();
				if(msg==null)
				{
					Thread.sleep(1000);
					continue;
				}
				TcpClient tcp=msg.tcpClient;	
				long inter=System.currentTimeMillis()-msg.getCreateTime();
				// With the default of 50000 ms, a message that waited 60000 ms goes to
				// processTimeout instead of process.
				if(inter>this.getMaxTimeMillis())
				{
					PropConfig.getLogger().info("interval timeMillis["+inter+"]>max_time, timeout!");
					processTimeout(tcp);					
				}else
					process(tcp);
			}catch(Exception exp)
			{
				PropConfig.getLogger().error(exp.getMessage());
			}
		}		
		
	}
	public void close()
	{
		loopflag=false;
	}
	public void start()
	{
		new Thread(this).start();
	}
	
	/**
	 * By default this closes the client without processing it; subclasses may override it.
	 */
	protected void processTimeout(TcpClient tcp)
	{
		PropConfig.getLogger().info("process timeout msg");
		tcp.close();
	}
}
