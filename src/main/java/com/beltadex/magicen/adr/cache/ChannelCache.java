/*
 * Keeps the home channel list in memory, reading it lazily from a disk cache in the data directory
 * and writing every new list back. Both public methods lock on the class.
 */
package com.beltadex.magicen.adr.cache;

import com.beltadex.magicen.adr.MagicEnglishApplication;
import com.beltadex.magicen.adr.model.ModuleBean;
import com.beltadex.magicen.adr.util.DiskCache;
import com.beltadex.magicen.adr.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页频道列表：上次取到的列表保存在磁盘，还没有取到时为空列表
 */
public final class ChannelCache {
    private static final String KEY_CHANNELS = "channels";

    private static List<ModuleBean> channels;

    private ChannelCache() {
    }

    private static DiskCache diskCache() {
        return DiskCache.open(new File(FileUtils.getDataDirectory(MagicEnglishApplication.getContext()), "data"));
    }

    @SuppressWarnings("unchecked")
    public static synchronized List<ModuleBean> getChannels() {
        if (channels == null) {
            // Disk is read only while the in-memory copy is null. A missing entry leaves it null,
            // so the next call reads disk again.
            channels = (List<ModuleBean>) diskCache().getObject(KEY_CHANNELS);
        }
        return channels == null ? new ArrayList<ModuleBean>() : channels;
    }

    public static synchronized void setChannels(List<ModuleBean> modules) {
        // Copied so that later changes to the caller's list do not alter the cache; a null
        // argument throws.
        channels = new ArrayList<>(modules);
        diskCache().put(KEY_CHANNELS, (ArrayList<ModuleBean>) channels);
    }
}
