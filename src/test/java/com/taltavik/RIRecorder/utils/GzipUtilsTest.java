/*
 * Checks that GzipUtils.gunzip restores exactly the bytes that gzip packed, and that it returns
 * null instead of throwing for input that is not gzip.
 */
package com.taltavik.RIRecorder.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class GzipUtilsTest {

    @Test
    public void recordingSurvivesGzipRoundTrip() {
        // 38 bytes repeated 50 times gives 1900 bytes of highly repetitive input.
        byte[] recording = "frame;1;touch;100;200\nframe;2;key;150\n".repeat(50).getBytes(StandardCharsets.UTF_8);
        byte[] packed = GzipUtils.gzip(recording);
        assertArrayEquals(recording, GzipUtils.gunzip(packed));
    }

    @Test
    public void gunzipOfDataThatIsNotGzipIsNull() {
        assertNull(GzipUtils.gunzip("plain text".getBytes(StandardCharsets.UTF_8)));
    }
}
