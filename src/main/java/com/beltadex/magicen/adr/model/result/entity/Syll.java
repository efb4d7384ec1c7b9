/*
 * Mutable record that XmlResultParser fills field by field from the attributes of one syll
 * element.
 */
package com.beltadex.magicen.adr.model.result.entity;

/**
 * 音节
 */
public class Syll {
    public int beg_pos;
    public String content;
    public int dp_message;
    public int end_pos;
    public String symbol;
    public int time_len;
    public float total_score;
}
