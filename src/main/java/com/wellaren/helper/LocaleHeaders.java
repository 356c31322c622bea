package com.wellaren.helper;

import android.content.Context;

import java.util.Locale;

/**
 * HTTP headers that follow the device's locale.
 */
public final class LocaleHeaders {

	/** The locale's language tag first, then its bare language, for example "de-AT,de;q=0.8". */
	@SuppressWarnings("deprecation")
	public static String getAcceptLanguage(Context context) {
		// This is the configuration's primary locale. The deprecated field is why the warning is
		// suppressed.
		Locale locale = context.getResources().getConfiguration().locale;
		return locale.toLanguageTag() + "," + locale.getLanguage() + ";q=0.8";
	}
}
