/*
 * Wraps a JDOM document together with a current element, and turns PackKV's key/value writes and
 * reads into XML child nodes, attributes and CDATA under that element. A pack starts either from a
 * new root tag or from a parse. The single-argument string, byte and stream parse overloads all
 * end in the InputSource parser, which builds the Document and points the current element at its
 * root. Paths such as "a/b/c" are split on "/" and resolved one direct-child level at a time from
 * the current element. findNode only reads, createNodeSingle reuses nodes that already exist, and
 * createNode always appends a new last node. getObj and getObjArray move the current element onto
 * a child so that Converter() works on that subtree, then set it back.
 */
package com.ralnotra.common.pack;

import com.ralnotra.common.util.PropConfig;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.CDATA;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.filter.ElementFilter;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.InputSource;

/**
 * Packs built from a sub-element share the document of the tree they came from, so writes through
 * either pack change the same nodes.
 */
public class XmlPack4j extends PackKV{
  private Document doc;
  /**
   * Every path-based read and write starts from this element, not from the document root.
   */
  private Element element = null;
  public static final int ERR_CREATE = -1;
  public static final int ERR_PARSER = -2;
  /**
   * Set to 0 on construction from a root tag and after a successful parse.
   */
  private int errCode = 0;

  public int getErrCode(){
    return errCode;
  }

  /**
   * Leaves doc and element null; the InputSource parser fills both fields directly.
   */
  protected XmlPack4j(){
  }

  /**
   * JDOM returns a null document for a detached element, and then toXMLString, getRoot and
   * saveToFile have no document to work on.
   */
  public XmlPack4j( Element elem){
    doc = elem.getDocument();
    this.element = elem;
  }
  public XmlPack4j(String rootTag,String xmlEncoding){
    // The encoding is stored after the root exists and is read back through getEncoding() when
    // serialising.
    this(rootTag);
    this.setEncoding(xmlEncoding);
  }

  /**
   * The new root becomes the current element, so paths given later are relative to it.
   */
  public XmlPack4j(String rootTag){
    doc = new Document();
    element = new Element(rootTag);
    doc.addContent(element);
    errCode = 0;
  }

  /**
   * 将XML格式的字符串转化为 XmlPack4j对象。
   * @param xmlStr
   * @return
   */
  public static XmlPack4j parserXml(String xmlStr) throws Exception{    
    // A character-stream InputSource is parsed as characters, so an encoding named in the XML
    // declaration is not used for decoding.
    StringReader sr = new StringReader(xmlStr);
    InputSource is = new InputSource(sr);
    return parserXml(is);
  }

  public static XmlPack parserXml(String xmlStr,String encoding) throws Exception{
    try{
      // The string is first encoded into bytes with the given charset, then parsed by XmlPack, and
      // that encoding is recorded on the result. On failure the whole input string is logged and
      // the exception is rethrown.
      byte[] buff = xmlStr.getBytes(encoding);
      XmlPack pack = XmlPack.parserXml(buff, 0, buff.length);
      pack.setEncoding(encoding);
      return pack;
    } catch(Exception e){
      PropConfig.getLogger().info("xml parser error!");
      PropConfig.getLogger().warn("xmlStr Error:["+xmlStr+"]",e);
      throw e;
    }
  }


  /**
   * 将XML格式的字节流转化为 XmlPack4j对象。
   * @param buff
   * @return
   */
  public static XmlPack4j parserXml(byte[] buff) throws Exception{
    return parserXml(buff,0,buff.length);
  }

  /**
   * 将XML格式的字节流转化为 XmlPack4j对象。
   * @param buff
   * @param offset
   * @param length
   * @return
   */
  public static XmlPack4j parserXml(byte[] buff,int offset,int length) throws Exception{    
    ByteArrayInputStream bis = new ByteArrayInputStream(buff,offset,length);
    // An empty or negative range returns null without parsing; for example, parserXml(buf, 10, 0)
    // gives null, so callers must check for it.
    if(length<=0){
        return null;
    }
    XmlPack4j pack = parserXml(bis);
    bis.close();
    return pack;
  }

  /**
   * 将XML格式的字节流转化为XmlPack4j的类 。
   * @param in
   * @return
   */
  public static XmlPack4j parserXml(InputStream in) throws Exception{
    // A byte-stream source lets the parser take the charset from the XML declaration or byte order
    // mark.
    InputSource source = new InputSource(in);
    XmlPack4j pack =parserXml(source);
    return pack;
  }

  /**
   * xml码流转化为对象的总方法
   * @param source InputSource对象
   * @return 返回转换的xml对象
   */
  protected static XmlPack4j parserXml(InputSource source) throws Exception{
    XmlPack4j pack = null;
    try{
      SAXBuilder sax = new SAXBuilder();
      // external entities are not resolved
      sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
      sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      Document xmlDoc = sax.build(source);
      pack = new XmlPack4j();
      pack.doc=xmlDoc;
      // The parsed root becomes the current element, which matches the state a root-tag
      // constructor leaves.
      pack.element = pack.getRoot();
      pack.errCode = 0;
      return pack;
    }catch(Exception e){
      // The failure is logged and rethrown unchanged, so callers see the parser's own exception.
      PropConfig.getLogger().info("xml parser error!");
      PropConfig.getLogger().warn("xml parser:",e);
      e.printStackTrace();
      if(pack!=null) pack.errCode = ERR_PARSER;
      throw e;
    }
  }
  /**
   * Prepended only by toPackString; it stays empty unless setPackHead is called.
   */
  private String packHead = "";
  String toPackString(){
    return packHead+this.toXMLString(getEncoding());
  }
  public String toXMLString(){
    return toXMLString(getEncoding());
  }
  /**
   * 将xml对象转化为字符串(中文字符可能会出现乱码)
   * @return
   */
  public String toXMLString(String encoding){
    XMLOutputter putter = newPutter(encoding);
    if(putter==null) return null;
    return putter.outputString(doc);
  }

  /**
   * 返回节点转为XML字符串的格式
   * @return
   */
  public String toStringNode(){
    XMLOutputter putter = newPutter(getEncoding());
    if(putter==null) return null;
    return putter.outputString(element);
  }
  /**
   * The pretty format indents nested elements. TRIM_FULL_WHITE drops text nodes made only of
   * whitespace and leaves other text untouched. A null encoding keeps JDOM's default of UTF-8.
   */
  public static XMLOutputter newPutter(String encoding){
    try {
      Format xf = Format.getPrettyFormat();
      if(encoding !=null){
        xf.setEncoding(encoding);
      }
      xf.setTextMode(Format.TextMode.TRIM_FULL_WHITE);
      XMLOutputter putter = new XMLOutputter(xf);
      return putter;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * 返回一个xml字符串（针对由于getBytes()方法转换出现乱码问题时使用）
   * @return
   */
  public String toStringRaw(){
    try {
      Format xf = Format.getRawFormat();
      xf.setEncoding(getEncoding());
      xf.setTextMode(Format.TextMode.TRIM_FULL_WHITE);
      XMLOutputter putter = new XMLOutputter(xf);
      String x = putter.outputString(doc);
      return x;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  public Document getDocument(){
    return doc;
  }
  public Element getElement(){

    return element;
  }

  /**
   * Always the document root, whatever the current element is.
   */
  protected Element getRoot(){
    return doc.getRootElement();
  }
  /**
   * 返回指定路径(如"a/b/c")的XmlPack4j对象
   * @param path 为空,则为当前节点对应的XmlPack,如果不为空,则为子运算之后的结果
   * @return
   */
  public XmlPack4j findXmlPack(String path){
    Element e = findNode(element, path);
    return e == null ? null : new XmlPack4j(e);
  }

  /**
   *  返回指定路径的节点
   */
  public Element findNode(String path){
    Element e = findNode(element, path);
    return e;
  }

  /**
   * 返回指定路径(如"a/b/c")的节点
   * @param e
   * @param path
   * @return
   */
  static Element findNode(Element e, String path){
    if(path==null || path.length() == 0)
      return e;
    if(e==null) return null;
    String[] tags = path.split("/");
    for(int i=0;i<tags.length;i++){
      String key = tags[i];
      e = e.getChild(key);
      if(e==null) break;
    }
    return e;
  }

  /**
   * 创建指定路径的XmlPack4j,已存在的节点沿用,不重复创建
   * @param path
   * @return
   */
  public XmlPack4j createXmlPackSingle(String path){
    Element e = createNodeSingle(path);
    return new XmlPack4j(e);
  }

  /**
   * Walks from the pack's element and reuses the first existing child at every level, including the last
   * one. Repeated calls therefore overwrite rather than append. A null path returns the current
   * element, which lets setAttr(null, ...) target it.
   */
  public Element createNodeSingle(String path){
    if(path==null) return getElement();
    String[] tags = path.split("/");
    Element e = element;
    Element newE = null;
    for(int i=0;i<tags.length;i++){
      String key = tags[i];
      // getChild gives only the first direct child with this name; later siblings of the same name
      // are never reached.
      newE = e.getChild(key);
      if(newE==null){
        newE = new Element(key);
        e.addContent(newE);
      }
      e=newE;
    }
    return e;
  }
  /**
   * 创建指定路径的XmlPack4j,最后一级节点都新增子节点(非覆盖)
   * @param path
   * @return
   */
  public XmlPack4j createXmlPack(String path){
    Element e = createNode(element,path);
    return new XmlPack4j(e);
  }

  /**
   * 创建指定路径的叶子节点的节点
   * @param path
   * @return
   */
  public Element createNode(String path){
    return createNode(element,path);
  }

  /**
   *返回指定路径(如"a/b/c")的节点 如果路径不存在,则创建该路径,最后一级节点都新增子节点(而非覆盖)
   * @param path 为空,则为当前节点,如果不为空,则为子运算之后的结果
   * @return
   */
  protected static Element createNode(Element ele, String path){
    if(path==null || path.length() == 0)
      return ele;
    String[] tags = path.split("/");
    Element e = ele;
    if(ele == null) return null;
    Element newE=null;
    for(int i=0;i<tags.length-1;i++){
      newE = e.getChild(tags[i]);
      if(newE==null){
        newE = new Element(tags[i]);
        e.addContent(newE);
      }
      e=newE;
    }
   String key = tags[tags.length-1];
    if(key==null||key.length()<=0) return e;
    newE = new Element(key);
    e.addContent(newE);
    return newE;
  }

  /**
   * 返回指定路径（如"a/b/c")的叶子节点数组
   * @param path
   * @param key
   * @return 如果该节点不存在,则返回null
   */
  public List<Element> getChildren(String path, String key){
    return getChildren(element, path, key);
  }
  /**
   * 返回key数组
   * @param path 若为空,则从当前层级只需
   * @param key
   * @return
   */
  protected static List getChildren(Element ele, String path, String key){
    Element e = findNode(ele, path);
    if (e == null)
      return null;
    if (key == null || key.length() == 0) {
      List list = e.getChildren();
      return list;
    }
    List list = e.getChildren(key);
    return list;
  }

  /**
   * Null when the path is missing. JDOM's getText includes CDATA content, which is why getCdata
   * can delegate here.
   */
  public String getText(String path){
    Element e = findNode(path);
    if(e==null) return null;
    return e.getText();
  }

  /**
   * setText finds or creates the path starting from the current element, as getText searches it.
   */
  public void setText(String path,String val){
    Element e = createNodeSingle(path);
    e.setText(val);
  }
  /**
   * Null values are ignored. setContent replaces everything the node held with a single CDATA
   * section.
   */
  public void setCdata(String path,String val){
    if(val==null)return;
    System.out.println("================setCdata(String path, String val) ========================"+val);
    Element e = createNodeSingle(path);
    CDATA data = new CDATA(val);
    e.setContent(data);
  }
  /**
   * A null path sets the attribute on the current element. An attribute with the same name is
   * replaced.
   */
  public void setAttr(String path,String name,String val){
    Element e = createNodeSingle(path);
    e.setAttribute(name, val);
  }
  /**
   * Reads only from the current element, never from a child.
   */
  public String getAttr(String attrName){
    String val = getAttr(element,attrName);
    return val;
  }
  public String getAttr(String path,String attrName){
    Element e = findNode(path);
    String val = getAttr(e,attrName);
    return val;
  }
  protected static String getAttr(Element ele,String attrName){
    if(ele == null)return null;
    Attribute attr=ele.getAttribute(attrName);
    if(attr == null)return null;
    String val = attr.getValue();
    return val;
  }
  public String getCdata(String path){
    return getText(path);
  }
  /**
   * Reads a count from keyCnt, then reads numbered nodes. For example, key "item", keyCnt
   * "itemCnt" holding "3" and base 1 read item1, item2 and item3. A missing count gives null, a
   * missing item gives a null entry, and non-numeric text makes parseInt throw.
   */
  public String[] getTexts4Cnt(String key, String keyCnt, int base) {
    if (keyCnt == null) {
      keyCnt = key;
    }
    String cnt = getText(keyCnt);
    if (cnt == null) {
      return null;
    }
    int num = Integer.parseInt(cnt);
    // The count must be within the number of elements in the subtree, which bounds the array size
    // by the size of the tree.
    if (num < 0 || num > countElements()) {
      throw new NumberFormatException("count out of range: " + cnt);
    }
    String[] vals = new String[num];
    for (int i = 0; i < num; i++) {
      vals[i] = getText(key + (i + base));
    }
    return vals;
  }
  /**
   * Counts every descendant element of the current element, not the element itself; with no
   * current element the count is 0.
   */
  private int countElements() {
    if (element == null) return 0;
    int n = 0;
    Iterator it = element.getDescendants(new ElementFilter());
    while (it.hasNext()) {
      it.next();
      n++;
    }
    return n;
  }
  /**
   * One entry per matching child, in document order. Returns null when the path is missing.
   */
  protected static String[] getTexts(Element ele,String path, String key) {
    List<Element> list = getChildren(ele,path, key);
    if(list==null) return null;

    int num = list.size();
    String[] vals = new String[num];
    for (int i = 0; i < num; i++) {
      vals[i] = list.get(i).getText();
    }
    return vals;
  }

  /**
   * Writes text to key itself, then each value to key plus its index, with each name overwritten
   * rather than appended. For example, key "n", base 0 and two values write n0 and n1. This
   * mirrors what getTexts4Cnt reads back when text holds the count.
   */
  public void setText(String key, Object[] v, String text, int base) {
    if (text != null)
      setText(key, text);
    
    if (v == null || v.length == 0)
      return;
    int num = v.length;
    for (int i = 0; i < num; i++) {
      setText(key + (i + base), v[i].toString());
    }
  }

  /**
   * Each value is added as a new node named key.
   */
  public void setText(String key, Object[] v) {
    if (v == null || v.length == 0) return;
    int num = v.length;
    for (int i = 0; i < num; i++) {
      addText(key, v[i].toString());
    }
  }

  /**
   * Always appends a new last node, so repeated calls leave repeated siblings.
   */
  public void addText(String path, String text){
    Element e =  createNode(path);
    e.setText(text);
  }
  protected void addText(Element ele, String path, String text) {
    Element e = createNode(ele,path);
    e.setText(text);
  }
  /**
   * The CDATA is added to a newly appended node, never to an existing one.
   */
  public void addCdata(String path, String text) {
    Element e = createNode(path);
    e.addContent(new CDATA(text));
  }
  /**
   * Each string gets its own new sibling under the same path.
   */
  public void addText(String path, String[] text){
    if(text==null||text.length==0) return;
   Element e=null;
    for(int i=0;i<text.length;i++){
       e = createNode(path);
      e.setText(text[i]);
    }
  }

  @Deprecated
  public String getPackHead() {
    return packHead;
  }
  @Deprecated
  public void setPackHead(String head) {
    packHead = head;
  }


  /* (non-Javadoc)
   * @see com.ralnotra.common.pack.PackKV#set(java.lang.String, java.lang.String)
   */
  @Override
  public void set(String name, String val) {
    addText(name, val);
  }

  /* (non-Javadoc)
   * @see com.ralnotra.common.pack.PackKV#set(java.lang.String, com.ralnotra.common.pack.XmlAttr)
   */
  @Override
  public void set(String name, XmlAttr attr) {
    String val = attr.getString();
    setAttr(null, name, val);
  }

  /* (non-Javadoc)
   * @see com.ralnotra.common.pack.PackKV#set(java.lang.String, com.ralnotra.common.pack.XmlCdata)
   */  
  @Override
  public void set(String name, XmlCdata data) {
    String val=data.getString();
    setCdata(name, val);
  }

  /* (non-Javadoc)
   * @see com.ralnotra.common.pack.PackKV#set(java.lang.String, java.lang.String[])
   */ 
  @Override
  protected void set(String name, String[] val) {
    if(val==null) return;
    addText(name, val);
  }

  /* (non-Javadoc)
   * @see com.ralnotra.common.pack.PackKV#setObj(java.lang.String, com.ralnotra.common.pack.PackObj)
   */ 
  @Override
  protected void setObj(String name, PackObj val) throws Exception {
    Element objNode=createNode(name);
    XmlPack4j pack = new XmlPack4j(objNode);
    pack.Converter().put(val);
  }

  /* (non-Javadoc)
   * @see com.ralnotra.common.pack.PackKV#setObj(java.lang.String, com.ralnotra.common.pack.PackObj[])
   */ 
  @Override
  protected void setObj(String name, PackObj[] val) throws Exception {
    for (int i=0;i<val.length;i++){
      setObj(name, val[i]);
    }
  }

  /* (non-Javadoc)
   * @see com.ralnotra.common.pack.PackKV#getStringArray(java.lang.String)
   */
  @Override
  protected String[] getStringArray(String name) {    
    return getTexts(element,null, name);
  }

  /* (non-Javadoc)
   * @see com.ralnotra.common.pack.PackKV#getString(java.lang.String)
   */  
  @Override
  public String getString(String name) {
    String val= getText(name);
    return val;
  }

  /* (non-Javadoc)
   * @see com.ralnotra.common.pack.PackKV#getStringAttr(java.lang.String)
   */  
  @Override
  public XmlAttr getStringAttr(String name) {
    String val = this.getAttr(name);
    if(val==null) return null;
    return new XmlAttr(val);
  }

  /* (non-Javadoc)
   * @see com.ralnotra.common.pack.PackKV#getStringCdata(java.lang.String)
   */ 
  @Override
  public XmlCdata getStringCdata(String name) {
    String val = this.getCdata(name);
    if(val==null) return null;
    return new XmlCdata(val);
  }

  /* (non-Javadoc)
   * @see com.ralnotra.common.pack.PackKV#getObj(java.lang.String, java.lang.Class)
   */ 
  @Override
  protected<T> T getObj(String name, Class<T> type) throws Exception {
    // Converter() works on this pack's current element, so the element is swapped to the found
    // node while the object is filled, then set back. The type needs an accessible no-argument
    // constructor.
    Element mark = element;
    Element nodeObj= findNode(name);
    if(nodeObj==null) return null;
    element = nodeObj;
    T obj= type.newInstance();    
    this.Converter().toObj(obj);
    element = mark;
    return obj;
  }

  /* (non-Javadoc)
   * @see com.ralnotra.common.pack.PackKV#getObjArray(java.lang.String, java.lang.Class)
   */
  @SuppressWarnings("unchecked")
  @Override
  protected<T> T[] getObjArray(String name, Class<T> type) throws Exception {
    // The empty path reads direct children of the current element. Array.newInstance builds a real
    // array of type, so the cast to T[] holds.
    List<Element> elemList = this.getChildren("",name);
    Object[] trans = (Object[]) Array.newInstance(type, elemList.size());
    Element mark = element;
    for (int i = 0; i < trans.length; i++) {
      element = elemList.get(i);
      trans[i] =  Converter().toObj(type);
    }
    element = mark;
    return (T[]) (trans);
  }

  /**
   * A null element resets the current element to the document root.
   */
  public void setElement(Element elem) {
    if(elem == null)
      this.element = getRoot();
    else
      this.element = elem;
  }

  @Override
  protected void load(InputStream in) throws Exception {
    // Replaces both the document and the current element with those of the parsed pack.
    XmlPack4j pack = XmlPack4j.parserXml(in);
    this.doc = pack.doc;
    this.element = pack.element;
  }

    /* (non-Javadoc)
     * @see com.ralnotra.common.pack.PackKV#saveToFile(java.io.OutputStream)
     */
    @Override
    public void saveToFile(OutputStream out) throws Exception {
      // XMLOutputter encodes the bytes it writes with the format's encoding, here getEncoding().
      XMLOutputter putter = newPutter(getEncoding());
      if(putter==null) return;
      putter.output(doc, out);
    }
}
