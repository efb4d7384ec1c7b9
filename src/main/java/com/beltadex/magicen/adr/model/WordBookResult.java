/*
 * Read-only word-book entry with id, name, cover image and word count, plus a nested status enum.
 */
package com.beltadex.magicen.adr.model;

import java.io.Serializable;

/**
 * 单词书
 */
public class WordBookResult implements Serializable {

    /**
     * No field of this class holds this enum; it only names four book states.
     */
    public enum BookStatus {
        NOT_ADDED, LEARNING, ADDED, FINISHED
    }

    private String id;
    private String name;
    private String image;
    /**
     * Defaults to 0 when the source leaves it out.
     */
    private int wordCount;

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public int getWordCount() {
        return wordCount;
    }
}
