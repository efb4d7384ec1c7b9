/*
 * Models one translation lookup: the query text, one basic entry with UK and US phonetics and
 * explanation lines, and a list of web entries that map a key to several strings. Two inner
 * classes hold these nested parts.
 */
package com.beltadex.magicen.adr.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TranslateResult implements Serializable {

	private String query;
	private BasicTranslate basic;
	private List<WebTranslate> web;

	public BasicTranslate getBasic() {
		return basic;
	}

	public String getQuery() {
		return query;
	}

	public List<WebTranslate> getWeb() {
		return web;
	}

	public void setBasic(BasicTranslate basic) {
		this.basic = basic;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public void setWeb(List<WebTranslate> web) {
		this.web = web;
	}

	/**
	 * A non-static inner class, so each instance holds a hidden reference to an enclosing
	 * TranslateResult and must be created from one, as outer.new BasicTranslate().
	 */
	public class BasicTranslate implements Serializable {
		/**
		 * Gson reads the hyphenated JSON key into this field, because a hyphen cannot appear in a
		 * Java name.
		 */
		@SerializedName("uk-phonetic")
		private String ukPhonetic;
		@SerializedName("us-phonetic")
		private String usPhonetic;
		private List<String> explains;

		public List<String> getExplains() {
			return explains;
		}

		public String getUkPhonetic() {
			return ukPhonetic;
		}

		public String getUsPhonetic() {
			return usPhonetic;
		}

		public void setExplains(List<String> explains) {
			this.explains = explains;
		}

		public void setUkPhonetic(String ukPhonetic) {
			this.ukPhonetic = ukPhonetic;
		}

		public void setUsPhonetic(String usPhonetic) {
			this.usPhonetic = usPhonetic;
		}
	}

	/**
	 * Also a non-static inner class that needs an enclosing TranslateResult instance. One key maps
	 * to several strings, kept in order as a list.
	 */
	public class WebTranslate implements Serializable {
		private String key;
		private List<String> value;

		public String getKey() {
			return key;
		}

		public List<String> getValue() {
			return value;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public void setValue(List<String> value) {
			this.value = value;
		}

	}
}
