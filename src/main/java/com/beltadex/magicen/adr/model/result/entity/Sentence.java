/*
 * Plain data for one sentence of an evaluation result: positions, timing, score, a word count and
 * its Word list.
 */
package com.beltadex.magicen.adr.model.result.entity;

import java.util.ArrayList;

/**
 * 句子
 */
public class Sentence {
    public int beg_pos;
    public String content;
    public int end_pos;
    public int index;
    public int time_len;
    public float total_score;//总分
    public int word_count;
    public ArrayList<Word> words;
}
