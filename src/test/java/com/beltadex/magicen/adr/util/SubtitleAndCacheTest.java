/*
 * Covers SubtitleParser, which reads SRT files into timed English and Chinese lines, and
 * DiskCache, for expiry and for its size limit.
 */
package com.beltadex.magicen.adr.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.beltadex.magicen.adr.model.Subtitles;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SubtitleAndCacheTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void srtFileBecomesTimedEnglishAndChineseLines() throws Exception {
        File srt = folder.newFile("p1_0.srt");
        // Each SRT block is an index, a time range, an English line and a Chinese line, with a
        // blank line between blocks. The last block has no trailing blank line.
        Files.write(srt.toPath(), ("1\n00:00:01,500 --> 00:00:03,250\nHello there.\n你好。\n\n"
                + "2\n01:02:03,004 --> 01:02:05,000\nSee you.\n再见。\n").getBytes(StandardCharsets.UTF_8));

        List<Subtitles> lines = SubtitleParser.parseSubtitles(srt.getPath());

        assertEquals(2, lines.size());
        assertEquals(1500, lines.get(0).getSt());
        assertEquals(3250, lines.get(0).getEt());
        assertEquals("Hello there.", lines.get(0).getEn());
        assertEquals("你好。", lines.get(0).getCn());
        assertEquals(2, lines.get(1).getSid());
        // 01:02:03,004 is 3600000 + 120000 + 3000 + 4 = 3723004 ms.
        assertEquals(3723004, lines.get(1).getSt());
        assertEquals("再见。", lines.get(1).getCn());
        // 3724000 falls between 3723004 and 3725000, so the second line is the one found.
        assertEquals(lines.get(1), SubtitleParser.findSubtitleAt(lines, 3724000));
        // a file not there is no list, not a crash
        assertNull(SubtitleParser.parseSubtitles(new File(folder.getRoot(), "lost.srt").getPath()));
    }

    @Test
    public void diskCacheKeepsAnEntryUntilItExpires() throws Exception {
        DiskCache cache = DiskCache.open(folder.newFolder("cache"));
        cache.put("kept", "value", 3600);
        cache.put("expired", "old", 0);
        // The short sleep lets the entry stored with 0 pass its expiry before it is read.
        Thread.sleep(5);

        assertEquals("value", cache.getObject("kept"));
        assertNull(cache.getObject("expired"));
        assertNull(cache.getObject("missing"));
    }

    /** A replaced, removed or missing entry frees only what it holds: nothing is evicted early, nothing spins. */
    @Test
    public void diskCacheSizeLimitCountsEachEntryOnce() throws Exception {
        // A limit of 100 with 40-byte entries fits two entries. If the replaced "a" were counted
        // twice, "a" would be pushed out before "c" is stored.
        DiskCache cache = DiskCache.open(folder.newFolder("small"), 100, Integer.MAX_VALUE);
        assertNull(cache.getBytes("missing"));
        Thread.sleep(5);
        cache.put("a", new byte[40]);
        cache.put("a", new byte[40]);
        cache.put("b", new byte[40]);
        assertEquals(40, cache.getBytes("a").length);
        cache.remove("b");
        cache.put("c", new byte[40]);
        assertEquals(40, cache.getBytes("a").length);
        // The total reaches 120 here, so something must give way, but the newest entry stays
        // readable.
        cache.put("d", new byte[40]);
        assertEquals(40, cache.getBytes("d").length);
    }
}
