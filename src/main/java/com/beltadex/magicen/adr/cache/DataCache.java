/*
 * Singleton holding the app config, the recommend tab list and subtitles for each program. The
 * config is read from disk once, when the instance is created, and every set writes it back.
 * Subtitles live only on disk, under a key built from the program id. The recommend list is kept
 * in memory only and is lost with the process.
 */
package com.beltadex.magicen.adr.cache;

import com.beltadex.magicen.adr.MagicEnglishApplication;
import com.beltadex.magicen.adr.model.AppConfigInfo;
import com.beltadex.magicen.adr.model.SubjectInfo;
import com.beltadex.magicen.adr.model.Subtitles;
import com.beltadex.magicen.adr.util.DiskCache;
import com.beltadex.magicen.adr.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 进程内数据缓存：应用配置、推荐页数据和节目字幕；配置和字幕同时写入磁盘，下次启动先读到上次的值
 */
public class DataCache {
    private static final String KEY_APP_CONFIG = "app_config";
    private static final String KEY_SUBTITLES = "subtitles_";

    private static DataCache instance;

    private final DiskCache diskCache;
    private AppConfigInfo appConfig;
    private List<SubjectInfo> recommendTabData;

    private DataCache() {
        diskCache = DiskCache.open(new File(FileUtils.getDataDirectory(MagicEnglishApplication.getContext()), "data"));
        // The config saved by the previous run is available before the network answers.
        appConfig = (AppConfigInfo) diskCache.getObject(KEY_APP_CONFIG);
    }

    /**
     * Created lazily, so the first call does disk reads on the calling thread.
     */
    public static synchronized DataCache getInstance() {
        if (instance == null) {
            instance = new DataCache();
        }
        return instance;
    }

    public AppConfigInfo getAppConfig() {
        return appConfig;
    }

    public void setAppConfig(AppConfigInfo appConfig) {
        this.appConfig = appConfig;
        diskCache.put(KEY_APP_CONFIG, appConfig);
    }

    public List<SubjectInfo> getRecommendTabData() {
        return recommendTabData;
    }

    public void setRecommendTabData(List<SubjectInfo> subjects) {
        this.recommendTabData = subjects;
    }

    @SuppressWarnings("unchecked")
    public List<Subtitles> getSubtitles(String programId) {
        // The key is the prefix plus the id, for example "subtitles_42"; a null id gives
        // "subtitles_null".
        return (List<Subtitles>) diskCache.getObject(KEY_SUBTITLES + programId);
    }

    public void setSubtitles(String programId, List<Subtitles> subtitles) {
        // Stores an ArrayList copy whatever list type the caller passes; a null list throws.
        diskCache.put(KEY_SUBTITLES + programId, new ArrayList<>(subtitles));
    }
}
