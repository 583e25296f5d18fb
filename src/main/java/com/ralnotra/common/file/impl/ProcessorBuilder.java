/*
 * Turns one file framework of the parsed XML layout into a Processor for one data file. Head
 * definitions become a flat list, body definitions are grouped by record line, and the framework's
 * props are copied into a map shared with the plugins. The line parser, fail policy and data
 * dispose are then created by reflection and initialised, and finally wired into a ProcessorImpl
 * beside a DataReadImpl over the file. Any exception on the way is rethrown as a
 * BuildProcessorException that names the framework's alias.
 */
package com.ralnotra.common.file.impl;

import com.ralnotra.common.file.BuildProcessorException;
import com.ralnotra.common.file.DefineType;
import com.ralnotra.common.file.FailProcessPolicy;
import com.ralnotra.common.file.FilePacket;
import com.ralnotra.common.file.Processor;
import com.ralnotra.common.file.spi.DataDispose;
import com.ralnotra.common.file.spi.LineParseProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the processor of one file framework of the XML layout (FilePacket) for a data file: the
 * head and body definitions, the line parser, the data dispose and the fail policy that its build
 * object names, joined by a SimpleDataAnalysis and a DataReadImpl.
 */
public class ProcessorBuilder
{
    public static Processor build(FilePacket.XFileFramework framework, File file)
	    throws BuildProcessorException
    {
	try {
	    List<HeadDefine> headlist = new ArrayList<HeadDefine>();
	    for (FilePacket.XHeadDefine head : framework.getHeadDefines()) {
		headlist.add(new HeadDefine(framework.getHeadPatterFormat(), head.getName(),
			DefineType.converByName(head.getDefineType()), head.getKeyFlag(), head.getEndFlag()));
	    }
	    // Body fields grouped by the line of the record they are on.
	    List<List<BodyDefine>> bodylist = new ArrayList<List<BodyDefine>>();
	    for (FilePacket.XBodyDefine body : framework.getBodyDefines()) {
		while (bodylist.size() <= body.getLine())
		    bodylist.add(new ArrayList<BodyDefine>());
		bodylist.get(body.getLine()).add(new BodyDefine(body.getIndex(), body.getKey(),
			DefineType.converByName(body.getDefineType()), body.getStartPoint(), body.getEndPoint()));
	    }
	    Map<String, String> props = new HashMap<String, String>();
	    if (framework.getProps() != null) {
		for (FilePacket.XProp prop : framework.getProps().getProps())
		    props.put(prop.getKey(), prop.getValue());
	    }

	    FilePacket.XBuildObject buildObject = framework.getBuildObject();
	    // Starts from a copy of the props, so the parser and the dispose see the layout's props
	    // plus the body list, split flag and dispose prop; a prop with one of those names is
	    // overwritten.
	    Map<String, Object> params = new HashMap<String, Object>(props);
	    params.put(LineParseProxy.BODYDEFINEKEY, bodylist);
	    params.put("splitFlag", buildObject.getSplitflag());
	    if (buildObject.getDataDisposeProp() != null)
		params.put("dataDisposeProp", buildObject.getDataDisposeProp());

	    // Each named class needs a public no-argument constructor; a name that cannot be loaded
	    // fails here with ClassNotFoundException as the cause.
	    LineParseProxy lineParseProxy = (LineParseProxy) Class.forName(buildObject.getLineParseProxy()).newInstance();
	    lineParseProxy.init(params);
	    FailProcessPolicy failProcessPolicy = (FailProcessPolicy) Class.forName(buildObject.getFailProcessPolicy()).newInstance();
	    failProcessPolicy.init(buildObject.getFailProcessPolicyProp());
	    DataDispose dataDispose = (DataDispose) Class.forName(buildObject.getDataDispose()).newInstance();
	    dataDispose.init(params);

	    SimpleDataAnalysis dataAnalysis = new SimpleDataAnalysis(headlist, bodylist,
		    framework.getBodyStartFlag(), framework.getBodyEndFlag(), framework.getBodyStartLine(),
		    framework.getBodyEndLine(), framework.getIgnoreLine(), framework.getMatchLine(), props);
	    dataAnalysis.setLineParseProxy(lineParseProxy);

	    ProcessorImpl processor = new ProcessorImpl();
	    processor.setDataAnalysis(dataAnalysis);
	    processor.setDataDispose(dataDispose);
	    processor.setFailProcessPolicy(failProcessPolicy);
	    processor.setDataRead(new DataReadImpl(file));
	    return processor;
	}
	catch (Exception e) {
	    throw new BuildProcessorException("cannot build the processor of [" + framework.getAlias() + "]", e);
	}
    }
}
