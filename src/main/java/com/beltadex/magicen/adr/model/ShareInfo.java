/*
 * Plain holder of three int counters and four strings (an English and a Chinese sentence, an image
 * and a code URL), set and read through accessors that do no checking.
 */
package com.beltadex.magicen.adr.model;

public class ShareInfo {

	/**
	 * Each counter is 0 until it is set, and the setters accept any int, including a negative one.
	 */
	private int wordCount;
	private int learnedDays;
	private int todayWords;
	private String sentenceEn;
	private String sentenceCn;
	private String shareImage;
	private String codeUrl;

	/**
	 * May be null if never set; no getter here replaces null with a default.
	 */
	public String getCodeUrl() {
		return codeUrl;
	}

	public int getLearnedDays() {
		return learnedDays;
	}

	public String getSentenceCn() {
		return sentenceCn;
	}

	public String getSentenceEn() {
		return sentenceEn;
	}

	public String getShareImage() {
		return shareImage;
	}

	public int getTodayWords() {
		return todayWords;
	}

	public int getWordCount() {
		return wordCount;
	}

	public void setCodeUrl(String codeUrl) {
		this.codeUrl = codeUrl;
	}

	public void setLearnedDays(int learnedDays) {
		this.learnedDays = learnedDays;
	}

	public void setSentenceCn(String sentenceCn) {
		this.sentenceCn = sentenceCn;
	}

	public void setSentenceEn(String sentenceEn) {
		this.sentenceEn = sentenceEn;
	}

	public void setShareImage(String shareImage) {
		this.shareImage = shareImage;
	}

	public void setTodayWords(int todayWords) {
		this.todayWords = todayWords;
	}

	public void setWordCount(int wordCount) {
		this.wordCount = wordCount;
	}

}
