/*
 * Describes one word with its two audio links, UK and US phonetics, level, book id, translation,
 * example sentences, sentence results and phrases, plus a flag for whether it was added as a new
 * word. Phrases reuse the Sentence type, while sentenceResults uses SentenceResult, which adds
 * audio for each accent.
 */
package com.beltadex.magicen.adr.model;

import java.io.Serializable;
import java.util.List;

public class WordInfo implements Serializable {

	private String id;
	private String word;
	private String uk_audio;
	private String us_audio;
	private String phonetic_uk;
	private String phonetic_us;
	private int level;
	private String bookId;
	private String translate;
	private List<Sentence> sentence;
	/**
	 * Kept separate from sentence; the class never fills one list from the other.
	 */
	private List<SentenceResult> sentenceResults;
	private List<Sentence> phrase;
	/**
	 * False until setAddedNewWord is called.
	 */
	private boolean addedNewWord;

	public String getBookId() {
		return bookId;
	}

	public String getId() {
		return id;
	}

	public int getLevel() {
		return level;
	}

	/**
	 * Returns "" instead of null, so display code can use the value directly. The audio, word and
	 * translate getters do not do this and may return null.
	 */
	public String getPhonetic_uk() {
		return phonetic_uk == null ? "" : phonetic_uk;
	}

	/**
	 * Gives the same null-to-empty result for the US phonetic.
	 */
	public String getPhonetic_us() {
		return phonetic_us == null ? "" : phonetic_us;
	}

	public List<Sentence> getPhrase() {
		return phrase;
	}

	public List<Sentence> getSentence() {
		return sentence;
	}

	public List<SentenceResult> getSentenceResults() {
		return sentenceResults;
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

	public boolean isAddedNewWord() {
		return addedNewWord;
	}

	public void setAddedNewWord(boolean addedNewWord) {
		this.addedNewWord = addedNewWord;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setPhonetic_uk(String phonetic_uk) {
		this.phonetic_uk = phonetic_uk;
	}

	public void setPhonetic_us(String phonetic_us) {
		this.phonetic_us = phonetic_us;
	}

	public void setPhrase(List<Sentence> phrase) {
		this.phrase = phrase;
	}

	public void setSentence(List<Sentence> sentence) {
		this.sentence = sentence;
	}

	public void setSentenceResults(List<SentenceResult> sentenceResults) {
		this.sentenceResults = sentenceResults;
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
