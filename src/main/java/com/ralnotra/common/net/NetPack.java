/*
 * Frames a message as total length, prefix, body (optionally length-prefixed) and trailing part.
 * It sends the message over a TcpClient and reads a response with the same layout into a new
 * NetPack. Header sizes and their ASC or BCD encoding are set before Trans2Server and copied to
 * the response. The response's prefix length, and without a body length header its trailing
 * length, are taken from the request. Bodies can be set from bytes, strings, XML or JSON packs and
 * read back through the configured encoding.
 */
package com.ralnotra.common.net;

import com.ralnotra.common.pack.JSONPack;
import com.ralnotra.common.pack.XmlApPack;
import com.ralnotra.common.pack.XmlPack;
import com.ralnotra.common.util.CommUtil;
import com.ralnotra.common.util.PropConfig;

/**
网络包
*/
public class NetPack {
	public static final int LEN_TYPE_ASC = 0;
	public static final int LEN_TYPE_BCD = 1;
// 报文结构：[总长度][前缀][body长度][body内容][后续部分]
// 总长度在npHeadLen>0时发送，body长度在bodyHeadLen>0时发送

	byte[] prefix; //前缀(例如渠道信息、版本号、客户号等)
	byte[] after; //body之后的后续部分(例如校验码)

	byte[] body=null;
	int prefixLen=0;
	int afterLen=0;
	
	int npLen=0;
	int bodyLen=0;
	int bodyOff=0;

	int npLenType =LEN_TYPE_BCD;
	int npHeadLen=0;

	int bodyLenType=LEN_TYPE_ASC;
	int bodyHeadLen=0;

	String encoding="GBK";

	public int getPrefixLen(){
		return prefixLen;
	}

	void setPrefixLen(int val){
		prefixLen=val;
	}

	public int getBodyLenType(){
		return bodyLenType;
	}

	public void setBodyLenType(int type,int headLen){
		bodyLenType=type;
		bodyHeadLen=headLen;
	}

	public void setTotalLenType(int lenType,int totalhead){
		npLenType=lenType;
		npHeadLen=totalhead;
	}

	public int getTotalLenType(){
		return npLenType;
	}

	public int getTotalHeadLen(){
		return npHeadLen;
	}

	public int getTotalLen(){
		return npLen;
	}
	public int getBodyLen(){
		return bodyLen;
	}

	public int getBodyHeadLen(){
		return bodyHeadLen;
	}
	public void setBodyHeadLen(int headLen ){
		bodyHeadLen=headLen;
	}

	public String getEncoding(){
		return encoding;
	}
	public void setEncoding(String encode){
		encoding=encode;
	}

	/**
	 * pf must be non-null; its length counts toward the total length sent.
	 */
	public void setPrefix(byte[] pf){
		prefix=pf;
		prefixLen=pf.length;
	}

	public byte[] getPrefix(byte[] pf){
		return prefix;
	}

	public void setAfterBody(byte[] addField){
		after=addField;
		afterLen=addField.length;
	}

	public byte[] getAfterBody(){
		return after;
	}

	public void setBody(byte[] body){
		setBody(body,0,body.length);
	}

	public void setBody(byte[] body,int off,int len){
		this.body=body;
		bodyLen=len;
		bodyOff=off;
	}

	/**
	 * Converts with the current encoding, so setEncoding must come first; bodyOff is left
	 * unchanged.
	 */
	public void setBody(String body)throws Exception{
		this.body=body.getBytes(encoding);
		bodyLen=this.body.length;
	}

	private void setBody(XmlPack body)throws Exception{
		 this.setBody(body.toXMLString(encoding));
	}

	public void setBody(XmlApPack body)throws Exception{
		 this.setBody(body.getXmlPack());
	}

	public void setBody(JSONPack  body)throws Exception{
		 this.setBody(body.toString());
	}

	public byte[] getBody(){
		return body;
	}

    /**
     * Opens a client set up with this packet's body length header, runs one exchange and then
     * closes the client, also when the exchange returns null.
     */
    public NetPack Trans2Server(String host,int port,int timeout){
		tcpClient=initTcp(host,port,timeout);

		NetPack rsp=Trans2Server(tcpClient);
		tcpClient.close();

		return rsp;
    }

	TcpClient tcpClient=null;
	public NetPack Trans2Server(TcpClient tcpClient){

		this.tcpClient=tcpClient;

		if(tcpClient == null || tcpClient.getErrCode()<0 )
			return null;

		// The total counts everything after the total length header: prefix 4, body 100, body
		// header 6 and trailer 8 give 118, which is encoded into npHeadLen bytes.
		if(npHeadLen >0 ){
			npLen=prefixLen +bodyLen + bodyHeadLen +afterLen;
			byte[] tLenBytes=CommUtil.Num2Bytes(npLen,npLenType,npHeadLen);
			tcpClient.send(tLenBytes);
		}

		tcpClient.send(prefix);
		if(bodyHeadLen>0)
			tcpClient.sendWithLen(body,bodyOff,bodyLen);
		else
			tcpClient.send(body,bodyOff,bodyLen);
		tcpClient.send(after);

		//接收响应
		NetPack rsp=new NetPack();
		rsp.setBodyLenType(bodyLenType,bodyHeadLen);

		if(npHeadLen >0 ){
			// A missing or non-positive total ends the exchange with null.
			byte[] npLenBytes=tcpClient.recvBytes(npHeadLen);
			if(npLenBytes==null)
				return null;
			rsp.npLen=CommUtil.parserNum(npLenBytes,npLenType);
			if(rsp.npLen<=0)
				return null;
		}


		if(prefix !=null){
			rsp.prefixLen=prefixLen;
			rsp.prefix=new byte[rsp.prefixLen];
			tcpClient.recvBytes(rsp.prefix);
		}

        // With a body length header, the client reads a length-prefixed body and the trailer gets
        // the rest of the total: 118 - (4 + 100 + 6) = 8. Otherwise the body is what remains after
        // the prefix and the request's trailer length. With no total header the total is 0, so any
        // prefix or trailer makes the length negative and the result null.
        if(bodyHeadLen>0){
			rsp.body=tcpClient.recvBytes();
			rsp.bodyLen=rsp.body.length;
			rsp.afterLen=rsp.npLen -(rsp.prefixLen + rsp.bodyLen + rsp.bodyHeadLen);
		}else {
			rsp.afterLen=afterLen;
			rsp.bodyLen=rsp.npLen - rsp.prefixLen - rsp.afterLen;
			if(rsp.bodyLen<0)
				return null;
			rsp.body =new byte[rsp.bodyLen];
			tcpClient.recvBytes(rsp.body);
		}

        if(after !=null){
			if(rsp.afterLen<0)
				return null;
			rsp.after=new byte[rsp.afterLen];
			tcpClient.recvBytes(rsp.after);
		}

		// Checks the request's own fields only and just logs; the response is returned either way.
		if((npHeadLen >0) && (npLen !=prefixLen + bodyLen + bodyHeadLen + afterLen)){
			PropConfig.getLogger().info("pack length error! total["+getTotalHeadLen()+"]bodyLen["+bodyLen);
		}

		return rsp;
	}
	
	public int tcpErrCode(){
		return tcpClient.errCode;
	}

	private TcpClient initTcp(String host,int port,int timeout){
		TcpClient tcp=new TcpClient();

		tcp.setTcpLen(bodyHeadLen,bodyLenType);
		tcp.init(host,port,timeout);
		return tcp;
	}
	
	/**
	 * Decodes the whole body array, not only the bodyOff and bodyLen slice.
	 */
	public String getString()throws Exception {
		return new String(this.getBody(),encoding);
	}

	public JSONPack getJSONPack()throws Exception {
		JSONPack pack=new JSONPack(getString());
		pack.setEncoding(encoding);
		return pack;
	}

	private XmlPack getXmlPack()throws Exception {
		return getXmlPack(bodyOff,bodyLen);
	}

	public XmlApPack getXmlApPack()throws Exception {
		XmlPack	pack=getXmlPack();
		XmlApPack ap=new XmlApPack(pack);
		return ap;
	}

	/**
	 * 返回一个xml pack对象
	 * @param offset
	 * @param length
	 * @return
	 * @throws Exception
	 */
	public XmlPack getXmlPack(int offset,int length)throws Exception {
		XmlPack ackPack=XmlPack.parserXml(getBody(),offset,length);
		ackPack.setEncoding(encoding);

		if(ackPack.getErrCode()<0){
			PropConfig.getLogger().error("xml parser error!["+new String(getBody())+"]");
		}

		return ackPack;
	}

	public XmlPack getXmlPackN()throws Exception {
		return getXmlPackN(bodyOff,bodyLen);
	}

	public XmlPack getXmlPackN(int offset,int length)throws Exception {
		XmlPack ackPack=null;
		String ackEncoding=encoding;

		byte[] buff=getBody();

		// 未设置编码时无法解析
		if(ackEncoding==null || ackEncoding.length()==0)
			return null;

		// The added declaration names the same encoding used to decode the bytes, so the parser
		// reads the text with that charset.
		String xmlStr=new String(buff,offset,length,ackEncoding);
		xmlStr="<?xml version=\"1.0\" encoding=\"" + ackEncoding+"\" ?> "+xmlStr;
		ackPack=XmlPack.parserXml(xmlStr,ackEncoding);
		
		if(ackPack.getErrCode()<0){
			PropConfig.getLogger().error("xmlTrans parser error!["+new String(buff)+"]");
		}
		

		return ackPack;
	}
}
