/*
 * Tests that localised strings come first from the resource named by the loaded settings, then
 * from a locale set with initLocalResource.
 */
package com.jalnevo.jar.resource;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.jalnevo.jar.common.app.config.AppConfigManager;

public class LanguageResourceTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void stringsFollowTheLoadedSettingsThenTheNewLocale() throws Exception {
		File file = folder.newFile();
		Files.write(file.toPath(), ("<mspweb><record name='language' value='en'/><record name='country' value='US'/>"
				+ "<record name='resFile' value='testlang'/></mspweb>").getBytes(StandardCharsets.UTF_8));
		// LanguageResource reads the settings when it is first used.
		AppConfigManager.loadDataFromXml(file.getPath());

		assertEquals("Hello", LanguageResource.getString("greeting"));
		// A key with no entry comes back as the key itself.
		assertEquals("missing", LanguageResource.getString("missing"));
		assertEquals("en", LanguageResource.getLang());

		// Arguments are resource name, country, then language; switching to zh and CN changes both
		// the strings and getLang.
		LanguageResource.initLocalResource("testlang", "CN", "zh");
		assertEquals("\u4f60\u597d", LanguageResource.getString("greeting"));
		assertEquals("zh", LanguageResource.getLang());
	}
}
