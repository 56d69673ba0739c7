package com.seltelin.i18n;

import java.text.DateFormat;
import java.util.Date;

/**
 * A date and time shown in the current locale
 */
public class I18nDate {

	private Date date;

	public I18nDate() {
		this(System.currentTimeMillis());
	}

	public I18nDate(long millis) {
		date = new Date(millis);
	}

	/**
	 * @return the medium date and time in the current locale
	 */
	public String toString() {
		return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM,
				LocaleKeys.getInstance().getCurrentLocale()).format(date);
	}
}
