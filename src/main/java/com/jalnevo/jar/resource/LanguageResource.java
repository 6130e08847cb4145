/*
 * Holds the current locale and resource bundle used to look up localized strings. Their first
 * values come from the language, country and resFile entries of AppConfigManager when the class
 * loads, so that configuration must be loaded before this class is first used. initLocalResource
 * later replaces both.
 */
package com.jalnevo.jar.resource;

import com.jalnevo.jar.common.app.config.AppConfigManager;

import java.io.Serializable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class LanguageResource implements Serializable {
	
	private static final long serialVersionUID = 1L;

	/**
	 * 日志记录器
	 */
	private static final Logger logger = Logger.getLogger(LanguageResource.class);
	
	/**
	 * 本地化信息
	 */
	private static Locale locale = new Locale(AppConfigManager.getStringValue("language"),AppConfigManager.getStringValue("country"));
	/**
	 * 资源
	 */
	private static ResourceBundle res = ResourceBundle.getBundle(AppConfigManager.getStringValue("resFile"),locale);
	/**
	 * 静态实例
	 */
	private static LanguageResource instance = new LanguageResource();

	
	private LanguageResource() {
		
	}
	
	/**
	 * 获取静态实例
	 * @return
	 */
	public static LanguageResource getInstance(){
		return instance;
	}
	
	/**
	 * 加载本地化文件
	 * @param fileName 文件名
	 * @param country 所属国家
	 * @param language 语言版本
	 * @return 总是返回true
	 */
	public static synchronized boolean initLocalResource(String fileName,String country,String language){	

		logger.trace("fileName:"+fileName+";country:"+country+";language:"+language);
		// Both shared fields are replaced, so later getString and getLang calls from any caller
		// use the new locale.
		locale = new Locale(language,country);
		res = ResourceBundle.getBundle(fileName,locale);
		return true;
	}
	
	/**
	 * 获取指定key的对应值
	 * @param key
	 * @return
	 */
	public static String getString(String key){
		// A missing key returns the key itself. Other failures are logged and also return the key,
		// since v still holds it.
		String v=key;
		try{
			v= res.getString(key);
		}catch(MissingResourceException e){
			return key;
		}catch(Exception ex){
			logger.error(ex);
		} 
		return v;
	}
	
	public static String getLang(){
		return locale.getLanguage();
	}
}
