/*
 * Pins the Utils helpers at their edges: null, empty and blank strings, the ends of the port
 * range, the send-mode codes, and null, empty and one-element collections. It also covers the
 * helpers that parse JSON, format stack traces and read the host name.
 */
package com.ralvalor.sboxClient.common;

import java.util.Collections;

import org.junit.Assert;
import org.junit.Test;

public class UtilsTest {

    @Test
    public void stringChecks() {
        Assert.assertFalse(Utils.checkString(null));
        Assert.assertFalse(Utils.checkString(""));
        // A blank string still passes, because only null and empty strings are rejected.
        Assert.assertTrue(Utils.checkString(" "));
        Assert.assertTrue(Utils.checkStringValue("12345", "\\d+"));
        Assert.assertFalse(Utils.checkStringValue("a12345", "\\d+"));
        // A null value is not rejected but throws, so callers must check for null before calling.
        Assert.assertThrows(NullPointerException.class, () -> Utils.checkStringValue(null, "\\d+"));
    }

    @Test
    public void valueChecks() {
        // The accepted port range is 1024 to 65535, and both ends are included.
        Assert.assertFalse(Utils.checkPort(1023));
        Assert.assertTrue(Utils.checkPort(1024));
        Assert.assertTrue(Utils.checkPort(65535));
        Assert.assertFalse(Utils.checkPort(65536));
        // Only the two named send modes pass; 0 and 5 fail.
        Assert.assertFalse(Utils.SendMode.checkSendMode(0));
        Assert.assertTrue(Utils.SendMode.checkSendMode(Utils.SendMode.PUSH_WITH_BACKUP));
        Assert.assertTrue(Utils.SendMode.checkSendMode(Utils.SendMode.PUSH_WITHOUT_BACKUP));
        Assert.assertFalse(Utils.SendMode.checkSendMode(5));
        Assert.assertFalse(Utils.checkCollection(null));
        Assert.assertFalse(Utils.checkCollection(Collections.emptyList()));
        Assert.assertTrue(Utils.checkCollection(Collections.singletonList(1)));
    }

    @Test
    public void helpers() {
        Assert.assertEquals(2, Utils.getMin(3, 2));
        Assert.assertEquals(2, Utils.getMin(2, 3));
        // Malformed JSON gives null rather than an exception.
        Assert.assertNull(Utils.str2Json(-1, "{bad"));
        Assert.assertEquals(1, Utils.str2Json(-1, "{\"a\":1}").getIntValue("a"));
        Assert.assertEquals("", Utils.getStackTrace(null));
        // The formatted trace includes the exception message.
        Assert.assertTrue(Utils.getStackTrace(new IllegalStateException("boom")).contains("boom"));
        Assert.assertNotNull(Utils.getHostName(-1));
    }
}
