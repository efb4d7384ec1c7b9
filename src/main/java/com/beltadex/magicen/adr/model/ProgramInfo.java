/*
 * Holds one program's metadata (title, cover, summary, times, counts and people) with its media
 * list, subtitle list and an attached ad, as a serializable bean filled through setters. Besides
 * plain accessors, it builds display text in two ways: categories are joined by a separator the
 * caller gives, and directors or stars are joined by " / " through one shared helper. Lists and
 * sets are stored and returned by reference, so a caller that edits a returned collection edits
 * this object.
 */
package com.beltadex.magicen.adr.model;

import com.beltadex.magicen.adr.model.advert.AdvertItem;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

public class ProgramInfo implements Serializable {

	private String id;
	private String cover;
	private String originLink;
	private String originPoints;
	private String summary;
	private long createTime;
	private long modifyTime;
	private long lookAt;
	private long durations;
	private String year;
	private String title;
	private int level;
	/**
	 * Set to 0 explicitly and kept as a bare int; isMovies compares it against two AssetType ids.
	 */
	private int assetType = 0;
	private int tuneType;
	private int collected;
	private long playCount;
	private String areas;
	private List<MediaInfo> mediaInfoList;
	private List<Subtitles> subtitlesList;
	/**
	 * One declaration covers three sets, and any of them may be null; the join methods return ""
	 * in that case instead of failing.
	 */
	private Set<String> assetCategories, directors, stars;
	private AdvertItem ad;
	/**
	 * A single Subtitles held separately from subtitlesList; nothing in this class ties the two
	 * together.
	 */
	private Subtitles subtitles;

	public AdvertItem getAd() {
		return ad;
	}

	public String getAreas() {
		return areas;
	}

	public Set<String> getAssetCategories() {
		return assetCategories;
	}

	public int getAssetType() {
		return assetType;
	}

	/**
	 * Joins the categories with sp between them, in the set's iteration order, then strips the
	 * trailing separator the loop leaves. Example: {"Drama", "Comedy"} with sp "," builds
	 * "Drama,Comedy," and returns "Drama,Comedy". A null or empty set returns "".
	 */
	public String getCategoriesStr(String sp) {
		if (assetCategories != null && !assetCategories.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (String one : assetCategories) {
				sb.append(one);
				sb.append(sp);
			}
			String str = sb.toString();
			// The loop appends sp after every item, so this cut removes exactly one trailing
			// separator of sp.length() characters.
			if (str.endsWith(sp))
				return str.substring(0, str.length() - sp.length());
		}
		return "";
	}

	public String getCover() {
		return cover;
	}

	public long getCreateTime() {
		return createTime;
	}

	public Set<String> getDirectors() {
		return directors;
	}

	public String getDirectorsInfo() {
		return formatPersonInfo(directors);
	}

	public long getDurations() {
		return durations;
	}

	/**
	 * Serves both getDirectorsInfo and getStarsInfo. It joins names with " / " and drops the final
	 * separator, which is why 3 appears in the substring. Example: {"A", "B"} becomes "A / B / "
	 * and then "A / B". A null or empty set gives "".
	 */
	private String formatPersonInfo(Set<String> personSet) {
		if (personSet != null && personSet.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (String one : personSet) {
				sb.append(one);
				sb.append(" / ");
			}
			String str = sb.toString();
			if (str.endsWith(" / "))
				return str.substring(0, str.length() - 3);
		}
		return "";
	}

	public String getId() {
		return id;
	}

	public int getLevel() {
		return level;
	}

	public long getLookAt() {
		return lookAt;
	}

	/**
	 * Returns the stored list itself rather than a copy, and returns null if no list was ever set.
	 */
	public List<MediaInfo> getMediaInfoList() {
		return mediaInfoList;
	}

	public long getModifyTime() {
		return modifyTime;
	}

	public String getOriginLink() {
		return originLink;
	}

	public String getOriginPoints() {
		return originPoints;
	}

	public long getPlayCount() {
		return playCount;
	}

	public Set<String> getStars() {
		return stars;
	}

	public String getStarsInfo() {
		return formatPersonInfo(stars);
	}

	public Subtitles getSubtitles() {
		return subtitles;
	}

	public List<Subtitles> getSubtitlesList() {
		return subtitlesList;
	}

	public String getSummary() {
		return summary;
	}

	public String getTitle() {
		return title;
	}

	public int getTuneType() {
		return tuneType;
	}

	public String getYear() {
		return year;
	}

	/**
	 * Only the stored value 1 counts as collected; 0, 2, -1 and any other value read as false.
	 */
	public boolean isCollected() {
		return collected == 1;
	}

	/**
	 * True only when assetType equals the id of AssetType.MOVIE or the id of AssetType.USTV.
	 */
	public boolean isMovies() {
		return this.assetType == AssetType.MOVIE.getId() || this.assetType == AssetType.USTV.getId();
	}

	public void setAd(AdvertItem ad) {
		this.ad = ad;
	}

	public void setAreas(String areas) {
		this.areas = areas;
	}

	public void setAssetCategories(Set<String> assetCategories) {
		this.assetCategories = assetCategories;
	}

	public void setAssetType(int assetType) {
		this.assetType = assetType;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setDirectors(Set<String> directors) {
		this.directors = directors;
	}

	public void setDurations(long durations) {
		this.durations = durations;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setLookAt(long lookAt) {
		this.lookAt = lookAt;
	}

	public void setMediaInfoList(List<MediaInfo> mediaInfoList) {
		this.mediaInfoList = mediaInfoList;
	}

	public void setModifyTime(long modifyTime) {
		this.modifyTime = modifyTime;
	}

	public void setOriginLink(String originLink) {
		this.originLink = originLink;
	}

	public void setOriginPoints(String originPoints) {
		this.originPoints = originPoints;
	}

	public void setPlayCount(long playCount) {
		this.playCount = playCount;
	}

	public void setStars(Set<String> stars) {
		this.stars = stars;
	}

	public void setSubtitles(Subtitles subtitles) {
		this.subtitles = subtitles;
	}

	public void setSubtitlesList(List<Subtitles> subtitlesList) {
		this.subtitlesList = subtitlesList;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTuneType(int tuneType) {
		this.tuneType = tuneType;
	}

	public void setYear(String year) {
		this.year = year;
	}

}
