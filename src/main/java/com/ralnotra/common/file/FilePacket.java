/*
 * Configuration tree for file processing, filled by handing an empty packet and an XML file or
 * string to ArborXmlUtil.buildObject. A packet holds an ordered list of file frameworks; each
 * framework holds marker strings, line settings, head and body definition lists, an optional build
 * object of string settings and an optional props container. Each create method makes a fresh
 * child, attaches it to its parent and returns it for filling, and each list getter returns the
 * live list. Every toXml here writes only an empty element named by the tag, none of the settings.
 */
package com.ralnotra.common.file;

import com.ralnotra.common.xml.ArborXmlUtil;
import com.ralnotra.common.xml.XmlString;
import com.ralnotra.common.xml.arbor.ArborException;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FilePacket implements XmlString {
	/**
	 * Kept in creation order, which decides the winner when aliases repeat.
	 */
	private List<XFileFramework> fileFrameworks = new ArrayList();

	/**
	 * Adds the framework to the list before returning it, so it is registered even if never filled
	 * in.
	 */
	public XFileFramework createFileFramework() {
		XFileFramework fileFramework = new XFileFramework();
		this.fileFrameworks.add(fileFramework);
		return fileFramework;
	}

	/**
	 * Linear scan returning the first framework, in creation order, whose alias equals the
	 * argument, or null if none does; frameworks left at the default alias "" match a query for
	 * "". Each framework's alias must be non-null, because equals is called on it.
	 */
	public XFileFramework getFileFrameworkByAlias(String alias) {
		Iterator<XFileFramework> iterator = this.fileFrameworks.iterator();
		XFileFramework fileFramework;
		do {
			if (!iterator.hasNext()) {
				return null;
			}
			fileFramework = iterator.next();
		} while (!fileFramework.getAlias().equals(alias));

		return fileFramework;
	}

	/**
	 * Returns the live list, so additions or removals through it change this packet.
	 */
	public List<XFileFramework> getFileFrameworks() {
		return this.fileFrameworks;
	}

	/**
	 * Writes just an open and a close tag: tag "packet" yields "<packet>", a newline, then
	 * "</packet>"; no fields or children are written.
	 */
	public void toXml(String tag, StringBuilder builder) {
		builder.append("<").append(tag);
		builder.append(">\n");
		builder.append("</").append(tag).append(">");
	}

	/**
	 * Starts from an empty packet and lets ArborXmlUtil.buildObject fill it from the file; its
	 * ArborException propagates to the caller.
	 */
	public static FilePacket xmlToBean(File file) throws ArborException {
		FilePacket bean = new FilePacket();
		ArborXmlUtil.buildObject(bean, file);
		return bean;
	}

	public static FilePacket strToBean(String xmlStr) throws ArborException {
		FilePacket bean = new FilePacket();
		ArborXmlUtil.buildObject(bean, xmlStr);
		return bean;
	}

	public static class XBuildObject implements XmlString {
		private String lineParseProxy;
		/**
		 * As a Java literal this is a backslash then a pipe, the regex form that matches a literal
		 * '|'.
		 */
		private String splitflag = "\\|";
		private String dataDispose;
		private String dataDisposeProp;
		/**
		 * Default policy class name, kept unless setFailProcessPolicy replaces it; stored here
		 * only as text.
		 */
		private String failProcessPolicy = "com.ralnotra.common.file.impl.SimpleFailProcessPolicy";
		private String failProcessPolicyProp;

		public String getFailProcessPolicy() {
			return this.failProcessPolicy;
		}

		public void setFailProcessPolicy(String failProcessPolicy) {
			this.failProcessPolicy = failProcessPolicy;
		}

		public String getFailProcessPolicyProp() {
			return this.failProcessPolicyProp;
		}

		public void setFailProcessPolicyProp(String failProcessPolicyProp) {
			this.failProcessPolicyProp = failProcessPolicyProp;
		}

		public String getLineParseProxy() {
			return this.lineParseProxy;
		}

		public void setLineParseProxy(String lineParseProxy) {
			this.lineParseProxy = lineParseProxy;
		}

		public String getSplitflag() {
			return this.splitflag;
		}

		public void setSplitflag(String splitflag) {
			this.splitflag = splitflag;
		}

		public String getDataDispose() {
			return this.dataDispose;
		}

		public void setDataDispose(String dataDispose) {
			this.dataDispose = dataDispose;
		}

		public String getDataDisposeProp() {
			return this.dataDisposeProp;
		}

		public void setDataDisposeProp(String dataDisposeProp) {
			this.dataDisposeProp = dataDisposeProp;
		}

		public void toXml(String tag, StringBuilder builder) {
			builder.append("<").append(tag);
			builder.append(">\n");
			builder.append("</").append(tag).append(">");
		}
	}

	/**
	 * Per-file settings: marker strings, two int line settings, head and body definition lists,
	 * one optional build object and one optional props container.
	 */
	public static class XFileFramework implements XmlString {
		/**
		 * Defaults to "" rather than null, so getFileFrameworkByAlias can call equals on it
		 * without a null check.
		 */
		private String alias = "";

		private String bodyStartFlag;

		private String bodyEndFlag;

		/**
		 * Both line settings start at -1 until a setter supplies a value.
		 */
		private int bodyStartLine = -1;

		private int bodyEndLine = -1;

		private String ignoreLine;

		private String matchLine;

		private String headPatterFormat;

		private XBuildObject buildObject;

		private XProps props;

		public String getAlias() {
			return this.alias;
		}

		public void setAlias(String alias) {
			this.alias = alias;
		}

		public String getIgnoreLine() {
			return this.ignoreLine;
		}

		public void setIgnoreLine(String ignoreLine) {
			this.ignoreLine = ignoreLine;
		}

		public String getMatchLine() {
			return this.matchLine;
		}

		public void setMatchLine(String matchLine) {
			this.matchLine = matchLine;
		}

		public int getBodyStartLine() {
			return this.bodyStartLine;
		}

		public void setBodyStartLine(int bodyStartLine) {
			this.bodyStartLine = bodyStartLine;
		}

		public int getBodyEndLine() {
			return this.bodyEndLine;
		}

		public void setBodyEndLine(int bodyEndLine) {
			this.bodyEndLine = bodyEndLine;
		}

		/**
		 * Initialised at construction even though declared after the methods above, and no setter
		 * replaces them, so both lists are never null.
		 */
		private List<XHeadDefine> headDefines = new ArrayList();

		private List<XBodyDefine> bodyDefines = new ArrayList();

		public XBuildObject getBuildObject() {
			return this.buildObject;
		}

		/**
		 * Replaces any earlier build object; only the most recent one is kept, and getBuildObject
		 * is null until this runs.
		 */
		public XBuildObject createBuildObject() {
			XBuildObject buildObject = new XBuildObject();
			this.buildObject = buildObject;
			return buildObject;
		}

		/**
		 * Same replace-on-create rule as createBuildObject; getProps returns null until this is
		 * called.
		 */
		public XProps createProps() {
			XProps props = new XProps();
			this.props = props;
			return props;
		}

		public XProps getProps() {
			return this.props;
		}

		public List<XBodyDefine> getBodyDefines() {
			return this.bodyDefines;
		}

		/**
		 * Appends in call order, so body definitions keep the order they were created in.
		 */
		public XBodyDefine createBodyDefine() {
			XBodyDefine bodyDefine = new XBodyDefine();
			this.bodyDefines.add(bodyDefine);
			return bodyDefine;
		}

		public List<XHeadDefine> getHeadDefines() {
			return this.headDefines;
		}

		public String getHeadPatterFormat() {
			return this.headPatterFormat;
		}

		public void setHeadPatterFormat(String headPatterFormat) {
			this.headPatterFormat = headPatterFormat;
		}

		/**
		 * Appends to headDefines in call order, mirroring createBodyDefine.
		 */
		public XHeadDefine createHeadDefine() {
			XHeadDefine headDefine = new XHeadDefine();
			this.headDefines.add(headDefine);
			return headDefine;
		}

		public String getBodyStartFlag() {
			return this.bodyStartFlag;
		}

		public void setBodyStartFlag(String bodyStartFlag) {
			this.bodyStartFlag = bodyStartFlag;
		}

		public String getBodyEndFlag() {
			return this.bodyEndFlag;
		}

		public void setBodyEndFlag(String bodyEndFlag) {
			this.bodyEndFlag = bodyEndFlag;
		}

		public void toXml(String tag, StringBuilder builder) {
			builder.append("<").append(tag);
			builder.append(">\n");
			builder.append("</").append(tag).append(">");
		}
	}

	public static class XHeadDefine implements XmlString {
		private String name;
		private String des;
		/**
		 * Holds a type name; if handed to DefineType.converByName, null or unknown names become
		 * STRING.
		 */
		private String defineType;
		private String keyFlag;

		/**
		 * Defaults to "" while keyFlag defaults to null, so getEndFlag returns null only after
		 * setEndFlag(null).
		 */
		private String endFlag = "";

		public String getKeyFlag() {
			return this.keyFlag;
		}

		public void setKeyFlag(String keyFlag) {
			this.keyFlag = keyFlag;
		}

		public String getEndFlag() {
			return this.endFlag;
		}

		public void setEndFlag(String endFlag) {
			this.endFlag = endFlag;
		}

		public String getName() {
			return this.name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDes() {
			return this.des;
		}

		public void setDes(String des) {
			this.des = des;
		}

		public String getDefineType() {
			return this.defineType;
		}

		public void setDefineType(String defineType) {
			this.defineType = defineType;
		}

		public void toXml(String tag, StringBuilder builder) {
			builder.append("<").append(tag);
			builder.append(">\n");
			builder.append("</").append(tag).append(">");
		}
	}

	public static class XBodyDefine implements XmlString {
		/**
		 * Set to 0 explicitly; index, startPoint and endPoint also start at 0 as int fields.
		 */
		private int line = 0;
		private int index;
		private String key;
		/**
		 * Type name string, read the same way as XHeadDefine.defineType.
		 */
		private String defineType;
		private int startPoint;
		private int endPoint;

		public int getLine() {
			return this.line;
		}

		public void setLine(int line) {
			this.line = line;
		}

		public int getIndex() {
			return this.index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public String getKey() {
			return this.key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getDefineType() {
			return this.defineType;
		}

		public void setDefineType(String defineType) {
			this.defineType = defineType;
		}

		public int getStartPoint() {
			return this.startPoint;
		}

		public void setStartPoint(int startPoint) {
			this.startPoint = startPoint;
		}

		public int getEndPoint() {
			return this.endPoint;
		}

		public void setEndPoint(int endPoint) {
			this.endPoint = endPoint;
		}

		public void toXml(String tag, StringBuilder builder) {
			builder.append("<").append(tag);
			builder.append(">\n");
			builder.append("</").append(tag).append(">");
		}
	}

	public static class XProp implements XmlString {
		private String key;
		private String value;

		public String getKey() {
			return this.key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getValue() {
			return this.value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public void toXml(String tag, StringBuilder builder) {
			builder.append("<").append(tag);
			builder.append(">\n");
			builder.append("</").append(tag).append(">");
		}
	}

	public static class XProps implements XmlString {
		/**
		 * Package-private and returned live by getProps; props keep creation order.
		 */
		List<XProp> propList = new ArrayList();

		/**
		 * Adds the prop before returning it, so it stays listed with null key and value if never
		 * filled.
		 */
		public XProp createProp() {
			XProp prop = new XProp();
			this.propList.add(prop);
			return prop;
		}

		public List<XProp> getProps() {
			return this.propList;
		}

		public void toXml(String tag, StringBuilder builder) {
			builder.append("<").append(tag);
			builder.append(">\n");
			builder.append("</").append(tag).append(">");
		}
	}
}
