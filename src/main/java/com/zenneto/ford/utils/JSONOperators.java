/*
 * Reads string fields from org.json objects without throwing, and builds a fixed-shape PDF item
 * object. A missing or unreadable field gives null or the caller's default; PDFFileDetail fills
 * only the name and URL, leaving every other field at a fixed placeholder value.
 */
package com.zenneto.ford.utils;

import org.json.JSONObject;

public class JSONOperators {

	public static String getString(JSONObject json, String itemName) {
		String temp = null;
		try {
			temp = json.getString(itemName);
		} catch (Exception e) {

		}
		return temp;
	}

	public static String getString(JSONObject json, String itemName, String defaultValue) {
		String temp = defaultValue;
		try {
			// If the key is absent the default is returned as given, including a null default.
			temp = json.getString(itemName);
		} catch (Exception e) {

		}
		return temp;
	}

	public static class Generate {

		public static JSONObject PDFFileDetail(String pdfName, String pdfURL) {
			JSONObject temp = null;
			try {
				// JSONObject.quote adds the quotes and escapes the values, so quotes or
				// backslashes in the name or URL keep the JSON valid.
				String tempJSONString = "{\"Contents\": " + JSONObject.quote(pdfURL) + ", "
						+ "\"Files\": {"
						+ "\"PDFs\": [],"
						+ "\"Photos\": [],"
						+ "\"Videos\": [],"
						+ "\"Zips\": []},"
						+ " \"ID\": 0,"
						+ " \"Images\": {"
						+ "\"BigImage\": null,"
						+ "\"ThumbnailImage\": null},"
						+ "\"Name\": " + JSONObject.quote(pdfName) + ","
						+ "\"PageID\": 0,"
						+ "\"SpecialParameters\": [],"
						+ "\"SpotText\": \"\","
						+ "\"Type\": \"PDF\","
						+ "\"isOnlySandbox\": false,"
						+ "\"whenLastUpdate\": \"/Date(00000000000000+0300)/\","
						+ "\"whenLastUpdateFormatted\": \"2015-01-01\"}";
				temp = new JSONObject(tempJSONString);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return temp;
		}
	}

}
