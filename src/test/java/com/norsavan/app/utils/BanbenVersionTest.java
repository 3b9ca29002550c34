package com.norsavan.app.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BanbenVersionTest {

    /** The update check's rule: -1 only when the first version is older, compared part by part as numbers. */
    @Test
    public void comparesPartsAsNumbers() {
        assertEquals(-1, BanbenVersion.compareVersion("1.9", "1.10"));
        assertEquals(-1, BanbenVersion.compareVersion("1.0", "1.0.1"));
        assertEquals(0, BanbenVersion.compareVersion("1.0", "1.0.0"));
        assertEquals(1, BanbenVersion.compareVersion("2.0", "1.10"));
    }
}
