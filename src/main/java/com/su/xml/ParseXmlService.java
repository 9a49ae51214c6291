/*
 * Flattens the reflect.xml resource on the class path into one string per entry for setup by
 * reflection.
 */
package com.su.xml;

import org.dom4j.Attribute;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取类路径下的reflect.xml，得到需要通过反射注册的监听器
 */
public class ParseXmlService {

	/**
	 * 根元素的每个子元素一项：元素名、各属性名和属性值，以"="连接，
	 * 如 CmdListener=name=com.su.infrared.InfraredController=init=getInstance
	 */
	public List<String> getReflectParams() throws DocumentException {
		Element root = new SAXReader().read(
				ParseXmlService.class.getClassLoader().getResource("reflect.xml"))
				.getRootElement();
		List<String> params = new ArrayList<String>();
		// Only direct children of the root count; nested elements and text are ignored, and an
		// element with no attributes yields just its name.
		for (Element element : root.elements()) {
			String param = element.getName();
			for (Attribute attribute : element.attributes()) {
				param += "=" + attribute.getName() + "=" + attribute.getValue();
			}
			params.add(param);
		}
		return params;
	}
}
