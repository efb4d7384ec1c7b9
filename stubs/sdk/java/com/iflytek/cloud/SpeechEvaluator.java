// Stand-in for the iFlytek speech evaluation SDK (com.iflytek.cloud), which no registry serves.
// No cloud and no microphone: a session "records" for about as long as reading the text takes,
// writes that much silence as a WAV to ise_audio_path when the app set one, and answers through
// the EvaluatorListener on the main thread with an ISE XML result built from the text it was given
// (read_sentence > rec_paper > read_chapter > sentence > word > syll). Every word gets the same
// good score.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Simulates iFlytek's speech evaluator offline. startEvaluating splits the text into sentences and
 * words, and Session builds the whole XML result first, with positions counted in 10 ms frames,
 * because the length of the recording comes from them. Session then posts delayed callbacks on the
 * main looper, and each one checks that it still belongs to the current session, so a new start
 * ends the old one without further callbacks. Unlike the real SDK, which honours its language and
 * category parameters, this stub always writes an English read_sentence result, whatever
 * parameters were set.
 */
public class SpeechEvaluator {
    private static final String TAG = "SpeechEvaluator";

    /** Answered when startEvaluating gets no text (or text without a word). */
    public static final int ERROR_NO_TEXT = 10109;
    /** Answered when startEvaluating gets no listener. */
    public static final int ERROR_INVALID_PARAM = 20012;

    /** Score (0..5) every read word gets. */
    private static final float WORD_SCORE = 4.2f;
    private static final float FLUENCY_SCORE = 4.0f;
    private static final float INTEGRITY_SCORE = 5.0f;

    private static final Pattern WORD = Pattern.compile("[A-Za-z0-9]+(?:['\u2019][A-Za-z]+)*");
    private static final Pattern SENTENCE_END = Pattern.compile("[.!?;\u3002\uff01\uff1f]+");

    private static SpeechEvaluator instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private Session session;

    private SpeechEvaluator() {
    }

    /**
     * One evaluator per process. A listener hears onInit(0) on the main thread.
     */
    public static synchronized SpeechEvaluator createEvaluator(Context context, final InitListener listener) {
        if (instance == null) {
            instance = new SpeechEvaluator();
        }
        if (listener != null) {
            instance.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return instance;
    }

    /**
     * A null value removes the key. Read here: ise_audio_path (where the recording is saved).
     */
    public boolean setParameter(String key, String value) {
        if (key == null) {
            return false;
        }
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    /**
     * Starts a session for text and returns 0, or an error code. A session still running is
     * dropped without callbacks. The params string is not read.
     */
    public int startEvaluating(String text, String params, final EvaluatorListener listener) {
        if (listener == null) {
            return ERROR_INVALID_PARAM;
        }
        session = null;
        List<List<String>> sentences = splitText(text);
        if (sentences.isEmpty()) {
            final SpeechError error = new SpeechError(ERROR_NO_TEXT, "评测文本为空");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(error);
                }
            });
            return ERROR_NO_TEXT;
        }
        Session s = new Session(text.trim(), sentences, this.params.get("ise_audio_path"), listener);
        session = s;
        s.begin();
        return 0;
    }

    /**
     * Sentences end at . ! ? ; each list holds the sentence text first, then its words. Sentences
     * without a word are left out.
     */
    private static List<List<String>> splitText(String text) {
        List<List<String>> sentences = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return sentences;
        }
        for (String part : SENTENCE_END.split(text)) {
            List<String> words = new ArrayList<>();
            Matcher m = WORD.matcher(part);
            while (m.find()) {
                words.add(m.group());
            }
            if (!words.isEmpty()) {
                words.add(0, part.trim());
                sentences.add(words);
            }
        }
        return sentences;
    }

    /**
     * One recording: begin, volume every 100 ms, end, then the result.
     */
    private final class Session {
        final String text;
        final List<List<String>> sentences;
        final String audioPath;
        final EvaluatorListener listener;
        final StringBuilder xml = new StringBuilder();
        int endFrame;
        int tick;

        Session(String text, List<List<String>> sentences, String audioPath, EvaluatorListener listener) {
            this.text = text;
            this.sentences = sentences;
            this.audioPath = audioPath;
            this.listener = listener;
        }

        void begin() {
            buildXml();
            // Positions are 10 ms frames, so the recording lasts endFrame * 10 ms.
            final long recordMs = endFrame * 10L;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (session != Session.this) {
                        return;
                    }
                    listener.onBeginOfSpeech();
                    handler.postDelayed(volumeTick, 100);
                }
            }, 100);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (session != Session.this) {
                        return;
                    }
                    listener.onEndOfSpeech();
                    writeWav(recordMs);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (session != Session.this) {
                                return;
                            }
                            session = null;
                            listener.onResult(new EvaluatorResult(xml.toString()), true);
                        }
                    }, 300);
                }
            }, 100 + recordMs);
        }

        final Runnable volumeTick = new Runnable() {
            @Override
            public void run() {
                if (session != Session.this || (tick + 1) * 100L >= endFrame * 10L) {
                    return;
                }
                tick++;
                // The data array here is always 320 zero bytes, where the real SDK passes the
                // recorded audio buffer.
                listener.onVolumeChanged(8 + (tick * 7) % 17, new byte[320]);
                handler.postDelayed(this, 100);
            }
        };

        void buildXml() {
            StringBuilder body = new StringBuilder();
            int pos = 20;
            int globalIndex = 0;
            int wordCount = 0;
            for (int s = 0; s < sentences.size(); s++) {
                List<String> sentence = sentences.get(s);
                int sentenceBeg = pos;
                StringBuilder words = new StringBuilder();
                for (int w = 1; w < sentence.size(); w++) {
                    String word = sentence.get(w);
                    int wordBeg = pos;
                    int wordEnd = wordBeg + 10 + 4 * word.length();
                    words.append("<word").append(attr("beg_pos", wordBeg)).append(attr("content", word))
                            .append(attr("dp_message", 0)).append(attr("end_pos", wordEnd))
                            .append(attr("global_index", globalIndex)).append(attr("index", w - 1))
                            .append(attr("property", 0)).append(attr("symbol", word.toLowerCase(Locale.US)))
                            .append(attr("time_len", wordEnd - wordBeg)).append(attr("total_score", WORD_SCORE))
                            .append(">");
                    appendSylls(words, word, wordBeg, wordEnd);
                    words.append("</word>");
                    pos = wordEnd + 5;
                    globalIndex++;
                }
                int sentenceEnd = pos - 5;
                int count = sentence.size() - 1;
                wordCount += count;
                body.append("<sentence").append(attr("accuracy_score", WORD_SCORE))
                        .append(attr("beg_pos", sentenceBeg)).append(attr("content", sentence.get(0)))
                        .append(attr("end_pos", sentenceEnd)).append(attr("fluency_score", FLUENCY_SCORE))
                        .append(attr("index", s)).append(attr("standard_score", WORD_SCORE))
                        .append(attr("time_len", sentenceEnd - sentenceBeg)).append(attr("total_score", WORD_SCORE))
                        .append(attr("word_count", count)).append(">")
                        .append(words).append("</sentence>");
                pos = sentenceEnd + 20;
            }
            endFrame = pos;
            String totals = attr("accuracy_score", WORD_SCORE) + attr("beg_pos", 0) + attr("content", text)
                    + attr("end_pos", endFrame) + attr("except_info", 0) + attr("fluency_score", FLUENCY_SCORE)
                    + attr("integrity_score", INTEGRITY_SCORE) + attr("is_rejected", "false")
                    + attr("standard_score", WORD_SCORE) + attr("time_len", endFrame)
                    + attr("total_score", WORD_SCORE) + attr("word_count", wordCount);
            // The totals sit on read_chapter, as the service writes them for English, and also on
            // the outer read_sentence.
            xml.append("<?xml version=\"1.0\" ?>\n<xml_result><read_sentence")
                    .append(attr("lan", "en")).append(attr("type", "study")).append(attr("category", "read_sentence"))
                    .append(totals).append("><rec_paper><read_chapter").append(totals).append(">")
                    .append(body).append("</read_chapter></rec_paper></read_sentence></xml_result>");
        }

        /**
         * One syll per vowel group, e.g. "hello" gives "hel" and "lo".
         */
        void appendSylls(StringBuilder out, String word, int beg, int end) {
            List<String> parts = syllables(word);
            int len = end - beg;
            int at = beg;
            for (int i = 0; i < parts.size(); i++) {
                int sEnd = i == parts.size() - 1 ? end : at + len * parts.get(i).length() / word.length();
                out.append("<syll").append(attr("beg_pos", at)).append(attr("content", parts.get(i)))
                        .append(attr("dp_message", 0)).append(attr("end_pos", sEnd)).append(attr("serr_msg", 0))
                        .append(attr("symbol", parts.get(i).toLowerCase(Locale.US)))
                        .append(attr("syll_accent", i == 0 ? 1 : 0)).append(attr("syll_score", WORD_SCORE))
                        .append(attr("time_len", sEnd - at)).append(attr("total_score", WORD_SCORE)).append("/>");
                at = sEnd;
            }
        }

        void writeWav(long ms) {
            if (TextUtils.isEmpty(audioPath)) {
                return;
            }
            int rate = 16000;
            int dataLen = (int) (rate * ms / 1000) * 2;
            File file = new File(audioPath);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            OutputStream out = null;
            try {
                out = new FileOutputStream(file);
                out.write(wavHeader(rate, dataLen));
                out.write(new byte[dataLen]);
            } catch (IOException e) {
                Log.w(TAG, "cannot write " + audioPath, e);
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    private static List<String> syllables(String word) {
        List<String> parts = new ArrayList<>();
        String lower = word.toLowerCase(Locale.US);
        int start = 0;
        boolean seenVowel = false;
        for (int i = 0; i < lower.length(); i++) {
            boolean vowel = "aeiouy".indexOf(lower.charAt(i)) >= 0;
            boolean prevVowel = i > 0 && "aeiouy".indexOf(lower.charAt(i - 1)) >= 0;
            // A new vowel group after a consonant starts a syll one letter earlier, unless what is
            // left is a silent final "e".
            if (vowel && !prevVowel && seenVowel && i - 1 > start && !(i == lower.length() - 1 && lower.charAt(i) == 'e')) {
                parts.add(word.substring(start, i - 1));
                start = i - 1;
            }
            seenVowel |= vowel;
        }
        parts.add(word.substring(start));
        return parts;
    }

    private static String attr(String name, Object value) {
        String v = value instanceof Float ? String.format(Locale.US, "%.6f", (Float) value) : String.valueOf(value);
        v = v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        return " " + name + "=\"" + v + "\"";
    }

    private static byte[] wavHeader(int rate, int dataLen) {
        byte[] h = new byte[44];
        putText(h, 0, "RIFF");
        putInt(h, 4, 36 + dataLen);
        putText(h, 8, "WAVEfmt ");
        putInt(h, 16, 16);
        h[20] = 1;                  // PCM
        h[22] = 1;                  // mono
        putInt(h, 24, rate);
        putInt(h, 28, rate * 2);    // bytes per second
        h[32] = 2;                  // block align
        h[34] = 16;                 // bits per sample
        putText(h, 36, "data");
        putInt(h, 40, dataLen);
        return h;
    }

    private static void putText(byte[] b, int at, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[at + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
        b[at + 2] = (byte) (v >> 16);
        b[at + 3] = (byte) (v >> 24);
    }
}
