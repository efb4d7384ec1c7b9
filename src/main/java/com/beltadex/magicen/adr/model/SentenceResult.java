/*
 * Extends Sentence with two audio strings, one for each accent, which are read and written through
 * plain accessors.
 */
package com.beltadex.magicen.adr.model;

public class SentenceResult extends Sentence {

	private String uk_audio;
	private String us_audio;

	public String getUk_audio() {
		return uk_audio;
	}

	public String getUs_audio() {
		return us_audio;
	}

	public void setUk_audio(String uk_audio) {
		this.uk_audio = uk_audio;
	}

	public void setUs_audio(String us_audio) {
		this.us_audio = us_audio;
	}

}
