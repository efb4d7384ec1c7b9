/*
 * Records one viewing-history entry: video id and type, name, cover, level, episode index, total
 * length and playback position in milliseconds. Beyond plain accessors it derives a whole-number
 * percentage watched, a completion flag built on that percentage, and whether the type is MOVIE or
 * USTV.
 */
package com.beltadex.magicen.adr.model;

public class HistoryItem {
    /**
     * 视频id
     */
    private String videoId;
    /**
     * 视频类型，详见{@link com.beltadex.magicen.adr.model.AssetType}
     */
    private int videoType;
    /**
     * 视频名称
     */
    private String name;
    /**
     * 封面
     */
    private String cover;
    /**
     * 等级
     */
    private int level;
    /**
     * id
     */
    private int id;
    /**
     * 电影剧集
     */
    private int videoIndex;
    /**
     * 时长，单位毫秒
     */
    private long duration;
    /**
     * 播放进度，单位毫秒
     */
    private long currentPosition;

    /**
     * Not set by the eight-argument constructor; it stays 0 until setTimestamp runs.
     */
    private long timestamp;

    public HistoryItem() {
    }

    public String getCover() {
        return cover;
    }

    public long getCurrentPosition() {
        return currentPosition;
    }

    public long getDuration() {
        return duration;
    }

    public int getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getVideoId() {
        return videoId;
    }

    public int getVideoIndex() {
        return videoIndex;
    }

    public int getVideoType() {
        return videoType;
    }

    /**
     * Truncates toward zero: 45,000 of 60,000 ms gives 75, and 59,999 of 60,000 gives 99. A zero
     * or negative position or duration returns 0 rather than dividing by zero; a position past the
     * duration gives more than 100.
     */
    public int getWatchProgress(){
        if(currentPosition>0&&duration>0){
            return (int) ((currentPosition*100.0f)/duration);
        }
        return 0;
    }

    public boolean isMovies(){
        // Compares with AssetType ids 9 and 10, so only MOVIE and USTV count.
        return videoType==AssetType.MOVIE.getId()||videoType==AssetType.USTV.getId();
    }

    /**
     * Needs exactly 100: a position from the duration up to just under 1% past it qualifies, while
     * 66,000 of 60,000, giving 110, does not.
     */
    public boolean isPlayCompletion(){
        return getWatchProgress()==100;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCurrentPosition(long currentPosition) {
        this.currentPosition = currentPosition;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setVideoIndex(int videoIndex) {
        this.videoIndex = videoIndex;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    /**
     * Leaves id and timestamp at 0; videoIndex comes before the two long arguments.
     */
    public HistoryItem(String videoId, int videoType, String name, String cover, int level,int videoIndex, long duration, long currentPosition) {
        this.videoId = videoId;
        this.videoType = videoType;
        this.name = name;
        this.cover = cover;
        this.level = level;
        this.duration = duration;
        this.currentPosition = currentPosition;
        this.videoIndex = videoIndex;
    }
}
