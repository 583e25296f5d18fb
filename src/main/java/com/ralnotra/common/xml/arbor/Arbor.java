/*
 * Parses XML into a DOM with the JDK's DocumentBuilder and hands the document element to an
 * EventProcessor, which fills the given root bean. An instance holds only the entity mapping table
 * and the name mapper, so mappings registered through setEntityMapping apply to every later
 * process call on that instance. Parser, I/O and configuration failures surface as ArborException
 * with the cause attached; null arguments are rejected with NullPointerException before any
 * parsing.
 */
package com.ralnotra.common.xml.arbor;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Arbor 生成XMLBean映射
 *
 */
public class Arbor {

    /**
     * Keys are public or system identifiers and values are resource paths; the resolver tries the
     * public id first.
     */
    private Map<String, String> resolveEntityMapping = new HashMap<String, String>();

    /**
     * Used by the source and stream entry points; the Element overload takes its mapper as an
     * argument instead.
     */
    private NameMapper nameMapper = NameMapper.STANDARD;

    public Arbor() {
    }

    /**
     * 添加外部DTD映射
     *
     * @param publicId
     * @param path
     */
    public void setEntityMapping(String publicId, String path) {
        // A later call with the same id replaces the earlier path.
        resolveEntityMapping.put(publicId, path);
    }

    /**
     * XML解析为bean.
     *
     * @param rootBean
     * @param inputSource
     */
    public void process(Object rootBean, InputSource inputSource) throws ArborException {
        if (rootBean == null) {
            throw new NullPointerException("rootbean cannot be null.");
        }
        if (inputSource == null) {
            throw new NullPointerException("inputSource cannot be null");
        }

        // Creation DOM
        DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder dombuilder = domfac.newDocumentBuilder();
            // The resolver reads resolveEntityMapping while the parser meets external DTDs or
            // entities, so mappings must be registered before this call.
            EntityResolver resolver = new EntityResolverImp();
            dombuilder.setEntityResolver(resolver);
            Document doc = dombuilder.parse(inputSource);
            // xml->dom success
            process(rootBean, doc.getDocumentElement(), nameMapper);
        } catch (SAXException e) {
            // process error
            throw new ArborException("\ufffd\ufffd\ufffd\ufffd XML \ufffd\ufffd\ufffd\ufffd.", e);
        } catch (IOException e) {
            throw new ArborException("\ufffd\ufffd\u0221  XML \ufffd\ufffd\ufffd\ufffd.", e);
        } catch (ParserConfigurationException e) {
            throw new ArborException("DOM \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd.", e);
        }
    }

    /**
     * XML解析为bean.
     *
     * @param rootBean
     * @param inStream
     */
    public void process(Object rootBean, InputStream inStream) throws ArborException {
        if (rootBean == null) {
            throw new NullPointerException("rootbean cannot be null.");
        }
        if (inStream == null) {
            throw new NullPointerException("InputStream cannot be null");
        }

        // Creation DOM
        DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder dombuilder = domfac.newDocumentBuilder();
            EntityResolver resolver = new EntityResolverImp();
            dombuilder.setEntityResolver(resolver);
            // The stream is not closed here; the caller owns it.
            Document doc = dombuilder.parse(inStream);
            // xml->dom success
            process(rootBean, doc.getDocumentElement(), nameMapper);
        } catch (SAXException e) {
            // process error
            throw new ArborException("\ufffd\ufffd\ufffd\ufffd XML \ufffd\ufffd\ufffd\ufffd.", e);
        } catch (IOException e) {
            throw new ArborException("\ufffd\ufffd\u0221  XML \ufffd\ufffd\ufffd\ufffd.", e);
        } catch (ParserConfigurationException e) {
            throw new ArborException("DOM \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd.", e);
        }
    }

    /**
     * DOM 解析.
     *
     * @param rootBean
     * @param element
     * @param mapper
     */
    public void process(Object rootBean, Element element, NameMapper mapper) throws ArborException {
        // Each call gets its own processor and stack, so a failed mapping leaves no state behind
        // for the next call.
        EventProcessor processor = new EventProcessor(rootBean, mapper);
        try {
            processor.parseElement(element);
        } catch (ArborException e) {
            // ArborException passes through unchanged; anything else, including runtime failures
            // inside the DOM walk, is wrapped with its cause.
            throw e;
        } catch (Exception e) {
            throw new ArborException("error processing DOM", e);
        }
    }

    private final class EntityResolverImp implements EntityResolver {

        @Override
        public InputSource resolveEntity(final String publicId, String systemId) throws SAXException, IOException {
            // The system id is consulted only when the public id has no mapping.
            String mapString = resolveEntityMapping.get(publicId);
            if (mapString == null) {
                mapString = resolveEntityMapping.get(systemId);
            }

            if (mapString != null) {
                // getClass() is this inner class, so a relative path resolves against the arbor
                // package and a leading slash means the classpath root; the context class loader
                // is the fallback and treats the path as root-relative.
                InputStream is = getClass().getResourceAsStream(mapString);
                if (is == null) {
                    ClassLoader cl = Thread.currentThread().getContextClassLoader();
                    if (cl != null) {
                        is = cl.getResourceAsStream(mapString);
                    }
                }
                // A mapped path whose resource cannot be found falls through to the empty source,
                // exactly like an unmapped id.
                if (is != null) {
                    InputSource source = new InputSource(is);
                    source.setPublicId(publicId);
                    source.setSystemId(systemId);
                    return source;
                }
            }
            // unmapped external entities resolve to nothing instead of being fetched
            return new InputSource(new StringReader(""));
        }
    }
}
