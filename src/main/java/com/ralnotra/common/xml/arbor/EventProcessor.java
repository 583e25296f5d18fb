/*
 * Walks a DOM element tree depth-first and turns it into reflective calls on a bean graph. A stack
 * of wrappers tracks the current target: the root bean sits at the bottom, and each nested element
 * pushes either a child bean obtained from the parent's factory method or a text collector that
 * hands its text to the parent's setter when it closes. Attributes go to setters, text nodes go to
 * the top of the stack, and each closing tag pops the top and fires finished. A new instance is
 * meant for one parseElement call on the document element.
 */
package com.ralnotra.common.xml.arbor;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Stack;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Dom 事件过程
 * 
 */
class EventProcessor {

    /**
     * Nesting level of the element being handled; 1 means the document element, which pushes no
     * wrapper of its own.
     */
    private int depth = 0;

    /**
     * The top receives attributes, text and children; the bottom is the root bean's wrapper pushed
     * by the constructor.
     */
    private final Stack<StackElement> stack = new Stack<StackElement>();

    public EventProcessor(Object rootBean, NameMapper nameMapper) {
        stack.push(new BeanElement("<root>", rootBean, nameMapper));
    }

    /**
     * Comments and processing instructions are skipped, and CDATA sections arrive as Text because
     * they are Text nodes in DOM.
     */
    public void parseElement(Element element) throws ArborException {
        final String tagName = element.getTagName();
        final Map<String, String> attributes = getAttributes(element);
        startElement(tagName, attributes);

        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node item = nodeList.item(i);
            if (item instanceof Element) {
                // sub element
                Element e = (Element) item;
                parseElement(e);
            } else if (item instanceof Text) {
                // text
                Text t = (Text) item;
                // Every text node, including whitespace between child elements, goes to whatever
                // wrapper is on top.
                String text = t.getData();
                addText(text);
            }
        }
        endElement(tagName);
    }

    /**
     * 元素属性
     * 
     * @param element
     */
    private Map<String, String> getAttributes(final Element element) {
        NamedNodeMap map = element.getAttributes();
        Map<String, String> attributes = new LinkedHashMap<String, String>();
        for (int i = 0; i < map.getLength(); ++i) {
            Node node = map.item(i);
            attributes.put(node.getNodeName(), node.getNodeValue());
        }
        return attributes;
    }

    public void addText(String text) throws ArborException {
        StackElement element = stack.peek();
        element.addText(text);
    }

    private void startElement(String tagName, Map<String, String> attributes) throws ArborException {
        ++depth;

        StackElement element = stack.peek();
        try {
            // The document element maps onto the root bean itself: its attributes go to the root's
            // setters and its tag name is not used.
            if (depth == 1) {
                for (Map.Entry<String, String> entry: attributes.entrySet()) {
                    element.setAttribute(entry.getKey(), entry.getValue());
                }
            } else {
                // Attributes are applied only when a child bean exists; an element with no factory
                // method becomes a text collector and its attributes are dropped.
                StackElement child = element.createChild(tagName);
                if (child != null) {
                    for (Map.Entry<String, String> entry: attributes.entrySet()) {
                        child.setAttribute(entry.getKey(), entry.getValue());
                    }
                } else {
                    child = new AttributeElement(element, tagName);
                }
                stack.push(child);
            }
        } catch (ArborException ex) {
            throw ex;
        } catch (Exception e) {
            throw new ArborException("error handeling tag [" + tagName + "]", e);
        }
    }

    private void endElement(final String tagName) throws ArborException {
        // The pop runs after all of the element's attributes, text and children were applied;
        // closing the document element pops the root wrapper and leaves the stack empty.
        StackElement targetBean = stack.pop();
        if (targetBean != null) {
            targetBean.finished();
        }
        --depth;
    }

    interface StackElement {

        public void setAttribute(String attrName, String attrValue) throws ArborException;

        public StackElement createChild(String elementName) throws ArborException;

        public void addText(String text) throws ArborException;

        public void finished() throws ArborException;
    }

    /**
     * Stands in for an element with no factory method, such as <name>Ann</name>: its text
     * accumulates and, on close, becomes setName("Ann") on the parent. Attributes and nested
     * elements inside it are discarded.
     */
    static class AttributeElement implements StackElement {

        StackElement targetBean = null;
        String propertyName = null;
        StringBuffer value = null;

        public AttributeElement(StackElement targetBean, String propertyName) {
            this.targetBean = targetBean;
            this.propertyName = propertyName;
            value = new StringBuffer();
        }

        public void setAttribute(String name, String value) {

        }

        public StackElement createChild(String elementName) {
            return null;
        }

        public void addText(String text) {
            value.append(text);
        }

        /**
         * Runs once at the closing tag, so the parent sees all text pieces joined; it fails if the
         * parent has no matching one-argument setter.
         */
        public void finished() throws ArborException {
            targetBean.setAttribute(propertyName, value.toString());
        }

        public String toString() {
            return "@" + propertyName;
        }
    }

    /**
     * Wraps one bean and dispatches to its methods by reflection, using names from the NameMapper;
     * name is the element's tag and appears in error messages.
     */
    static class BeanElement implements StackElement {

        private final NameMapper nameMapper;

        private final String name;

        private Object target = null;

        private Class<?> klass = null;

        public BeanElement(String name, Object target, NameMapper mapper) {
            // A null target fails here, so a factory method returning null ends mapping with an
            // ArborException wrapping the NullPointerException.
            klass = target.getClass();
            this.name = name;
            this.target = target;
            this.nameMapper = mapper;
        }

        @Override
		public String toString() {
            return name;
        }

        @Override
		public void setAttribute(final String name, final String value) throws ArborException {
            String methodName = null;
            String fullMethodName = null;
            Method method = null;
            Class<?> paramType = null;
            Object parameter = null;
            try {
                methodName = nameMapper.mapAttribute(name);
                fullMethodName = klass.getName() + "." + methodName + "()";
                // Unlike elements and text, an attribute without a matching one-argument setter is
                // an error rather than being ignored.
                method = IntrospectionUtil.getMethod(klass, methodName, 1);
                // Attempt to convert value to proper type
                paramType = method.getParameterTypes()[0];
                // The string is converted to the setter's parameter type first; any exception from
                // lookup, conversion or the call is wrapped.
                parameter = IntrospectionUtil.convert(value, paramType);
                // Run the method
                method.invoke(target, parameter);
            } catch (Exception e) {
                throw new ArborException("unable to set attribute [" + name + "=\"" + value + "\"] using " + fullMethodName
                                         + " with <" + name + "> Data", e);
            }
        }

        @Override
		public StackElement createChild(String elementName) throws ArborException {
            BeanElement beanWrapper = null;
            String methodName = nameMapper.mapElement(elementName);

            try {
                // Factory methods take no arguments and return the child bean to fill; a missing
                // one yields null, so startElement falls back to a text collector.
                Method method = IntrospectionUtil.getMethod(klass, methodName, 0);
                
                // create child bean
                Object obj = method.invoke(target);
                beanWrapper = new BeanElement(elementName, obj, nameMapper);
            } catch (NoSuchMethodException ignore) {
            } catch (Exception e) {
                throw new ArborException("error calling method : " + methodName + " with <" + name + "> TAG", e);
            }
            return beanWrapper;
        }

        @Override
		public void addText(final String text) throws ArborException {
            Method method = null;
            String methodName = null;
            try {
                // Text arrives per DOM text node, so addText may run several times for one
                // element; a bean without the method silently drops its text.
                methodName = nameMapper.mapText();
                method = IntrospectionUtil.getMethod(klass, methodName, 1);
                method.invoke(target, text);
            } catch (NoSuchMethodException ignore) {
            } catch (Exception e) {
                throw new ArborException("error calling addText method : " + methodName + " with <" + name + "> TAG", e);
            }
        }

        @Override
		public void finished() throws ArborException {
            // Only beans implementing LifecycleListener are notified, once per closing tag, after
            // their attributes and children are set.
            if (target instanceof LifecycleListener) {
                LifecycleListener finishedListener = (LifecycleListener) target;
                try {
                    finishedListener.finished();
                } catch (Exception e) {
                    throw new ArborException("error notifying of close tag </" + name + ">", e);
                }
            }
        }
    }
}
