/*
 * Describes one subject entry: its id, name, module id, description and Exhibition constant,
 * together with the programs, banners and ad it carries. Programs appear in three forms: a list of
 * id strings, a list of full ProgramInfo objects and a single progInfo. Each form is set on its
 * own, so nothing in this class keeps them in step.
 */
package com.beltadex.magicen.adr.model;

import com.beltadex.magicen.adr.model.advert.AdvertItem;

import java.io.Serializable;
import java.util.List;

public class SubjectInfo implements Serializable {

	/**
	 * A closed set of exhibition codes. The exhibition field holds one of these constants or null,
	 * and a new code means adding a constant here.
	 */
	public enum Exhibition {
		E0401, E0601, E0701, E0010, E0004, E0012, E0003
	}

	private String id;
	private String name;
	private String moduleId;
	private Exhibition exhibition;
	private String description;
	/**
	 * Holds ids only; the matching ProgramInfo objects, if present, are in programResultList.
	 */
	private List<String> programIdList;
	private List<BannerItemData> banners;
	private List<ProgramInfo> programResultList;
	private AdvertItem ad;
	/**
	 * A single program kept apart from programResultList, with its own getter and setter.
	 */
	private ProgramInfo progInfo;

	public AdvertItem getAd() {
		return ad;
	}

	public List<BannerItemData> getBanners() {
		return banners;
	}

	public String getDescription() {
		return description;
	}

	public Exhibition getExhibition() {
		return exhibition;
	}

	public String getId() {
		return id;
	}

	public String getModuleId() {
		return moduleId;
	}

	public String getName() {
		return name;
	}

	public ProgramInfo getProgInfo() {
		return progInfo;
	}

	public List<String> getProgramIdList() {
		return programIdList;
	}

	public List<ProgramInfo> getProgramResultList() {
		return programResultList;
	}

	public void setAd(AdvertItem ad) {
		this.ad = ad;
	}

	public void setBanners(List<BannerItemData> banners) {
		this.banners = banners;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setExhibition(Exhibition exhibition) {
		this.exhibition = exhibition;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setProgInfo(ProgramInfo progInfo) {
		this.progInfo = progInfo;
	}

	public void setProgramIdList(List<String> programIdList) {
		this.programIdList = programIdList;
	}

	public void setProgramResultList(List<ProgramInfo> programResultList) {
		this.programResultList = programResultList;
	}
}
