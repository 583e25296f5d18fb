/*
 * Static shortcuts that map XML from a string, a stream or a file onto an existing bean. Each
 * overload ends in a fresh Arbor whose entity table is empty, so every external entity resolves to
 * empty input. The file overload opens its own stream, hands it to the stream overload and closes
 * it afterwards.
 */
package com.ralnotra.common.xml;

import com.ralnotra.common.xml.arbor.Arbor;
import com.ralnotra.common.xml.arbor.ArborException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.xml.sax.InputSource;

/**
 * Arbor 生成XMLBean映射
 *
 */
public class ArborXmlUtil {

    /**
     * 解析XML为bean
     *
     * @param bean
     * @param xmlStr
     * @throws ArborException
     */
    public static void buildObject(Object bean, String xmlStr) throws ArborException {
        StringReader stringReader = new StringReader(xmlStr);
        InputSource inputSource = new InputSource(stringReader);

        Arbor arbor = new Arbor();
        arbor.process(bean, inputSource);
    }

    /**
     * 解析XML为bean
     *
     * @param bean
     * @param in
     * @throws ArborException
     */
    public static void buildObject(Object bean, InputStream in) throws ArborException {
        Arbor arbor = new Arbor();
        arbor.process(bean, in);
    }

    /**
     * 解析XML为bean
     *
     * @param bean
     * @param f
     * @throws ArborException
     */
    public static void buildObject(Object bean, File f) throws ArborException {
        InputStream in;
        try {
            in = new FileInputStream(f);
        } catch (FileNotFoundException e) {
            // The original FileNotFoundException is not attached; only the file's path reaches the
            // caller.
            throw new ArborException("Miss " + f);
        }
        try {
            // Delegating to the stream overload keeps a single mapping path, and the finally
            // closes the file even when mapping throws.
            buildObject(bean, in);
        } finally {
            try {
                // A failure to close is swallowed so it cannot replace an ArborException already
                // in flight.
                in.close();
            } catch (IOException e) {

            }
        }
    }
}
