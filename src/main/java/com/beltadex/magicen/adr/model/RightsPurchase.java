/*
 * Read-only membership right with id, name, description and two prices, exposed only through
 * getters.
 */
package com.beltadex.magicen.adr.model;

import java.io.Serializable;

/**
 * 会员权益：value 为实付价格，origValue 为原价（元）
 */
public class RightsPurchase implements Serializable {
    private String id;
    private String name;
    /**
     * Both prices default to 0.0 when the source data leaves them out.
     */
    private double value;
    private double origValue;
    private String description;

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getOrigValue() {
        return origValue;
    }

    public double getValue() {
        return value;
    }
}
