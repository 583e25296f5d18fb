/*
 * Stores each incoming record in a database through a prepared insert statement, leaving
 * subclasses to turn a record into statement parameters with build. init keeps the parameter map
 * and opens a non-autocommit connection prepared with the map's insertSql. doDispose then runs one
 * insert per record and commits every commitNum inserts, and close commits the rest and closes the
 * connection.
 */
package com.ralnotra.common.file.spi.impl;

import com.ralnotra.common.config.Config;
import com.ralnotra.common.file.Context;
import com.ralnotra.common.file.DataRecord;
import com.ralnotra.common.file.DisposeException;
import com.ralnotra.common.file.FileProcessException;
import com.ralnotra.common.file.spi.DataDispose;
import com.ralnotra.framework.dao.DAOFactory;
import com.ralnotra.framework.dao.SimpleDao;

import java.util.Map;

/**
 * 存入数据库的处理业务模块
 */

public abstract class DBDisposeTemplate implements DataDispose {
	
	protected SimpleDao simpleDao;
	
	//数据库提交交易基数，-1代表还没赋值。0代表读取不到配置
	private int commitNum = -1;
	
	/**
	 * Reads sspack.file.db.commitNum once. A missing value gives 0, and since commitIndex starts
	 * at 1 it never equals 0, so only close commits. The reconnect flag is loaded in the same
	 * step, so isReconnect stays false until this has run.
	 */
	protected int getCommitNum() {
		if(commitNum == -1){
			String num = Config.getProperty("sspack.file.db.commitNum");
			if(num==null){
				commitNum = 0;
			}else{
				commitNum = Integer.valueOf(num);
			}

			//重连参数
			String reconnectStr = Config.getProperty("sspack.file.db.reconnect");
			if(reconnectStr!=null)
				reconnect = Boolean.valueOf(reconnectStr);
		}
		return commitNum;
	}

	private int commitIndex = 1;
	private Map map;

	/**
	 * 预留的初始化方法，实现此方法一次性读入所需的参数
	 */
	@Override
	public void init(Map<String,Object> map) throws Exception {
		this.map = map;
		initDao();
	}
	/*
	 * 初始化连接对象
	 */
	public void initDao() throws Exception{
		simpleDao = DAOFactory.getSimpleDao();
		simpleDao.openConnection(false);
		simpleDao.createStmt((String)map.get("insertSql"));
	}
	

	@Override
	public void close() {
		if(simpleDao != null){
			try {
				simpleDao.commit();
				commitIndex = 1;
			} catch (Exception e) {
				throw new FileProcessException("数据库提交失败",e);
			}
		}
		try {
			simpleDao.closeConnection();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected abstract Object[] build(DataRecord dataRecord, Context content)throws Exception;

	/**业务处理标识。为false时，当前这条数据记录不写入数据库；doDispose处理后此标识会被重新置为true，
	 * 后续的数据记录仍按正常顺序继续处理。
	 */
	private boolean isContinue = true;
	
	/**这个标识由用户控制，当你在业务处理的代码中设定此标识，那么当前这条数据将不会传递到数据库提交的语句中去*/
	protected void noContinue(){
		this.isContinue = false;
	}

	private boolean reconnect = false;
	
	protected boolean isReconnect(){
		return reconnect;
	}
	
	public void doDispose(DataRecord dataRecord, Context content) throws DisposeException {
		try {
			Object[] paras = build(dataRecord, content);
			if(!isContinue){
				isContinue = true;		//下次重新置
				return ;
			}
			simpleDao.executeUpdateStmt(paras);
			// With commitNum 3, the first two inserts raise commitIndex to 3, and the third
			// commits and resets it to 1. Records skipped by noContinue are not counted. With
			// reconnect on, close commits and then a fresh connection is opened instead.
			if(commitIndex==getCommitNum()){
				if(reconnect){
					this.close();
					this.initDao();
				}else{
					simpleDao.commit();
				}
				commitIndex = 1;
			}else{
				commitIndex++;
			}
		} catch (Exception e) {
			try {
				simpleDao.rollback();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			throw new DisposeException(e.getMessage(), e);
		}
	}

}
