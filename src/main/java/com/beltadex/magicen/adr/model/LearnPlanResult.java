/*
 * Describes one word-book study plan: book id, image, name, status, total words, words still
 * unlearned and daily quota. It is carried singly by Messages.LEARN_PLAN_RESULT and in lists by
 * LEARN_PLAN_LIST_RESULT.
 */
package com.beltadex.magicen.adr.model;

public class LearnPlanResult {
    private String bookId;
    private String image;
    private String name;
    /**
     * Typed by the enum nested in WordBookResult, so changes to that enum reach this class; null
     * is stored as given.
     */
    private WordBookResult.BookStatus bookStatus;
    private int wordCount;
    /**
     * No check keeps unLearnCount between 0 and wordCount.
     */
    private int unLearnCount;
    private int wordsPerDay;

    public String getBookId() {
        return bookId;
    }

    public WordBookResult.BookStatus getBookStatus() {
        return bookStatus;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public int getUnLearnCount() {
        return unLearnCount;
    }

    public int getWordCount() {
        return wordCount;
    }

    public int getWordsPerDay() {
        return wordsPerDay;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setBookStatus(WordBookResult.BookStatus bookStatus) {
        this.bookStatus = bookStatus;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUnLearnCount(int unLearnCount) {
        this.unLearnCount = unLearnCount;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }

    public void setWordsPerDay(int wordsPerDay) {
        this.wordsPerDay = wordsPerDay;
    }
}
