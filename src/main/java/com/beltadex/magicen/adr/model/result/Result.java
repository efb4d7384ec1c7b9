package com.beltadex.magicen.adr.model.result;

import com.beltadex.magicen.adr.model.result.entity.Sentence;

import java.util.ArrayList;

/**
 * 评测结果
 */
public class Result {
    /**
     * Nothing is initialised here: numbers start at 0, strings at null.
     */
    public float total_score;//总分
    public float accuracy_score;//准确度
    public String category;//评测类型
    public String except_info;//错误信息
    public float fluency_score;//流利度
    public int beg_pos;//开始位置
    public String content;//评测内容
    public int end_pos;//结束位置
    public float integrity_score;//完整度
    public boolean is_rejected;
    public String language;//语言类型
    /**
     * Stays null until assigned, so check before iterating.
     */
    public ArrayList<Sentence> sentences;//句子
    public int time_len;//时间长度
}
