/*
 * Turns one speech-evaluation XML string into a Result tree by walking start tags with a pull
 * parser. Totals and the sentence list come from read_chapter. Each sentence collects the words
 * that follow it, and each word collects the syllables that follow it, using the most recent
 * sentence and word as parents. Missing or unparseable numeric attributes become 0. A malformed
 * document stops the walk, but whatever was built so far is still returned.
 */
package com.beltadex.magicen.adr.model.result.xml;

import android.util.Xml;

import com.beltadex.magicen.adr.model.result.Result;
import com.beltadex.magicen.adr.model.result.entity.Sentence;
import com.beltadex.magicen.adr.model.result.entity.Syll;
import com.beltadex.magicen.adr.model.result.entity.Word;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

/**
 * 解析语音评测（read_sentence）的 xml 结果：read_chapter 的总分，sentence / word / syll 的明细
 */
public class XmlResultParser {

    /**
     * Returns a Result even when parsing fails; sentences is assigned here only when a
     * read_chapter tag appears.
     */
    public Result parse(String xml) {
        Result result = new Result();
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new StringReader(xml));
            // These hold the latest parents. End tags are never handled, so a word that comes
            // after its sentence has closed still joins that sentence.
            Sentence sentence = null;
            Word word = null;
            int event = parser.getEventType();
            // Only START_TAG events do anything; text, end tags and other events just advance the
            // parser.
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    // Tag names are matched exactly and case-sensitively, and unknown tags fall
                    // through to default.
                    switch (parser.getName()) {
                        case "read_sentence":
                            result.category = parser.getAttributeValue(null, "category");
                            result.language = parser.getAttributeValue(null, "lan");
                            break;
                        case "read_chapter":
                            readTotals(parser, result);
                            // A second read_chapter replaces the list, dropping the sentences
                            // gathered under the first.
                            result.sentences = new ArrayList<>();
                            break;
                        case "sentence":
                            sentence = new Sentence();
                            sentence.beg_pos = intAttr(parser, "beg_pos");
                            sentence.end_pos = intAttr(parser, "end_pos");
                            sentence.content = parser.getAttributeValue(null, "content");
                            sentence.index = intAttr(parser, "index");
                            sentence.time_len = intAttr(parser, "time_len");
                            sentence.total_score = floatAttr(parser, "total_score");
                            sentence.word_count = intAttr(parser, "word_count");
                            sentence.words = new ArrayList<>();
                            // A sentence seen before any read_chapter is built but not kept,
                            // though later words still attach to it.
                            if (result.sentences != null) {
                                result.sentences.add(sentence);
                            }
                            break;
                        case "word":
                            word = new Word();
                            word.beg_pos = intAttr(parser, "beg_pos");
                            word.end_pos = intAttr(parser, "end_pos");
                            word.content = parser.getAttributeValue(null, "content");
                            word.dp_message = intAttr(parser, "dp_message");
                            word.global_index = intAttr(parser, "global_index");
                            word.index = intAttr(parser, "index");
                            word.symbol = parser.getAttributeValue(null, "symbol");
                            word.time_len = intAttr(parser, "time_len");
                            word.total_score = floatAttr(parser, "total_score");
                            word.sylls = new ArrayList<>();
                            // A word before any sentence belongs to no sentence; its syllables
                            // still attach to it and are lost with it.
                            if (sentence != null) {
                                sentence.words.add(word);
                            }
                            break;
                        case "syll":
                            Syll syll = new Syll();
                            syll.beg_pos = intAttr(parser, "beg_pos");
                            syll.end_pos = intAttr(parser, "end_pos");
                            syll.content = parser.getAttributeValue(null, "content");
                            syll.dp_message = intAttr(parser, "dp_message");
                            syll.symbol = parser.getAttributeValue(null, "symbol");
                            syll.time_len = intAttr(parser, "time_len");
                            syll.total_score = floatAttr(parser, "total_score");
                            if (word != null) {
                                word.sylls.add(syll);
                            }
                            break;
                        default:
                            break;
                    }
                }
                // next() can throw on malformed input, which jumps to the catch and ends parsing
                // early.
                event = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            // The error is only printed, so the caller cannot tell a partial Result from a
            // complete one.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Copies the chapter-level scores and span from the current start tag's attributes without
     * moving the parser.
     */
    private static void readTotals(XmlPullParser parser, Result result) {
        result.total_score = floatAttr(parser, "total_score");
        result.accuracy_score = floatAttr(parser, "accuracy_score");
        result.fluency_score = floatAttr(parser, "fluency_score");
        result.integrity_score = floatAttr(parser, "integrity_score");
        result.beg_pos = intAttr(parser, "beg_pos");
        result.end_pos = intAttr(parser, "end_pos");
        result.time_len = intAttr(parser, "time_len");
        result.content = parser.getAttributeValue(null, "content");
        result.except_info = parser.getAttributeValue(null, "except_info");
        // parseBoolean gives true only for "true" in any letter case; a missing or any other value
        // gives false.
        result.is_rejected = Boolean.parseBoolean(parser.getAttributeValue(null, "is_rejected"));
    }

    /**
     * Attributes are read without a namespace. Missing or non-integer text gives 0: "12" gives 12,
     * but "1.5" gives 0.
     */
    private static int intAttr(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Same rule for floats: "87.5" gives 87.5, while a missing value or "abc" gives 0.
     */
    private static float floatAttr(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        try {
            return value == null ? 0 : Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
