/*
 * Snapshot of study progress for one word book, named by bookId and bookName: two flags and eight
 * word counters, filled through setters and read back unchanged. Messages.LEARN_STATE_RESULT
 * carries it as response data. Nothing in the class ties the counters together, so any consistency
 * between them, such as learned plus unlearned matching the total, rests on whoever fills the
 * object.
 */
package com.beltadex.magicen.adr.model;

public class LearnStateResult {
    /**
     * Both flags read false until set, so an unfilled object looks neither finished nor empty.
     */
    private boolean finished;
    private boolean noWord;
    private int learnCount;
    private int masteryCount;
    /**
     * newWords, reviewWords and todayWords are independent; todayWords is not computed from the
     * other two.
     */
    private int newWords;
    private int reviewWords;
    private int todayWords;
    /**
     * unlearnCount and unlearnWords are separate fields with separate accessors; setting one
     * leaves the other unchanged.
     */
    private int unlearnCount;
    private int unlearnWords;
    private int wordCount;
    /**
     * Both strings stay null until set.
     */
    private String bookName;
    private String bookId;

    public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public int getLearnCount() {
        return learnCount;
    }

    public int getMasteryCount() {
        return masteryCount;
    }

    public int getNewWords() {
        return newWords;
    }

    public int getReviewWords() {
        return reviewWords;
    }

    public int getTodayWords() {
        return todayWords;
    }

    public int getUnlearnCount() {
        return unlearnCount;
    }

    public int getUnlearnWords() {
        return unlearnWords;
    }

    public int getWordCount() {
        return wordCount;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isNoWord() {
        return noWord;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setLearnCount(int learnCount) {
        this.learnCount = learnCount;
    }

    public void setMasteryCount(int masteryCount) {
        this.masteryCount = masteryCount;
    }

    public void setNewWords(int newWords) {
        this.newWords = newWords;
    }

    public void setNoWord(boolean noWord) {
        this.noWord = noWord;
    }

    public void setReviewWords(int reviewWords) {
        this.reviewWords = reviewWords;
    }

    public void setTodayWords(int todayWords) {
        this.todayWords = todayWords;
    }

    public void setUnlearnCount(int unlearnCount) {
        this.unlearnCount = unlearnCount;
    }

    public void setUnlearnWords(int unlearnWords) {
        this.unlearnWords = unlearnWords;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }
}
