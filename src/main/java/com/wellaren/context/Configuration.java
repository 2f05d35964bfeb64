/*
 * Gson fills these fields; keys missing from the JSON leave them null.
 */
package com.wellaren.context;

/** The app's settings, read from assets/configuration.json: the field names are its keys. */
public class Configuration {
	public Theme theme;
	public String forumUrl;

	public static class Theme {
		public String PrimaryBgColor;
		public String ActionBarBgColor;
	}
}
