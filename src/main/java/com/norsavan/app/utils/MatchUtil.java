package com.norsavan.app.utils;

public class MatchUtil {

    // 5 to 11 digits, not starting with 0
    public static boolean isQQ(String qq) {
        return qq != null && qq.matches("[1-9]\\d{4,10}");
    }
}
