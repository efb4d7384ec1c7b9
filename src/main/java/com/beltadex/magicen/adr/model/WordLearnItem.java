/*
 * Stores one entry of a word book: the word, its explanation, phonetics, owning book id, learn
 * status, mastery level, and the last-learn and next-review times. Three constants name the values
 * stored in learnStatus. An entry is built either empty and filled by setters, or through the
 * constructor that sets every field except id.
 */
package com.beltadex.magicen.adr.model;

import java.io.Serializable;

/**
 * 单词本
 *
 */
public class WordLearnItem implements Serializable{
    /**
     * Each constant builds on the one before, giving 0, 1 and 2 in order, so inserting a status
     * between them would shift the later values. As static final ints they are compile-time
     * constants copied into the classes that use them, so changing a value means recompiling those
     * classes.
     */
    public final static int LEARN_STATUS_UNLEARN = 0;
    public final static int LEARN_STATUS_LEARNING = LEARN_STATUS_UNLEARN + 1;
    public final static int LEARN_STATUS_MASTERY = LEARN_STATUS_LEARNING + 1;

    /**
     * Stays 0 after either constructor, and only setId assigns it.
     */
    private long id;
    private String word;
    private String explains;
    private String uk_phonetic;
    private String us_phonetic;
    private long bookId;
    private int learnStatus; //0 未学；1，有基础; 2,掌握
    private int masteryLevel; //掌握度
    private long learnTime; //学习上一次
    private long reviewTime; //下次复习时间
    private long createTime;


    public WordLearnItem() {
    }

    /**
     * Fills every field except id, in this parameter order: word, explains, the two phonetics,
     * bookId, status, mastery, learnTime, reviewTime and createTime. learnStatus is not checked
     * against the three constants.
     */
    public WordLearnItem(String word, String explains, String uk_phonetic, String us_phonetic, long bookId, int learnStatus, int masteryLevel, long learnTime, long reviewTime, long createTime) {
        this.word = word;
        this.explains = explains;
        this.uk_phonetic = uk_phonetic;
        this.us_phonetic = us_phonetic;
        this.bookId = bookId;
        this.learnStatus = learnStatus;
        this.masteryLevel = masteryLevel;
        this.learnTime = learnTime;
        this.reviewTime = reviewTime;
        this.createTime = createTime;
    }


    public long getBookId() {
        return bookId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getExplains() {
        return explains;
    }

    public long getId() {
        return id;
    }

    public int getLearnStatus() {
        return learnStatus;
    }

    public long getLearnTime() {
        return learnTime;
    }

    public int getMasteryLevel() {
        return masteryLevel;
    }

    public long getReviewTime() {
        return reviewTime;
    }

    public String getUk_phonetic() {
        return uk_phonetic;
    }

    public String getUs_phonetic() {
        return us_phonetic;
    }

    public String getWord() {
        return word;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setExplains(String explains) {
        this.explains = explains;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Stores any int, so nothing limits the value to the three status constants.
     */
    public void setLearnStatus(int learnStatus) {
        this.learnStatus = learnStatus;
    }

    public void setLearnTime(long learnTime) {
        this.learnTime = learnTime;
    }

    public void setMasteryLevel(int masteryLevel) {
        this.masteryLevel = masteryLevel;
    }

    public void setReviewTime(long reviewTime) {
        this.reviewTime = reviewTime;
    }

    public void setUk_phonetic(String uk_phonetic) {
        this.uk_phonetic = uk_phonetic;
    }

    public void setUs_phonetic(String us_phonetic) {
        this.us_phonetic = us_phonetic;
    }

    public void setWord(String word) {
        this.word = word;
    }
}
