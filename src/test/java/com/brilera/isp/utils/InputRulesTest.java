/*
 * Fixes the results of the static RegexUtil and StringUtil helpers, using fixed inputs. Only the
 * countdown test depends on the clock. Note that a true result from isValidPassword means the
 * password is rejected.
 */
package com.brilera.isp.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Input checks of login and registration, and the string forms that requests and caches rest on. */
public class InputRulesTest {

    @Test
    public void loginTellsPhoneNumbersFromAccounts() {
        // LoginActivity logs in by phone when this holds, by account otherwise.
        assertTrue(RegexUtil.isMobileNumber("13812345678"));
        // Ten digits is too short, and a leading 2 is refused, even with eleven digits.
        assertFalse(RegexUtil.isMobileNumber("1381234567"));
        assertFalse(RegexUtil.isMobileNumber("23812345678"));
        assertFalse(RegexUtil.isMobileNumber("teacher01"));
        // The code check takes six digits; one letter makes it fail.
        assertTrue(RegexUtil.isVaildCode("123456"));
        assertFalse(RegexUtil.isVaildCode("12345a"));
        assertTrue(RegexUtil.isValidUserName("teacher01"));
        // An eleven-digit phone number is not accepted as a user name, so for these inputs the
        // phone and account checks never both hold.
        assertFalse(RegexUtil.isValidUserName("13812345678"));
    }

    @Test
    public void passwordCheckIsTrueForABadPassword() {
        // Register3Fragment, Forget3Fragment and PasswordChangeActivity show an error when it returns true.
        assertFalse(RegexUtil.isValidPassword("abc123"));
        // Symbols are accepted when the length is eight. Five characters, twenty characters and an
        // embedded space each count as bad.
        assertFalse(RegexUtil.isValidPassword("a#c1-3!x"));
        assertTrue(RegexUtil.isValidPassword("abc12"));
        assertTrue(RegexUtil.isValidPassword("abcdefghij0123456789"));
        assertTrue(RegexUtil.isValidPassword("abc 123"));
    }

    @Test
    public void cacheFileNameIsTheMd5OfTheUrl() {
        // The result is the lower-case hex digest, here the well-known MD5 of "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", StringUtil.MD5Encode("abc"));
        String url = "http://img.example/start.png?v=2";
        // The same URL always maps to the same name, so a cached file is found again on the next
        // run.
        assertEquals(StringUtil.MD5Encode(url), StringUtil.MD5Encode(url));
        assertTrue(StringUtil.MD5Encode(url).matches("[0-9a-f]{32}"));
    }

    @Test
    public void requestAndStoreForms() throws Exception {
        // The string-list form returns a JSONArray directly, and it keeps URLs as they are.
        JSONArray ids = StringUtil.getJsonArrayFormStringList(Arrays.asList("g1", "http://x/a.jpg"));
        assertEquals("http://x/a.jpg", ids.getString(1));
        // The integer-list form returns text, so it is parsed back here with new JSONArray before
        // the first value is read.
        assertEquals(7, new JSONArray(StringUtil.getJsonArrayFormIntegerList(Arrays.asList(7, 8))).getInt(0));
        // group members are stored as one string and read back
        assertArrayEquals(new String[] {"101", "102"}, StringUtil.stringToList(StringUtil.listToString(Arrays.asList("101", "102"))));
        // the role list of a by-phone login: ispid is read with Long.valueOf(toString())
        List<Map<String, Object>> users = StringUtil.getList("[{\"ispid\":12345678901,\"loginAccount\":\"t1\"}]");
        // 12345678901 is beyond the int range, so the parsed map must keep it as a number whose
        // toString has no decimal point; otherwise Long.valueOf would throw.
        assertEquals(12345678901L, (long) Long.valueOf(users.get(0).get("ispid").toString()));
        assertEquals("a/b.jpg", StringUtil.getMap("{\"path\":\"a/b.jpg\"}").get("path").toString());
        // Text that is not JSON gives null rather than an exception.
        assertNull(StringUtil.getMap("not json"));
        // Zero counts as not empty, a lone space counts as empty, and null is not notEmpty.
        assertTrue(StringUtil.notEmpty(0) && StringUtil.empty(" ") && !StringUtil.notEmpty(null));
    }

    @Test
    public void homeworkTimeLeftIsNullOncePast() {
        // A time one second in the past already gives null instead of a countdown.
        assertNull(StringUtil.getDateString(System.currentTimeMillis() - 1000));
        // 2 days, 3 hours and 5 minutes is 3065 minutes, or 183,900,000 ms. The extra 30 s keeps
        // the minutes at 5 despite the test's own delay, and the seconds are dropped from the
        // text.
        long inTwoDays = System.currentTimeMillis() + (2 * 24 * 60 + 3 * 60 + 5) * 60 * 1000L + 30000;
        assertEquals("2天3小时5分钟", StringUtil.getDateString(inTwoDays));
    }
}
