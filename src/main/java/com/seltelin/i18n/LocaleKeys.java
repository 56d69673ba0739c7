package com.seltelin.i18n;

import com.seltelin.config.FilesystemSyamProperties;

import java.util.Locale;

/**
 * The locale that the console's text is shown in
 */
public class LocaleKeys {

	private static LocaleKeys instance = null;

	public static LocaleKeys getInstance() {
		if(null == instance) {
			instance = new LocaleKeys();
		}
		return instance;
	}

	/**
	 * @return the locale setting (such as en_US), else the JVM's default locale
	 */
	public Locale getCurrentLocale() {
		String locale = new FilesystemSyamProperties().getProperty("locale");
		if(locale == null || locale.trim().equals("")) {
			return Locale.getDefault();
		}
		return Locale.forLanguageTag(locale.trim().replace('_', '-'));
	}
}
