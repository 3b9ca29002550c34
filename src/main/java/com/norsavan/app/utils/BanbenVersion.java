package com.norsavan.app.utils;

public class BanbenVersion {

    // -1 when a is older than b, 1 when newer, 0 when equal; missing or non-numeric parts count as 0
    public static int compareVersion(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = part(x, i), q = part(y, i);
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        return i < parts.length && parts[i].trim().matches("\\d+") ? Integer.parseInt(parts[i].trim()) : 0;
    }
}
