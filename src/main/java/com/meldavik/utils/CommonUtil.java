/*
 * Reads a flat XML parameter block into a CameraFaceConfig with one regex per tag and expands the
 * action order into a concrete list. parseParamsXml calls tag for each known element and applies
 * only the elements present. It then calls actions to resolve fixed and random slots. Failures are
 * reported through the shared sMessage field rather than by throwing, and random slots draw from
 * the replaceable static sRandom.
 */
package com.meldavik.utils;

import com.meldavik.phoneface.ui.config.CameraFaceConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtil {

    /** Why the last parse failed. */
    public static String sMessage;

    /** Picks the random actions of actionOrder ("*" and "A"). */
    public static Random sRandom = new Random();

    /**
     * Reads the &lt;param&gt; XML text into cfg. actionList names the allowed action codes ("A" is
     * 1-8); each digit of actionOrder is a fixed action, each "*" or "A" one random allowed action
     * not yet used. Returns false, leaving the defaults, when there is no text.
     */
    public static boolean parseParamsXml(String xml, CameraFaceConfig cfg) {
        // A plain substring test; the text is not otherwise checked as XML.
        if (xml == null || !xml.contains("<param>")) {
            sMessage = "no params";
            return false;
        }
        // A bad number stops the parse part-way, so setters already applied stay changed while
        // false is returned.
        try {
            String v;
            if ((v = tag(xml, "imgWidth")) != null) cfg.setImgWidth(Integer.parseInt(v));
            if ((v = tag(xml, "imgHeight")) != null) cfg.setImgHeight(Integer.parseInt(v));
            if ((v = tag(xml, "imgCompress")) != null) cfg.setImgCompress(Integer.parseInt(v));
            if ((v = tag(xml, "pupilDistMin")) != null) cfg.setDistanceEyesMin(Integer.parseInt(v));
            if ((v = tag(xml, "pupilDistMax")) != null) cfg.setDistanceEyesMax(Integer.parseInt(v));
            // Only exactly "1" turns the flag on; "true" or "0" both give false.
            if ((v = tag(xml, "isAudio")) != null) cfg.setAudio("1".equals(v));
            if ((v = tag(xml, "timeOut")) != null) cfg.setTimeoutS(Long.parseLong(v));
            if ((v = tag(xml, "deviceIdx")) != null) cfg.setCameraId(Integer.parseInt(v));
            if ((v = tag(xml, "headLeft")) != null) cfg.setTurnLeftDegree(Integer.parseInt(v));
            if ((v = tag(xml, "headRight")) != null) cfg.setTurnRightDegree(Integer.parseInt(v));
            if ((v = tag(xml, "headLow")) != null) cfg.setNodDownDegree(Integer.parseInt(v));
            if ((v = tag(xml, "headHigh")) != null) cfg.setNodUpDegree(Integer.parseInt(v));
            if ((v = tag(xml, "eyeDegree")) != null) cfg.setCloseEyeDegree(Integer.parseInt(v));
            if ((v = tag(xml, "mouthDegree")) != null) cfg.setOpenMouthDegree(Integer.parseInt(v));
            if ((v = tag(xml, "shakeDegree")) != null) cfg.setShakeDegree(Integer.parseInt(v));
            if ((v = tag(xml, "confidence")) != null) cfg.setConfidence(Integer.parseInt(v));
            if ((v = tag(xml, "isLog")) != null) cfg.setLog("1".equals(v));
            String list = tag(xml, "actionList");
            String order = tag(xml, "actionOrder");
            if (list != null) cfg.setActionList(list);
            if (order != null) {
                cfg.setActionOrder(order);
                // The check list is built from the local list and order values, not read back from
                // cfg.
                cfg.setCheckActionList(actions(list == null ? "A" : list, order));
            }
            return true;
        } catch (NumberFormatException e) {
            sMessage = e.getMessage();
            return false;
        }
    }

    private static List<Integer> actions(String list, String order) {
        List<Integer> allowed = new ArrayList<>();
        // Non-digit characters are skipped, so a list of "1,3,5" allows 1, 3 and 5.
        for (char c : ("A".equals(list) ? "12345678" : list).toCharArray()) {
            if (Character.isDigit(c)) allowed.add(c - '0');
        }
        List<Integer> out = new ArrayList<>();
        for (char c : order.toCharArray()) {
            if (Character.isDigit(c)) {
                // Fixed digits are added even when already used or absent from the allowed list.
                out.add(c - '0');
            } else if (c == '*' || c == 'A') {
                List<Integer> left = new ArrayList<>(allowed);
                // Random slots avoid every action already chosen: list "123" with order "1**"
                // gives 1, then 2 and 3 in random order.
                left.removeAll(out);
                // When no allowed action is left, the slot is dropped, so the result can be
                // shorter than the order.
                if (!left.isEmpty()) out.add(left.get(sRandom.nextInt(left.size())));
            }
        }
        return out;
    }

    private static String tag(String xml, String name) {
        // The match is non-greedy with DOTALL, so the first occurrence of a tag wins and its value
        // may span lines.
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        // The value is trimmed, so an element holding " 30 " reads as "30"; an element holding
        // only whitespace yields "", which parseInt rejects, making the parse return false.
        return m.find() ? m.group(1).trim() : null;
    }
}
