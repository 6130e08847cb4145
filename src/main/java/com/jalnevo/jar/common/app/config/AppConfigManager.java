/*
 * Keeps a process-wide table of configuration values read from an XML file, keyed by the
 * lowercased record name, and offers typed lookups over it. loadDataFromXml must run first: until
 * then the table is null, so every getter returns null, 0 or 0.0. The table is shared static
 * state, cleared and refilled in place on each load. updateLanguage edits the country and language
 * records in a file on disk but leaves the loaded table alone, so a reload is needed before the
 * getters see its changes.
 */
package com.jalnevo.jar.common.app.config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

public class AppConfigManager {

	private final static Logger logger = Logger.getLogger(AppConfigManager.class);

	private static Map<String, Object> map = null;

	/**
	 * 创建不加载外部实体的SAXReader
	 */
	private static SAXReader createReader() {
		SAXReader reader = new SAXReader();
		// The three features stop the parser from fetching external entities or DTDs. If the
		// parser rejects one, the warning is logged and the reader is still returned with its
		// defaults.
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			logger.warn("set xml reader feature failed !", e);
		}
		return reader;
	}

	/**
	 * 从xml配置文件中读取信息
	 */
	public static void loadDataFromXml(String fileName) {

		if (map == null) {
			map = new Hashtable<String, Object>();
		}
		// The table is cleared before the read, so a file that fails to parse leaves it empty
		// rather than holding the previous values.
		map.clear();

		SAXReader reader = createReader();
		Document document = null;
		try {

			document = reader.read(fileName);
		} catch (DocumentException e) {
			logger.error("read file:" + fileName + " failed !", e);
			return;
		}

		// Only record elements directly under the mspweb root are read.
		List<Element> list = document.selectNodes("/mspweb/record");
		if (list == null) {
			logger.warn("find no  record config ! /mspweb/record !");
			return;
		}

		for (int i = 0; i < list.size(); i++) {
			Element e = list.get(i);
			if (e == null) {
				continue;
			}

			String vName = e.attributeValue("name");
			String text = e.getText();

			String vValue = e.attributeValue("value");
			String vType = e.attributeValue("type");

			// A value attribute wins; without one the element's text is used, e.g. <record
			// name="x">abc</record> yields "abc".
			if (vValue == null) {

				vValue = text;
			}
			try {

				// Records without a name are skipped. The first record for a given lowercased name
				// wins; later ones are logged and skipped.
				if (vName == null) {

					logger.error("name属性为空. value:" + vValue + ";vType:" + vType);
					continue;
				} else if (map.get(vName.toLowerCase()) != null) {

					logger.error("重复配置属性:" + vName + ";value:" + vValue + ";vType:" + vType);
					continue;
				}
				vName = vName.trim();

				// Keys are lowercased so lookups ignore case: name="Port" type="int" value="8080"
				// stores Integer 8080 under "port", and getIntValue("PORT") returns it. A value
				// that fails to parse is logged by the catch below and the record is left out. Any
				// type other than int or double stores the raw string.
				if ("int".equalsIgnoreCase(vType)) {

					map.put(vName.toLowerCase(), Integer.parseInt(vValue));
				} else if ("double".equalsIgnoreCase(vType)) {

					map.put(vName.toLowerCase(), Double.parseDouble(vValue));
				} else if ("string".equalsIgnoreCase(vType)) {
					map.put(vName.toLowerCase(), vValue);
				} else {
					map.put(vName.toLowerCase(), vValue);
				}
			} catch (Exception ex) {
				logger.error("解析错误:name:" + vName + ";vValue:" + vValue + ";type:" + vType, ex);
			}
		}
	}

	/**
	 * Returns 0 both when the key is absent and when the stored value is not an Integer, so 0
	 * cannot tell a missing key from a configured zero.
	 */
	public static int getIntValue(String key) {
		Object obj = getKeyValue(key);
		if (obj == null) {
			return 0;
		}

		try {
			return (Integer) obj;
		} catch (Exception ex) {
			logger.error("key:" + key , ex);
			return 0;
		}

	}

	/**
	 * Returns null for a missing key or for a non-String value, such as a record typed int.
	 */
	public static String getStringValue(String key) {
		Object obj = getKeyValue(key);
		if (obj == null) {
			return null;
		}

		try {
			return (String) obj;
		} catch (Exception ex) {
			logger.error("key:" + key , ex);
			return null;
		}
	}
	
	/**
	 * Only Double values come back. A record typed int gives 0.0, because an Integer cannot be
	 * cast to Double.
	 */
	public static double getDoubleValue(String key) {
		Object obj = getKeyValue(key);
		if (obj == null) {
			return 0.0;
		}

		try {
			return (Double) obj;
		} catch (Exception ex) {
			logger.error("key:" + key , ex);
			return 0.0;
		}
		
	}
	
	public static Object getKeyValue(String key){

		
		if( map == null || key == null )
			return null;
		
		// Lowercasing here matches the keys written by loadDataFromXml. A miss is logged at error
		// level and returns null.
		Object obj = map.get(key.toLowerCase());
		if( obj == null ){
			logger.error("find key value failed!  key:" + key);
		}
		return obj;
	}
	
	/**
	 * 从document文件中，获取xpath为xpath的节点中的属性为attributeName的属性值
	 * @param document
	 * @param xpath
	 * @param attributeName
	 * @return
	 */
	public static String getAttributeValue(Document document, String xpath, String attributeName) {
		// Only the first matching node is used.
		Node node = document.selectSingleNode(xpath);
		if (node == null) {
			logger.info("find no node !" + " xpath:" + xpath);
			return null;
		}

		return ((Element) node).attributeValue(attributeName);

	}
	
	public static boolean updateLanguage(String path,String country,String language){
	 	boolean flag = false;
		Document document; 
	 	
	 	try{
	 		SAXReader saxReader = createReader();
	 		document = saxReader.read(new File(path));
	 		Element root = document.getRootElement();
	 		// Only direct children of the root are scanned, matched on their name attribute
	 		// ignoring case. addAttribute replaces any existing value attribute.
	 		List<Element> list = root.elements();
		 	for(int i = 0; i < list.size(); i++){
		 		Element ele = list.get(i);
		 		if("country".equalsIgnoreCase(ele.attributeValue("name"))){
		 			ele.addAttribute("value", country);
		 			System.out.println(ele.attribute("value").getValue());
		 			logger.debug("更改后的国家信息：" + ele.attribute("value").getValue());
		 		}else if("language".equalsIgnoreCase(ele.attributeValue("name"))){
		 			ele.addAttribute("value", language);
		 			System.out.println(ele.attribute("value").getValue());
		 			logger.debug("更改后的语言信息：" + ele.attribute("value").getValue());
		 		}
		 	}
		 	OutputStreamWriter writer;
		 	try
		 	{
		 		// Overwrites the file at path in UTF-8. flag becomes true only once the write
		 		// completes; any failure in reading or writing prints a stack trace and returns
		 		// false.
		 		writer=new OutputStreamWriter(new FileOutputStream(path),"utf-8");
		 		XMLWriter xmlwrite=new XMLWriter(writer);
		 		xmlwrite.write(document);
		 		xmlwrite.close();
		 		flag = true;
		 	}catch(Exception e){
		 		e.printStackTrace();
		 	}
	 	}catch(Exception e){
	 		e.printStackTrace();
	 	}
	 		
	 	return flag;
	}
}
