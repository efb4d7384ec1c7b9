/*
 * Carries two counters, learned days and word count, as the payload that
 * Messages.LEARN_DATA_RESULT wraps.
 */
package com.beltadex.magicen.adr.model;

public class LearnDataResult {
    private int learnedDays;
    private int wordCount;

    public int getLearnedDays() {
        return learnedDays;
    }

    public int getWordCount() {
        return wordCount;
    }

    public void setLearnedDays(int learnedDays) {
        this.learnedDays = learnedDays;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }
}
