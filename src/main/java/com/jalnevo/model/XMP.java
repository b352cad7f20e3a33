/*
 * Decodes the head of the data as ISO-8859-1 so that each byte maps to exactly one char. It then
 * cuts out the text from the opening xmpmeta tag up to its closing tag and pulls each angle from
 * that slice with a regex. If either tag is missing, or the close comes first, the slice is empty
 * and both getters return null.
 */
package com.jalnevo.model;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 读取 JPEG 中 XMP 包里的 GPano 姿态角（PosePitchDegrees / PoseRollDegrees）。
 * XMP 放在文件开头的 APP1 段里，所以只查看前 256KB。属性写法和元素写法都认。
 */
public class XMP {
    private static final int SEARCH_LENGTH = 256 * 1024;
    private final String mXmp;

    public XMP(byte[] data) {
        String head = new String(data, 0, Math.min(data.length, SEARCH_LENGTH), StandardCharsets.ISO_8859_1);
        int start = head.indexOf("<x:xmpmeta");
        int end = head.indexOf("</x:xmpmeta>");
        mXmp = start >= 0 && end > start ? head.substring(start, end) : "";
    }

    public Double getPosePitchDegrees() {
        return find("PosePitchDegrees");
    }

    public Double getPoseRollDegrees() {
        return find("PoseRollDegrees");
    }

    /**
     * 没有该项或不是数字时返回 null。
     */
    private Double find(String name) {
        // Accepts the name followed by either =" (attribute form) or > (element form), then
        // captures sign, digit, dot and exponent characters. For example,
        // GPano:PosePitchDegrees="-1.5" yields -1.5.
        Matcher m = Pattern.compile("GPano:" + name + "\\s*(?:=\\s*\"|>)\\s*([-+0-9.eE]+)").matcher(mXmp);
        if (!m.find()) {
            return null;
        }
        try {
            return Double.valueOf(m.group(1));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
