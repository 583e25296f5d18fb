/*
 * Keeps a W3C DOM document built through JAXP and reads and writes text by slash-separated paths
 * starting at the root element; output is encoded in GBK unless another encoding is given. A
 * document exists only after one of the initPacket calls, which return 0 or an error code instead
 * of throwing; the other methods use doc directly. Path steps use getElementsByTagName, so each
 * step matches descendants at any depth, not only direct children, and takes the first match in
 * document order. Output goes through an identity Transformer with the encoding property set.
 */
package com.ralnotra.common.pack;

import com.ralnotra.common.util.PropConfig;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * xml包
 */
public class XmlPack_old {

  private Document doc;
  public static final int ERR_CREATE = -1;
  public static final int ERR_PARSER = -2;
  private int errCode = 0;

  public int getErrCode(){
    return errCode;
  }
  static final String EmptyStr="";
  /**
   * Used by writeXML and toXMLString() when no other encoding is passed.
   */
  String encoding = "GBK";

  public int initPacket(String rootEle,String xmlEncoding){
    this.encoding = xmlEncoding;
    return initPacket(rootEle);
  }

  public int initPacket(String rootEle){
    errCode = 0;
    try {
      DocumentBuilderFactory df = DocumentBuilderFactory.newInstance();
      DocumentBuilder db = df.newDocumentBuilder();
      doc = db.newDocument();
      Element root = doc.createElement(rootEle);
      doc.appendChild(root);
    } catch (Exception e) {
      e.printStackTrace();
      errCode = ERR_CREATE;
    }
    return errCode;
  }

  /**
   * When parsing fails, doc keeps whatever it held before and the result is ERR_PARSER.
   */
  public int initPacket(InputStream in){
    errCode = 0;
    try {
      DocumentBuilderFactory df = DocumentBuilderFactory.newInstance();
      // external entities are not resolved
      df.setFeature("http://xml.org/sax/features/external-general-entities", false);
      df.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      DocumentBuilder db = df.newDocumentBuilder();
      doc = db.parse(in);
    } catch (Exception e) {
      PropConfig.getLogger().info("xml parser error!");
      e.printStackTrace();
      errCode = ERR_PARSER;
    }
    return errCode;
  }

  /**
   * The trailing newline uses the platform's default charset, and errors are printed rather than
   * thrown.
   */
  public void printlnXML(OutputStream out){
    try{
      writeXML(out);
      String tmp = "\n";
      out.write(tmp.getBytes());
    }catch(Exception e){
      e.printStackTrace();
    }
  }

  public void writeXML(OutputStream out) throws Exception{
    TransformerFactory tf = TransformerFactory.newInstance();
    Transformer t = tf.newTransformer();
    StreamResult result = new StreamResult(out);
    DOMSource source = new DOMSource(doc);
    t.setOutputProperty("encoding", encoding);
    t.transform(source, result);
  }

  public String toXMLString(){
    return toXMLString(encoding);
  }

  /**
   * The StringWriter holds characters, so the encoding only changes the XML declaration, not the
   * characters returned.
   */
  public String toXMLString(String encoding){
    StringWriter sw = new StringWriter();
    try {
      TransformerFactory tf = TransformerFactory.newInstance();
      Transformer t = tf.newTransformer();
      StreamResult result = new StreamResult(sw);
      DOMSource source = new DOMSource(doc);
      t.setOutputProperty("encoding", encoding);
      t.transform(source, result);
      return sw.toString();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  public Document getDocument(){
    return doc;
  }
  public Element getRoot(){
    return doc.getDocumentElement();
  }

  /**
   * For example, "a/b" takes the first a anywhere below the root, then the first b anywhere below
   * that a. The result is null as soon as any step finds nothing.
   */
  public Node getNode(String path){
    String[] tags = path.split("/");
    NodeList list = null;
    Element e = getRoot();
    for(int i=0;i<tags.length;i++){
      String key = tags[i];
      list = e.getElementsByTagName(key);
      if(list.getLength()<=0){
        e = null;
        break;
      }
      e=(Element) list.item(0);
    }
    return e;
  }

  /**
   * Reuses the first match found at any depth, and appends a new element only where a step has no
   * match.
   */
  public Node createSingleNode(String path){
    String[] tags = path.split("/");
    NodeList list = null;
    Element e = getRoot();
    for(int i=0;i<tags.length;i++){
      String key = tags[i];
      list = e.getElementsByTagName(key);
      if(list.getLength()>0){
        e=(Element) list.item(0);
        continue;
      }
      Element newEle = doc.createElement(key);
      e.appendChild(newEle);
      e=newEle;
    }
    return e;
  }

  /**
   * Returns the matches of the last step reached: all b nodes below the first a for "a/b", or an
   * empty list from the step that failed.
   */
  public NodeList getNodeList(String path){
    String[] tags = path.split("/");
    NodeList list = null;
    Element e = getRoot();
    for(int i=0;i<tags.length;i++){
      String key = tags[i];
      list = e.getElementsByTagName(key);
      if(list.getLength()<=0){
        e = null;
        break;
      }
      e=(Element) list.item(0);
    }
    return list;
  }

  public void setText(String path,String val){
    Node node = createSingleNode(path);
    node.setTextContent(val);
  }

  /**
   * A missing path gives "" rather than null.
   */
  public String getText(String path){
    Node node = getNode(path);
    if (node == null) {
      return EmptyStr;
    }
    return node.getTextContent();
  }

  public String[] getTexts(String key, String cnt_key, int base) {
    if (cnt_key == null) {
      cnt_key = key;
    }
    // Because getText returns "" for a missing count node, the null check does not apply; parseInt
    // then throws NumberFormatException.
    String cnt = getText(cnt_key);
    if (cnt == null) {
      return null;
    }
    int num = Integer.parseInt(cnt);
    // The count is limited by the number of elements below the root.
    if (num < 0 || num > getRoot().getElementsByTagName("*").getLength()) {
      throw new NumberFormatException("count out of range: " + cnt);
    }
    String[] vals = new String[num];
    for (int i = 0; i < num; i++) {
      vals[i] = getText(key + (i + base));
    }
    return vals;
  }
  /**
   * Returns every descendant of the previous step that has the last tag, so matches at any depth
   * are included.
   */
  public String[] getTexts(String key) {
  	    NodeList nl = getNodeList(key);
  	    int num = nl.getLength();
  	    String[] vals = new String[num];
  	    for (int i = 0; i < num; i++) {
  	      vals[i] = nl.item(i).getTextContent();
  	    }
  	    return vals;
  }

  /**
   * Writes text to key, then each value to key plus its index, reusing existing nodes; base 1 with
   * two values writes key1 and key2.
   */
  public void setText(String key, Object[] v, String text, int base) {
  	    if (text != null)
  	      this.setText(key, text);
  	    if (v == null || v.length == 0)
  	      return;
  	    int num = v.length;
  	    for (int i = 0; i < num; i++) {
  	      this.setText(key + (i + base), v[i].toString());
  	    }
  }
}
