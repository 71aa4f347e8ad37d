/*
 * URL helpers built on one regular expression: an optional http, https or ftp scheme,
 * dot-separated host labels, a top-level name of 2 to 6 letters, an optional port and an optional
 * path. extractLinks finds each match in a text and keeps those that Linkify's URL filter accepts.
 * For each one it records the offsets, the matched text and a scheme-completed form from
 * addScheme.
 */
package com.ch.base.utils;

import android.text.util.Linkify;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlUtils {

    /**
     * Uses find, so a URL anywhere in the text is enough: "see a.com now" returns true.
     */
    public static boolean isUrl(String content) {
        String regStr = "((https?|ftp)://)?([a-zA-Z0-9\\-]+\\.)+([a-zA-Z]{2,6})(:\\d+)?(/[a-zA-Z0-9\\-\\.~!@#$%^&*+?:_/=<>]*)?";
        Pattern pattern = Pattern.compile(regStr);
        return pattern.matcher(content).find();
    }

    public static boolean isHttpUrl(String content) {
        return ((content.contains("http://") || content.contains("https://")) && isUrl(content));
    }

    public static void extractLinks(ArrayList<LinkInfo> links, String s) {
        Pattern pattern = Pattern.compile("((https?|ftp)://)?([a-zA-Z0-9\\-]+\\.)+([a-zA-Z]{2,6})(:\\d+)?(/[a-zA-Z0-9\\-\\.~!@#$%^&*+?:_/=<>]*)?");
        Matcher m = pattern.matcher(s);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            String link = s.substring(start, end);
            // Linkify's filter rejects a match preceded by '@', so the domain part of an email
            // address is skipped.
            if (Linkify.sUrlMatchFilter.acceptMatch(s, start, end)) {
                LinkInfo linkInfo = new LinkInfo();
                String url = addScheme(m.group(0), new String[]{"http://", "https://", "rtsp://", "ftp://"}, m, null);
                linkInfo.url = m.group(0);
                linkInfo.absoluteUrl = url;
                linkInfo.start = start;
                linkInfo.end = end;
                links.add(linkInfo);
            }
        }

    }

    private static String addScheme(final String orignalUrl, String[] schemes, Matcher matcher, Linkify.TransformFilter filter) {
        String url = orignalUrl;
        if (filter != null) {
            url = filter.transformUrl(matcher, url);
        }
        boolean hasPrefix = false;

        for (int i = 0; i < schemes.length; i++) {
            if (url.regionMatches(true, 0, schemes[i], 0,
                    schemes[i].length())) {
                hasPrefix = true;

                // Replace the scheme with the lower-case version. It avoids '//' disappears.
                // Like HTTP://www.facebook.com becomes http://www.facebook.com
                url = schemes[i] + url.substring(schemes[i].length());
                break;
            }
        }

        if (!hasPrefix && schemes.length > 0) {
            url = schemes[0] + url;
        }

        return url;
    }

    public static String replaceLineBreaks(String str) {
        if (str != null) {
            // Each tab, CR or LF becomes one space, so "\r\n" turns into two spaces.
            String regx = "\t|\r|\n";
            Pattern pattern = Pattern.compile(regx);
            Matcher matcher = pattern.matcher(str);
            return matcher.replaceAll(" ");
        } else {
            return "";
        }
    }

    public static boolean isNumeric(String str) {
        // Digits may repeat zero times, so "" and a lone "+" or "-" also match.
        return Pattern.compile("^[-\\+]?[\\d]*$").matcher(str).matches();
    }

    public static boolean isGif(String path) {
        return path.endsWith(".gif") || path.endsWith(".GIF");
    }

    public static class LinkInfo {
        public int start;
        public int end;
        public String url;
        public String absoluteUrl;
    }
}
