/*
 * Hides a string inside another as a run of zero-width characters and reads it back. addWaterMark
 * encodes through Text2ZeroWidth and inserts the run at one index of the target; getWaterMark
 * takes the first run of those four characters and decodes it through ZeroWidth2Text.
 */
package com.ralvalor.textsteganography;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 描述：文本盲水印操作工具类
 */
public class TextSteganographyUtils {
    /**
     * 添加盲水印，默认在目标字符串下标10处添加水印，如果原文本长度不足10，
     * 则依次顺移，即在字符串下标为1处，2处。
     *
     * @param watermark 水印字符串
     * @param dst       目标字符串
     * @return 带水印字符串
     */
    public static String addWaterMark(String watermark, String dst) {
        return addWaterMark(10, watermark, dst);
    }

    /**
     * 添加盲水印<br/>
     * position>0，在指定下标位置添加，但要保证position>0且<=原文本的长度，<br/>
     * 如果原文本长度不足position，则顺移，即在字符串下标为1处，2处。<br/>
     *
     * @param watermark 水印字符串
     * @param dst       目标字符串
     * @param position  待添加水印在目标字符串的位置
     * @return 带水印字符串
     */
    public static String addWaterMark(int position, String watermark, String dst) {
        if (watermark == null || watermark.isEmpty() || dst == null || dst.isEmpty())
            return dst;
        String binary_data = Text2ZeroWidth.binary2ZeroWidth(Text2ZeroWidth.text2Binary(watermark));
        // A one-char target gets the run after its char; any target shorter than position gets it
        // at index 2, e.g. hello with the default 10 yields he, run, llo. A negative position
        // makes insert throw.
        if (dst.length() == 1)
            position = 1;
        else if (dst.length() < position)
            position = 2;
        StringBuilder stringBuilder = new StringBuilder(dst);
        stringBuilder.insert(position, binary_data);
        return stringBuilder.toString();
    }

    /**
     * 提取盲水印
     */
    public static String getWaterMark(String digitalText) {
        if (digitalText == null || digitalText.isEmpty())
            return "";
        Pattern pattern = Pattern.compile("[\u200B\u200C\u200D\uFEFF]+");
        Matcher matcher = pattern.matcher(digitalText);
        if (matcher.find()) {
            return ZeroWidth2Text.Binary2text(ZeroWidth2Text.ZeroWidth2binary(matcher.group(0)));
        } else
            return "";
    }
}
