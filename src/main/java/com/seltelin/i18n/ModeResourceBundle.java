package com.seltelin.i18n;

import com.seltelin.smc.ProductMode;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * A resource bundle whose keys may have a variant for each product mode: key_server, key_desktop
 */
public class ModeResourceBundle {

	private ResourceBundle bundle;

	public ModeResourceBundle(String baseName, Locale locale) {
		bundle = ResourceBundle.getBundle(baseName, locale);
	}

	public String getString(String key) {
		return bundle.getString(key);
	}

	/**
	 * @return the key's variant for the mode where the bundle has one, else the plain key
	 */
	public String getString(ProductMode mode, String key) {
		String modeKey = key + "_" + mode.name().toLowerCase();
		return bundle.getString(bundle.containsKey(modeKey) ? modeKey : key);
	}
}
