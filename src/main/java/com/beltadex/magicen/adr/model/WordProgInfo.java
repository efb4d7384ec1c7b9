/*
 * Pairs one WordInfo with a list of ProgramInfo entries, storing and returning both references
 * exactly as given.
 */
package com.beltadex.magicen.adr.model;

import java.util.List;

public class WordProgInfo {

	private WordInfo word;
	private List<ProgramInfo> progList;

	public List<ProgramInfo> getProgList() {
		return progList;
	}

	public WordInfo getWord() {
		return word;
	}

	public void setProgList(List<ProgramInfo> progList) {
		this.progList = progList;
	}

	public void setWord(WordInfo word) {
		this.word = word;
	}

}
