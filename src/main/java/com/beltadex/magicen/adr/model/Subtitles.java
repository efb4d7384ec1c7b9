/*
 * Holds one subtitle line: Chinese and English text, int fields named st, et and sid, a file name,
 * a score, a selection flag and a list of Sentence objects. The Sentence type here is the one from
 * the result.entity package.
 */
package com.beltadex.magicen.adr.model;

import com.beltadex.magicen.adr.model.result.entity.Sentence;

import java.io.Serializable;
import java.util.List;

public class Subtitles implements Serializable {

	private String cn;
	private String en;
	private int et;
	private String mscFile;
	private int sid;
	private int st;
	private int score;
	/**
	 * The field is read by isSelected and written by setSelected, and it is false until set.
	 */
	private boolean isSelected;
	/**
	 * Public and also returned by getSentences, so other code can read or replace the list without
	 * calling the setter.
	 */
	public List<Sentence> sentences;

	public String getCn() {
		return cn;
	}

	public String getEn() {
		return en;
	}

	public int getEt() {
		return et;
	}

	public String getMscFile() {
		return mscFile;
	}

	public int getScore() {
		return score;
	}

	public List<Sentence> getSentences() {
		return sentences;
	}

	public int getSid() {
		return sid;
	}

	public int getSt() {
		return st;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setCn(String cn) {
		this.cn = cn;
	}

	public void setEn(String en) {
		this.en = en;
	}

	public void setEt(int et) {
		this.et = et;
	}

	public void setMscFile(String mscFile) {
		this.mscFile = mscFile;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public void setSentences(List<Sentence> sentences) {
		this.sentences = sentences;
	}

	public void setSid(int sid) {
		this.sid = sid;
	}

	public void setSt(int st) {
		this.st = st;
	}

}
