/*
 * Carries one word to study together with the session state around it: UK and US phonetics and
 * audio, a translation, a list of choice strings, the last learning mode and position, status and
 * progress values, and the per-word states of the current batch as WordItemResult items.
 * Messages.LEARN_WORD_RESULT wraps it as response data. The two phonetic getters turn null into an
 * empty string, while every other getter returns its field as stored, so null can reach callers
 * from them.
 */
package com.beltadex.magicen.adr.model;

import java.util.List;

public class LearnWordResult {
    /**
     * Both flags read false until set.
     */
    private boolean finished;
    private boolean noWord;
    private String phonetic_uk;
    private String phonetic_us;
    private String translate;
    private String uk_audio;
    private String us_audio;
    private String word;
    private String id;
    private int level;
    /**
     * The setter stores this list reference and the getter returns the same one, so changes made
     * through it are seen by every holder of this object.
     */
    private List<String> select;
    private int lastLearningMode;
    private int lastLearningPosition;
    private int learnStatus;
    /**
     * Stored and returned by reference like select; it stays null until set.
     */
    private List<WordItemResult> currentWordsState;
    /**
     * An int, while wordProgress is a String; each is set on its own and neither is derived from
     * the other.
     */
    private int learnProgress;
    private String wordProgress;

    public List<WordItemResult> getCurrentWordsState() {
        return currentWordsState;
    }

    public String getId() {
        return id;
    }

    public int getLastLearningMode() {
        return lastLearningMode;
    }

    public int getLastLearningPosition() {
        return lastLearningPosition;
    }

    public int getLearnProgress() {
        return learnProgress;
    }

    public int getLearnStatus() {
        return learnStatus;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Returns an empty string for null so callers can concatenate or measure the result without a
     * null check; getPhonetic_us below does the same.
     */
    public String getPhonetic_uk() {
        return phonetic_uk == null ? "" : phonetic_uk;
    }

    public String getPhonetic_us() {
        return phonetic_us == null ? "" : phonetic_us;
    }

    public List<String> getSelect() {
        return select;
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

    public String getWordProgress() {
        return wordProgress;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isNoWord() {
        return noWord;
    }

    public void setCurrentWordsState(List<WordItemResult> currentWordsState) {
        this.currentWordsState = currentWordsState;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastLearningMode(int lastLearningMode) {
        this.lastLearningMode = lastLearningMode;
    }

    public void setLastLearningPosition(int lastLearningPosition) {
        this.lastLearningPosition = lastLearningPosition;
    }

    public void setLearnProgress(int learnProgress) {
        this.learnProgress = learnProgress;
    }

    public void setLearnStatus(int learnStatus) {
        this.learnStatus = learnStatus;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setNoWord(boolean noWord) {
        this.noWord = noWord;
    }

    public void setPhonetic_uk(String phonetic_uk) {
        this.phonetic_uk = phonetic_uk;
    }

    public void setPhonetic_us(String phonetic_us) {
        this.phonetic_us = phonetic_us;
    }

    public void setSelect(List<String> select) {
        this.select = select;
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

    public void setWordProgress(String wordProgress) {
        this.wordProgress = wordProgress;
    }
}
