/*
 * Read-only pair of English and Chinese text with no setters; both fields are null unless
 * deserialized.
 */
package com.beltadex.magicen.adr.model;

import java.io.Serializable;

/**
 * 例句或词组：英文和中文
 */
public class Sentence implements Serializable {

	private String english;
	private String chinese;

	public String getChinese() {
		return chinese;
	}

	public String getEnglish() {
		return english;
	}

}
