/*
 * Plain data for one word of an evaluation result: positions, indexes, timing, score, a symbol
 * string, an int dp_message value and a list of Syll entries.
 */
package com.beltadex.magicen.adr.model.result.entity;

import java.util.ArrayList;

/**
 * 单词
 */
public class Word {
    public int beg_pos;
    public String content;//评测内容
    public int dp_message;
    public int end_pos;
    public int global_index;//对应全文位置
    public int index;
    public ArrayList<Syll> sylls;//单词下的音节
    public String symbol;
    public int time_len;
    public float total_score;//总分
}
