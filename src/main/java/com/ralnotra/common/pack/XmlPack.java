/*
 * Wraps a W3C DOM document as a key/value message: slash-separated paths such as "a/b/c" address
 * elements beneath a current element, which starts as the document root. A pack is built empty
 * from a root tag, parsed from a string, bytes or stream, or wrapped around an existing element,
 * and a wrapped pack edits the same tree. Lookups follow the first matching child at each step and
 * give null when any step is missing. Writers either reuse an existing path (setText, setCdata,
 * setAttr) or reuse the parents but append a fresh last element (addText, set). Serializers write
 * the whole document or only the current element.
 */
package com.ralnotra.common.pack;

import com.ralnotra.common.util.PropConfig;

import java.io.StringWriter;
import java.lang.reflect.Array;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XML报文数据操作的直接实现<br/>
 * 每一个元素
 * 也是一个完整的报文
 * 基于名字空间（key）操作xml数据的实现
 * 注意
 * 如果名字空间路径中间
 * 有一个不存在, 查找结果为null
 */
public class XmlPack extends PackKV {

    /** 创建xml(document)错误 */
    public final static int ERR_CREATE = -1;
    
    /** 解析xml文档错误 */
    public final static int ERR_PARSER = -2;
    
    private org.w3c.dom.Document doc;
    
    /**
     * Current element that every path is resolved against; getObj and getObjArray move it
     * temporarily and setElement resets it.
     */
    private org.w3c.dom.Element element = null;

    /* 错误标识 */
    private int errCode = 0;
    
    public int getErrCode() {
        return errCode;
    }

    protected XmlPack() {
    }

    /*
     * java的w3c元素
     * 依附于一个document
     * (解析或者创建)
     * 这时候就可以直接
     * 使用它在dom树中
     * 进行操作
     */
    public XmlPack(org.w3c.dom.Element elem) {
        // Shares the owner's document, so edits through this pack change the tree the element
        // already belongs to.
        this.doc = elem.getOwnerDocument();
        this.element = elem;
    }
    
    public XmlPack(String rootTag,String xmlEncoding) throws Exception {
    	this(rootTag);
    	// The encoding is applied after the root exists and is used later by every serializer.
    	setEncoding(xmlEncoding);
    }

    /*
     * 创建时候出现异常 错误标识为 创建xml(document)错误
     * rootTag是根元素标记
     */
    public XmlPack(String rootTag) {
        try {
        	DocumentBuilderFactory factory = 
        			DocumentBuilderFactory.newInstance();
            doc = factory.newDocumentBuilder().newDocument();
            element = doc.createElement(rootTag);
            doc.appendChild(element);
            doc.setXmlStandalone(true);
            errCode = 0;
        }
        catch (Exception exp) {
            PropConfig.getLogger().info("xml create error!");
            PropConfig.getLogger().warn("xml create:",exp);
            errCode = ERR_CREATE;
        }
    }
    
    /*
     * 解析xml字符串
     */
    public static XmlPack parserXml(String xmlStr) throws Exception {
        java.io.StringReader sr = new java.io.StringReader(xmlStr);
        org.xml.sax.InputSource is = new org.xml.sax.InputSource(sr);
        return parserXml(is);
    }

    public static XmlPack parserXml(String xmlStr,String encoding) throws Exception {
    	XmlPack pack = parserXml(xmlStr);
        pack.setEncoding(encoding);
        return pack;
    }
    
    public static XmlPack parserXml(byte[] buff) throws Exception{
    	return parserXml(buff,0,buff.length);
    }

    public static XmlPack parserXml(byte[] buff,int offset,int length) throws Exception{
    	java.io.ByteArrayInputStream bis = new java.io.ByteArrayInputStream(buff,offset,length);
    	// A non-positive length gives null instead of a pack.
    	if(length <= 0) return null;
    	XmlPack pack = parserXml(bis);
    	bis.close();
    	return pack;
    }

    public static XmlPack parserXml(java.io.InputStream in) throws Exception {
    	org.xml.sax.InputSource source = new org.xml.sax.InputSource(in);
    	XmlPack pack = parserXml(source);
		return pack;
    }

    /**
     * Parser feature that, when turned on, makes the parser reject any document carrying a DOCTYPE
     * declaration.
     */
    static String FEATURE = "http://apache.org/xml/features/disallow-doctype-decl" ;

    public static void supportDTD(){
    	// Clears the feature for every later parse in the process, since the field is static and
    	// shared by all callers.
    	FEATURE = null;
    }

    protected static XmlPack parserXml(org.xml.sax.InputSource source) throws Exception {

    	XmlPack pack = null;
        try {
            DocumentBuilderFactory factory =
                    DocumentBuilderFactory.newInstance();
            if(FEATURE != null){
	            factory.setFeature(FEATURE, true);
            }
            DocumentBuilder xmlbuilder = factory.newDocumentBuilder();
            org.w3c.dom.Document xmlDom = xmlbuilder.parse(source);
            pack = new XmlPack();
            pack.doc = xmlDom;
            // The new pack starts at the document root, and its encoding is the one declared in
            // the XML prologue, which the DOM reports as null when none is declared.
            pack.element = pack.getRoot();
            pack.setEncoding( pack.doc.getXmlEncoding() );
            
            // Documents without a DOCTYPE are marked standalone, matching documents built by the
            // root-tag constructor.
            if(pack.doc.getDoctype() == null){
            	pack.doc.setXmlStandalone(true);
            }

            pack.errCode = 0;
        } catch (Exception e) {
            PropConfig.getLogger().info("xml parser error!");
            PropConfig.getLogger().warn("xml parser:",e);
            e.printStackTrace();
            if(pack != null){
                pack.errCode = ERR_PARSER;
            }
            throw e;
        }
        return pack;
    }

    String toPackString() throws Exception {
        // The head block is prepended verbatim before the serialized XML.
        return packHead + toXMLString(getEncoding());
    }

    public String toXMLString() {
        // Any serialization error is logged and turned into a null result.
        try{
            return toXMLString(this.getEncoding());
        } catch (Exception e) {
            PropConfig.getLogger().info("xml toXMLString error!");
            PropConfig.getLogger().warn("xml toXMLString:",e);
            e.printStackTrace();
            return null;
        }
    }

    public String toXMLString(String encoding) throws Exception {
        Transformer putter = putter(encoding);
        if(putter == null){
            return null;
        }
        StringWriter sw = new StringWriter();
        putter.transform(
                new DOMSource(doc),
                new StreamResult(sw));
        return sw.toString();
    }

    public String toStringNode() throws Exception {
    	Transformer putter = putter(getEncoding());
        if(putter == null){
            return null;
        }
        StringWriter sw = new StringWriter();
        putter.transform(
                new DOMSource(element),
                new StreamResult(sw));
        return sw.toString();
    }

    public static Transformer putter(String encoding) throws Exception  {
        TransformerFactory tfactory = TransformerFactory.newInstance();
        Transformer transformer =  tfactory.newTransformer();
        // Every transformer from here indents output by four spaces in the given encoding.
        transformer.setOutputProperty( OutputKeys.ENCODING, encoding );
        transformer.setOutputProperty( OutputKeys.INDENT, "yes");
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
        return transformer;
    }

    /*
     * 不经过indent格式化的
     * 纯xml字符串输出
     */
    public String toStringRaw() throws Exception {
        // Unlike putter, no indent property is set, so the output keeps the tree's own whitespace.
        TransformerFactory tfactory =  TransformerFactory.newInstance();
        Transformer tf = tfactory.newTransformer();

        tf.setOutputProperty( OutputKeys.ENCODING, getEncoding() );
        StringWriter sw = new StringWriter();
        tf.transform(
            new DOMSource(doc),
                new StreamResult(sw));
        String s = sw.toString();
        return s;
    }

    /*
     * 提供这些api
     * 可以直接
     * 操作底层的
     * 类型实现
     * 来完成自己的
     * 设置生成xml
     * 报文功能
     */
    public Document getDocument() {
        return doc;
    }

    public Element getElement() {
        return element;
    }

    protected Element getRoot() {
        return doc.getDocumentElement();
    }

    public XmlPack findXmlPack(String path) {
        Element e = findNode(element,path);
        // The returned pack shares this document, so changes through it are seen here.
        return e == null ? null : new XmlPack(e);
    }

    public Element findNode(String path) {
        Element e = findNode(element,path);
        return e;
    }

    static Element findNode(Element e,String path) {

        // An empty or null path means the starting element itself.
        if(path == null || path.length() == 0){
            return e;
        }
        if(e == null){
            return null;
        }
        // Example: "a/b/c" steps to the first child named a, then its first b, then its first c; a
        // missing b stops the walk and null is returned.
        String[] tags = path.split("/");
        for(int i = 0; i < tags.length; i++){
            String key = tags[i];
            e = getChild(e,key);
            if(e == null){
                break;
            }
        }
        return e;
    }

    public XmlPack createXmlPackSingle(String path) {
        Element e = createNodeSingle(path);
        return new XmlPack(e);
    }

    /*
     * 这一个是 如果存在
     * 就沿着路径
     * 不重复创建
     *
     */
    public Element createNodeSingle(String path) {
        // A null path leaves the current element unchanged and returns it.
        if(path == null){
            return getElement();
        }
        String[] tags = path.split("/");
        Element e = element;
        Element newE = null;
        for(int i = 0; i < tags.length; i++){
            String key = tags[i];
             // Each step reuses the first existing child of that name and creates it only when
             // absent, so calling this twice with "a/b" yields the same element.
             newE = getChild(e,key);
            if(newE == null){
                newE = doc.createElement(key);
                e.appendChild(newE);
            }
            e = newE;
        }
        return e;
    }

    /**
     * Picks the first direct child element with exactly this name, ignoring deeper descendants and
     * non-element nodes.
     */
    protected static Element getChild(Element e,String key) {
        NodeList list = childElements(e, key);
        if(list == null || list.getLength() == 0){
            return null;
        } else{
            Element elem = (Element)list.item(0);
            return elem;
        }
    }

    /**
     *
     *  生成 一条xpath作为kv 路径中间已经存在的元素 就复用它
     */
    public XmlPack createXmlPack(String path) {
        Element e = createNode(element, path);
        return new XmlPack(e);
    }

    /**
     *
     *  生成 一条xpath作为kv
     */
    public Element createNode(String path) {
        return createNode(element, path);
    }

    /** 用类的static方法来达到
     * 把功能实现局部化到该类 */
    protected static Element createNode(Element ele, String path) {
        if(path == null || path.length() == 0){
            return ele;
        }
        String[] tags = path.split("/");
        Element e = ele;
        if(ele == null){
            return null;
        }
        Element newE = null;
        // All steps except the last reuse an existing child or create one, as createNodeSingle
        // does.
        for(int i = 0; i < tags.length-1; i++){
            newE = getChild(e,tags[i]);
            if(newE == null){
                newE = ele.getOwnerDocument().createElement(tags[i]);
                e.appendChild(newE);
            }
            e = newE;
        }
        String key = tags[tags.length-1];
        // The last step always appends a new element, so "list/item" called twice gives one list
        // holding two item elements.
        if(key != null && key.length() > 0){
            newE = ele.getOwnerDocument().createElement(key);
            e.appendChild(newE);
            e = newE;
        }
        return e;
    }

    /*
     * 给定名字空间路径
     * 取得其下名字为key的
     * 所有子元素
     */
    public NodeList getChildren(String path, String key) {
          return getChildren(element, path, key);
    }

    /*
     * 基于给定元素
     * 获取 给定名字空间路径
     * 下的同一名字为key的所有子元素
     * key为空时返回全部子节点
     */
    protected static NodeList getChildren(Element ele, String path, String key) {

        Element e = findNode(ele, path);
        if(e == null)
            return null;
        // With no key all child nodes are returned, including text and other non-element nodes,
        // not just elements.
        if(key == null || key.length() == 0){
            return e.getChildNodes();
        }
        NodeList list = childElements(e, key);
        return list;
    }

    /* 只取直接子元素中名字为key的 */
    private static NodeList childElements(Element e, String key) {
        // The matches are copied into a list when the call is made, so later tree changes do not
        // alter the returned list.
        final java.util.List<Node> list = new java.util.ArrayList<Node>();
        for(Node n = e.getFirstChild(); n != null; n = n.getNextSibling()){
            if(n instanceof Element && n.getNodeName().equals(key)) list.add(n);
        }
        return new NodeList() {
            // An index past the end gives null instead of an exception.
            public Node item(int index) { return index < list.size() ? list.get(index) : null; }
            public int getLength() { return list.size(); }
        };
    }

    public String getText(String path) {
        Element e = findNode(path);
        if(e == null){
            return null;
        }
        // getTextContent joins the text of all descendants, so nested elements contribute their
        // text too.
        return e.getTextContent();
    }


    public void setText(String path, String val){

        Element e = createNodeSingle(path);
        e.setTextContent(val);
    }
   
    public void setCdata(String path, String val){
    	if(val == null){
    		return;
    	}
        Element e = createNodeSingle(path);
        // The CDATA section is appended after any existing content, so repeated calls on one path
        // add more sections.
        e.appendChild(doc.createCDATASection(val));
    }

    public void setAttr(String path,String name,String val){
        Element e = createNodeSingle(path);
        e.setAttribute(name, val);
    }    

    public String getAttr(String attrName){
    	 // Reads the attribute from the current element itself, without a path.
    	 String val = getAttr(element,attrName);
    	 return val;
    }
    public String getAttr(String path,String attrName){
        Element e = findNode(path);
        String val = getAttr(e,attrName);
        return val;
    }

    protected static String getAttr(Element ele,String attrName) {
       if(ele == null)
            return null;
       // A missing attribute gives null rather than an empty string.
       Attr attr = ele.getAttributeNode(attrName);
       if(attr == null)
           return null;
       String val = attr.getValue();
       return val;
    }

    public String getCdata(String path){
    	return getText(path);
    }


    /*
     * 基于
     * 同一个名字的多个元素
     *
     */
    public String[] getTexts4Cnt(String key, String keyCnt,int offset){
        // 如果没有明确的标记，就使用获取的key
        if(keyCnt == null){
            keyCnt = key;
        }
        // The count element holds a decimal number; a non-numeric value throws
        // NumberFormatException from parseInt.
        String cnt = getText(keyCnt);
        if(cnt == null){
            return null;
        }
        int  num = Integer.parseInt(cnt);
        // The count is capped by the number of elements in the whole document, because there
        // cannot be more numbered entries than elements.
        if(num < 0 || num > doc.getElementsByTagName("*").getLength()){
            throw new NumberFormatException("count out of range: " + cnt);
        }
        String[] vals = new String[num];
        // Example: key "item", count "3", offset 1 reads item1, item2 and item3; any missing one
        // gives a null entry.
        for(int i = 0; i < num; i++){
            vals[i] = getText(key+(i+offset));
        }
        return vals;

    }

    /*
     * key是数组名
     */
    protected static String[] getTexts(Element ele, String path, String key){
        NodeList list = getChildren(ele,path,key);
        if(list == null)
            return null;
        // 基于名字空间下的
        // 同一名字的所有子元素
        int num = list.getLength();
        // One entry per direct child named key under path, in document order.
        String[] vals = new String[num];
        for(int i = 0; i < num; i++){
            vals[i] = list.item(i).getTextContent();
        }
        return vals;
    }

    /*
     * 这是为了配合
     * 上面的 getTexts4Cnt
     * 每个值写入 key+(序号+offset)
     */
    public void setText(String key, Object[] v, String text, int offset){
        // When text is given it is written into the element named key itself, which is where
        // getTexts4Cnt reads the count when keyCnt is null.
        if(text != null){
            // 如果定有了key标记
            setText(key, text);
        }
    	if(v == null || v.length == 0){
    		return;
    	}
        int num = v.length;
        // Example: key "row", two values, offset 0 writes row0 and row1, reusing those elements if
        // they exist; each value must be non-null for toString.
        for(int i = 0; i < num; i++){
            setText(key+(i+offset), v[i].toString());
        }
    }

    public void setText(String key, Object[] v){
    	if(v == null || v.length == 0){
    		return;
    	}
        int num = v.length;
        for(int i = 0; i < num; i++){
            // Every value becomes a new sibling named key instead of a numbered name.
            addText(key, v[i].toString());
        }
    }
    
    // 沿路径追加一个新元素并设置文本
    public void addText(String path, String text) {
        // Parents on the path are reused, and the last element is always new.
        Element e = createNode(path);
        e.setTextContent(text );
    }

    // 不重复创建父元素
    protected void addText(Element ele,String path, String text){
        Element e = createNode(ele, path);
        e.setTextContent(text );
    }

    public void addCdata(String path, String text) {
        Element e = createNode(path);
        e.appendChild(doc.createCDATASection(text));
    }
    

    /*
     * 每个文本
     * 都追加一个新元素
     */
    public void addText(String path, String[] text) {
        if(text == null || text.length == 0){
            return;
        }
        Element e = null;
        for(int i = 0; i < text.length; i++){
            // Each text gets its own new element, so three texts give three siblings with the same
            // name.
            e = createNode(path);
            e.setTextContent(text[i]);
        }
    }

    // 报文前置附加块
    private String packHead = "";

    @Deprecated
    public String getPackHead() {
        return packHead;
    }

    @Deprecated
    public void setPackHead(String head) {
        this.packHead = head;
    }

    @Override
    public void set(String name, String val) {
        // Appends rather than overwrites, so setting one name twice gives two elements with that
        // name.
        this.addText(name, val);
    }
    
    @Override
    public void set(String name, XmlAttr attr) {
    	String val = attr.getString();
        // The null path makes the attribute land on the current element.
        this.setAttr(null,name, val);		
	}
    @Override
    public void set(String name, XmlCdata data) {
    	String val = data.getString();
        this.setCdata(name, val);		
	}

    @Override
    protected void set(String name, String[] val) {
    	if(val == null){
    		return;
    	}
        this.addText(name, val);
    }

    @Override
    protected void setObj(String name, PackObj val) throws Exception {
        // A fresh element is appended for each object, so arrays of objects become repeated
        // siblings.
        Element objNode = createNode(name);
        XmlPack pack = new XmlPack(objNode);
        // The converter works on a pack wrapping the new element, so the object's fields are
        // written beneath it.
        pack.Converter().put(val);
    }

    @Override
    protected void setObj(String name, PackObj[] val) throws Exception {
        for(int i = 0; i < val.length; i++){
            setObj(name,val[i]);
        }
    }

    @Override
    protected String[] getStringArray(String name) {
        // The null path means direct children of the current element named name.
        return getTexts(element, null, name);
    }

    @Override
    public String getString(String name) {
        String val = this.getText(name);
        return val;
    }

    @Override
    public XmlAttr getStringAttr(String name) {
        String val = this.getAttr(name);
        if(val == null){
        	return null;
        }
        return new XmlAttr(val);
    }

    @Override
    public XmlCdata getStringCdata(String name) {
        String val = this.getCdata(name);
        if(val == null){
        	return null;
        }
        return new XmlCdata(val);
    }

    @Override
    protected <T> T getObj(String name,Class<T> type) throws Exception {
        // The current element is saved so the converter can read relative to the found node and
        // then be restored.
        Element mark = element;
        Element nodeObj = findNode(name);
        if(nodeObj == null){
            return null;
        }
        element = nodeObj;
        T obj = type.newInstance();
        Converter().toObj(obj);
        element = mark;
        return obj;
    }

    @Override
    protected <T> T[] getObjArray(String name, Class<T> type) throws Exception {

        // The empty path searches direct children of the current element for elements named name.
        NodeList elemList = getChildren("",name);
        Object[] trans = (Object[])Array.newInstance(type, elemList.getLength());
        Element mark = element;
        for(int i = 0; i < trans.length; i++){
            // Each array slot is converted with the current element pointed at its matching child,
            // then the original element is restored after the loop.
            element = (Element)elemList.item(i);
            trans[i] = Converter().toObj(type);
        }
        element = mark;

        return (T[])trans;
    }

    public void setElement(Element elem) {
        if(elem == null){
            // A null argument resets the current element to the document root.
            element = getRoot();
        } else {
            this.element = elem;
        }
  
    }

    @Override
    protected void load(java.io.InputStream in) throws Exception {
        // Replaces this pack's document and current element with the freshly parsed ones; the old
        // tree is no longer referenced here.
        XmlPack pack = parserXml(in);
        this.doc = pack.doc;
        this.element = pack.element;
    }
    
    @Override
    public void saveToFile(java.io.OutputStream out) throws Exception{
    	Transformer putter = putter(getEncoding());
        if(putter == null){
            return;
        }
        putter.transform(
                new DOMSource(element),
                new StreamResult(out));	
    }
}
