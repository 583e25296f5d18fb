package com.ralnotra.common.file.spi;

import java.util.Map;

/**
 * 行解析的代理。针对[文件头][文件体行][文件尾]等具体行的解析方式不固定，
 * 由各实现子类负责实现。
 */
public interface LineParseProxy {
	
	//字段定义列表的key名
	public static final String BODYDEFINEKEY = "BodyDefinelist";
	
	/*
	 * 解析剪贴行，并输出一行内分解后的多个值，以字符串数组的方式输出
	 * @param line 即当前解析的行，返回数组中对应输出的一组解出值信息
	 * @return 返回被切割后的一个数组
	 */
	public String[] parse(String line);
	
	/*
	 * 解析剪贴行，并输出一行内分解后的多个值，以字符串数组的方式输出
	 * 有的列表并没有所谓的行这个概念，而只有一行的逻辑，这样也无所谓返回的就是一个
	 * @param lineNo 行号，默认是从0开始计数
	 * @param line 剪贴后的一行或某种意义上的一条数据
	 * @return 返回被切割后的一个数组
	 */
	public String[] parse(int lineNo,String line);
	
	/**
	 * 初始化的文件解析参数，由各实现类读取来初始化参数
	 * @param params 查找指定参数
	 */
	public void init(Map<String,Object> params);
}
