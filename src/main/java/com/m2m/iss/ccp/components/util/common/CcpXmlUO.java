/*
 * Flattens an XML document into a map from the name of each direct child of the root to that
 * child's content. doXMLParse rewrites the first double-quoted encoding attribute to UTF-8 and
 * then encodes the text as UTF-8, so the declaration matches the bytes. It then parses with
 * external entities off. A child without elements stores its normalized text; otherwise
 * getChildrenText rebuilds the nested markup as a string.
 */
package com.m2m.iss.ccp.components.util.common;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * 
 * Util operation of XML config file
 */
public class CcpXmlUO {
	
	/**
	 * 
	 * XML配置文件解析方法
	 * 
	 * @param strContent
	 *            strContent
	 * @return Map<String, String>
	 * @throws JDOMException
	 *             JDOMException
	 * @throws IOException
	 *             IOException
	 */
	@SuppressWarnings("rawtypes")
	public static Map<String, String> doXMLParse(String strContent)
			throws JDOMException, IOException {
		String strResponse;

		// encoding=\"[^\"]*\" replace to encoding="UTF-8"
		String newStrContent = strContent.replaceFirst("encoding=\"[^\"]*\"",
				"encoding=\"UTF-8\"");
		// Empty input returns null rather than an empty map; a null strContent already fails at
		// replaceFirst.
		if (newStrContent == null || "".equals(newStrContent)) {
			return null;
		}

		// 使用Map来存储信息
		Map<String, String> map = new HashMap<String, String>();

		InputStream is = null;
		try {

			// 解析参数
			is = new ByteArrayInputStream(newStrContent.getBytes("UTF-8"));
			// 构建文档
			SAXBuilder sb = new SAXBuilder();
			// do not resolve external entities
			sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// Example: `<xml><a>1</a><b><c>2</c></b></xml>` yields {a=1, b=<c>2</c>}.
			Document doc = sb.build(is);
			// 从文档中得到根节点
			Element root = doc.getRootElement();
			for (Iterator ii = root.getChildren().iterator(); ii.hasNext();) {
				Element ee = (Element) ii.next();
				// 得到节点名
				String name = ee.getName();
				// 得到该节点下的所有子节点
				List children = ee.getChildren();
				// 如果没有子节点，直接put value
				if (children.isEmpty()) {
					strResponse = ee.getTextNormalize();
					// Repeated child names overwrite, so only the last one's value remains.
					map.put(name, strResponse);
				}
				// 如果有子节点
				else {
					// The parent's own text is dropped here; only its descendants' markup and text
					// are kept.
					strResponse = getChildrenText(children);
					map.put(name, strResponse);
				}
			}

		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return map;
	}

	/**
	 * XML解析辅助方法
	 * 
	 * @param ll
	 *            ll
	 * @return String
	 */
	@SuppressWarnings("rawtypes")
	public static String getChildrenText(List ll) {

		StringBuffer cha = new StringBuffer();
		String name;
		String value;
		// 判断父节点下子节点是否为空
		if (!ll.isEmpty()) {
			// 遍历父节点下的所有子节点
			for (Iterator iii = ll.iterator(); iii.hasNext();) {
				Element aa = (Element) iii.next();
				name = aa.getName();
				value = aa.getTextNormalize();

				List mm = aa.getChildren();

				// Attributes are dropped and names are written unescaped. Nested markup goes
				// before the element's own text, so `<x>a<y>b</y></x>` becomes `<x><y>b</y>a</x>`.
				cha.append("<" + name + ">");

				if (!mm.isEmpty()) {
					cha.append(getChildrenText(mm));
				}
				cha.append(new XMLOutputter().escapeElementEntities(value));
				cha.append("</" + name + ">");
			}
		}
		return cha.toString();
	}
}
