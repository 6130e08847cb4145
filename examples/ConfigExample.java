/*
 * Example of the settings store and the localised strings, run from the project's root after the
 * README's build:
 *
 *   java -cp "target/classes:target/dependency/*:examples" examples/ConfigExample.java FILE [LANGUAGE COUNTRY]
 *
 * Given LANGUAGE and COUNTRY it rewrites FILE's language and country, so run it on a copy.
 */
import com.jalnevo.jar.common.app.config.AppConfigManager;
import com.jalnevo.jar.resource.LanguageResource;

public class ConfigExample {

	public static void main(String[] args) {
		String file = args[0];
		// LanguageResource reads language, country and resFile when first used, so load first.
		AppConfigManager.loadDataFromXml(file);
		System.out.println("controlPort: " + AppConfigManager.getIntValue("controlPort"));
		System.out.println("sampleRatio: " + AppConfigManager.getDoubleValue("sampleRatio"));
		System.out.println("title: " + AppConfigManager.getStringValue("title"));
		System.out.println("language: " + LanguageResource.getLang());
		System.out.println("greeting: " + LanguageResource.getString("greeting"));
		if (args.length == 3) {
			AppConfigManager.updateLanguage(file, args[2], args[1]);
			AppConfigManager.loadDataFromXml(file);
			LanguageResource.initLocalResource(AppConfigManager.getStringValue("resFile"),
					AppConfigManager.getStringValue("country"), AppConfigManager.getStringValue("language"));
			System.out.println("language: " + LanguageResource.getLang());
			System.out.println("greeting: " + LanguageResource.getString("greeting"));
		}
	}
}
