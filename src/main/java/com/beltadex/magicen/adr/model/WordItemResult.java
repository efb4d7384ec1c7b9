/*
 * Holds one word's learning record (id, book id, learn status, review date, last learn time, life
 * value, mastery level and level) together with the word, its translation, phonetics and audio.
 * Its only logic is in the phonetic getters, which never return null.
 */
package com.beltadex.magicen.adr.model;

import java.io.Serializable;

public class WordItemResult implements Serializable {

	private String id;
	private String bookId;
	/**
	 * A bare int with no range check, so any value can be set.
	 */
	private int learnStatus;
	/**
	 * Kept as text, unlike the long learnTime; this class neither parses nor validates it.
	 */
	private String reviewDate;
	private long learnTime;
	/**
	 * An int with no bounds; setLifeValue stores whatever it is given.
	 */
	private int lifeValue;
	private String phonetic_us;
	private String phonetic_uk;
	private String us_audio;
	private String uk_audio;
	private String translate;
	private String word;
	private int masteryLevel;
	private int level;

	public String getBookId() {
		return bookId;
	}

	public String getId() {
		return id;
	}

	public int getLearnStatus() {
		return learnStatus;
	}

	public long getLearnTime() {
		return learnTime;
	}

	public int getLevel() {
		return level;
	}

	public int getLifeValue() {
		return lifeValue;
	}

	public int getMasteryLevel() {
		return masteryLevel;
	}

	/**
	 * A null phonetic reads as "", as it does in WordInfo. The audio, translate and word getters
	 * return null if their fields were never set.
	 */
	public String getPhonetic_uk() {
		return phonetic_uk == null ? "" : phonetic_uk;
	}

	public String getPhonetic_us() {
		return phonetic_us == null ? "" : phonetic_us;
	}

	public String getReviewDate() {
		return reviewDate;
	}

	public String getTranslate() {
		return translate;
	}

	public String getUk_audio() {
		return uk_audio;
	}

	public String getUs_audio() {
		return us_audio;
	}

	public String getWord() {
		return word;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLearnStatus(int learnStatus) {
		this.learnStatus = learnStatus;
	}

	public void setLearnTime(long learnTime) {
		this.learnTime = learnTime;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setLifeValue(int lifeValue) {
		this.lifeValue = lifeValue;
	}

	public void setMasteryLevel(int masteryLevel) {
		this.masteryLevel = masteryLevel;
	}

	public void setPhonetic_uk(String phonetic_uk) {
		this.phonetic_uk = phonetic_uk;
	}

	public void setPhonetic_us(String phonetic_us) {
		this.phonetic_us = phonetic_us;
	}

	public void setReviewDate(String reviewDate) {
		this.reviewDate = reviewDate;
	}

	public void setTranslate(String translate) {
		this.translate = translate;
	}

	public void setUk_audio(String uk_audio) {
		this.uk_audio = uk_audio;
	}

	public void setUs_audio(String us_audio) {
		this.us_audio = us_audio;
	}

	public void setWord(String word) {
		this.word = word;
	}

}
