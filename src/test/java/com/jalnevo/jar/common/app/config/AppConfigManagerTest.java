/*
 * Tests the static settings store by writing small XML files to a temporary folder, loading them
 * and reading typed values back. The cases show that record names are matched without regard to
 * case, that each load replaces all earlier records, and that updateLanguage rewrites only the
 * language and country records of a file.
 */
package com.jalnevo.jar.common.app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AppConfigManagerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Wraps the given records in an mspweb root, writes them as UTF-8 to a new file in the
	 * temporary folder and returns its path, so each call gets its own file.
	 */
	private String settings(String records) throws Exception {
		File file = folder.newFile();
		Files.write(file.toPath(), ("<mspweb>" + records + "</mspweb>").getBytes(StandardCharsets.UTF_8));
		return file.getPath();
	}

	@Test
	public void loadDataFromXmlReadsTypedRecords() throws Exception {
		// The records cover an int and a double chosen by the type attribute, a value given as
		// element text, a value attribute beside element text, a name repeated with other case, an
		// int that does not parse, and a record with no name.
		AppConfigManager.loadDataFromXml(settings("<record name='Port' type='int' value='7100'/>"
				+ "<record name='ratio' type='double' value='0.5'/>"
				+ "<record name='title'>MSP</record>"
				+ "<record name='mode' value='attribute'>text</record>"
				+ "<record name='PORT' type='int' value='9'/>"
				+ "<record name='bad' type='int' value='x'/>"
				+ "<record value='nameless'/>"));

		// Lookup ignores case: "port" finds "Port", and the later "PORT" record with value 9 does
		// not replace the first record's 7100.
		assertEquals(7100, AppConfigManager.getIntValue("port"));
		assertEquals(0.5, AppConfigManager.getDoubleValue("RATIO"), 0);
		assertEquals("MSP", AppConfigManager.getStringValue("Title"));
		// When a record has both, the value attribute wins over the element text.
		assertEquals("attribute", AppConfigManager.getStringValue("mode"));
		// A record whose int value fails to parse is left out, so its key gives null.
		assertNull(AppConfigManager.getKeyValue("bad"));
		// Asking for an int from a text record gives 0 rather than an exception.
		assertEquals(0, AppConfigManager.getIntValue("title"));

		// Loading a second file drops every record of the first.
		AppConfigManager.loadDataFromXml(settings("<record name='other' value='x'/>"));
		assertNull(AppConfigManager.getKeyValue("port"));
		assertEquals("x", AppConfigManager.getStringValue("other"));

		// A file that does not exist still clears the store.
		AppConfigManager.loadDataFromXml(new File(folder.getRoot(), "missing.xml").getPath());
		assertNull(AppConfigManager.getKeyValue("other"));
	}

	@Test
	public void getAttributeValueOfFoundNodeOrNull() throws Exception {
		Document document = DocumentHelper.parseText("<mspweb><record name='a' value='1'/></mspweb>");

		assertEquals("1", AppConfigManager.getAttributeValue(document, "/mspweb/record[@name='a']", "value"));
		assertNull(AppConfigManager.getAttributeValue(document, "/mspweb/none", "value"));
	}

	@Test
	public void updateLanguageRewritesCountryAndLanguage() throws Exception {
		String file = settings("<record name='language' value='en'/><record name='country' value='US'/>"
				+ "<record name='resFile' value='testlang'/>");

		// updateLanguage takes country before language; reloading the file shows both rewritten
		// while resFile keeps its value.
		assertTrue(AppConfigManager.updateLanguage(file, "CN", "zh"));
		AppConfigManager.loadDataFromXml(file);
		assertEquals("CN", AppConfigManager.getStringValue("country"));
		assertEquals("zh", AppConfigManager.getStringValue("language"));
		assertEquals("testlang", AppConfigManager.getStringValue("resFile"));

		// A missing file makes updateLanguage return false.
		assertFalse(AppConfigManager.updateLanguage(new File(folder.getRoot(), "missing.xml").getPath(), "CN", "zh"));
	}
}
