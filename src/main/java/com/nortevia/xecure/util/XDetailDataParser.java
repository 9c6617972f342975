package com.nortevia.xecure.util;

import java.util.ArrayList;

/**
 * Splits a native list (records separated by tab and newline, fields by '$') into XDetailData.
 */
public class XDetailDataParser {
    public static ArrayList<XDetailData> parse(String data, int type) {
        return parse(data, type, 0);
    }

    public static ArrayList<XDetailData> parse(String data, int type, int mediaId) {
        ArrayList<XDetailData> list = new ArrayList<>();
        if (data == null) {
            return list;
        }
        for (String token : data.split("\t\n")) {
            if (!token.isEmpty()) {
                list.add(new XDetailData(token, type, mediaId));
            }
        }
        return list;
    }
}
