/*
 * Parses an XML string into nested LinkedHashMaps keyed by each child element's local name.
 * element2Map walks only the direct element children, recursing when a child has element children
 * of its own and otherwise taking the child's text. Repeated names collect into a List in document
 * order, and map order follows the first appearance of each name.
 */
package com.ralviria.dxck.util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * XML转Map：根节点的子节点按名字（去掉命名空间前缀）存放，
 * 有子节点的转为Map，同名的多个节点转为List，文本节点取其文本
 */
public class XmlUtils {

    public static Map<String, Object> Dom2Map(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed because getLocalName() returns null on a parse that is not
        // namespace aware; with it, <ns:Name> is stored under Name.
        factory.setNamespaceAware(true);
        Element root = factory.newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        return element2Map(root);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> element2Map(Element element) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element child = (Element) node;
            // An element that has both text and child elements keeps only the map of its children,
            // and attributes are never read.
            Object value = hasChildElement(child) ? element2Map(child) : child.getTextContent();
            // Values are only Maps or Strings, so a List found here is always one built by this
            // loop. For example, <a>1</a><a>2</a><a>3</a> becomes a → ["1","2","3"]: the first
            // stores "1", the second wraps both in a new list, and the third appends.
            Object old = map.get(child.getLocalName());
            if (old == null) {
                map.put(child.getLocalName(), value);
            } else if (old instanceof List) {
                ((List<Object>) old).add(value);
            } else {
                List<Object> list = new ArrayList<>();
                list.add(old);
                list.add(value);
                map.put(child.getLocalName(), list);
            }
        }
        return map;
    }

    private static boolean hasChildElement(Element element) {
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                return true;
            }
        }
        return false;
    }
}
