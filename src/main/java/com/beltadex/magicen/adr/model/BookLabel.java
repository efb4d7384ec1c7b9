/*
 * A word-book label node with an id, a name and nested child labels, readable only through
 * getters.
 */
package com.beltadex.magicen.adr.model;

import java.io.Serializable;
import java.util.List;

/**
 * 单词书分类标签：顶层为分类，children 为其下的标签
 */
public class BookLabel implements Serializable {
    private String id;
    private String name;
    /**
     * There is no setter or default, so this stays null unless filled by deserialization.
     */
    private List<BookLabel> children;

    public List<BookLabel> getChildren() {
        return children;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
