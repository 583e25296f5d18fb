/*
 * Keeps named PriorityBlockingQueues in one static map. initMsgQ must run first, and it replaces
 * any queue already registered under that name. addMsg returns false for unknown names, and
 * getMsgBlock waits until a message arrives. Since the queues have no comparator, messages must be
 * Comparable and are taken smallest first.
 */
package com.ralnotra.common.util;

import java.util.HashMap;
import java.util.concurrent.PriorityBlockingQueue;

public class MsgQueue {
	private static HashMap qMap ;
	public static boolean initMsgQ( String msgName ) {
		PriorityBlockingQueue q = new PriorityBlockingQueue();
		if( qMap == null ) {
			qMap= new HashMap();
		}
		qMap.put(msgName, q);
		return true;
	}
	public static Object getMsgBlock( String msgName ) throws Exception {
		if( qMap == null ) {
			return null;
		}
		Object msgObj = null;
		if( qMap.containsKey( msgName ) ) {
			PriorityBlockingQueue q = (PriorityBlockingQueue)qMap.get( msgName );
			msgObj= q.take();
			return msgObj;
		}
		PropConfig.getLogger().warn("MessQue["+msgName+"] not exists!");
		return null;
	}
	public static boolean addMsg( String msgName , Object msg ) {
		if( qMap == null ) {
			return false;
		}
		if( qMap.containsKey( msgName ) ) {
			PriorityBlockingQueue q = (PriorityBlockingQueue)qMap.get( msgName );
			q.add( msg );
			return true;
		}
		return false;
	}
}
