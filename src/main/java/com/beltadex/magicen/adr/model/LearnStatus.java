/*
 * Maps the three learning states to int codes, which getId returns.
 */
package com.beltadex.magicen.adr.model;

/**
 * 单词学习状态，id 与 WordLearnItem.LEARN_STATUS_* 相同
 */
public enum LearnStatus {
    UNLEARN(WordLearnItem.LEARN_STATUS_UNLEARN),
    LEARNING(WordLearnItem.LEARN_STATUS_LEARNING),
    MASTERY(WordLearnItem.LEARN_STATUS_MASTERY);

    /**
     * Taken from WordLearnItem constants, so changing those changes these ids.
     */
    private final int id;

    LearnStatus(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
