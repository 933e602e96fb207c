package com.brilera.isp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The ID-card rule the registration and identity screens rest on: RegIdcardActivity, GuarderFragment
 * and TeacherFragment refuse a number IDCardValidate rejects, and TeacherFragment fills birthday
 * and sex from the number.
 */
public class IDNumberUtilTest {

    @Test
    public void validatesEighteenAndFifteenDigitNumbers() {
        assertTrue(IDNumberUtil.IDCardValidate("11010519491231002X"));
        // Both "X" and "x" are accepted as the check character.
        assertTrue(IDNumberUtil.IDCardValidate("11010519491231002x"));
        // 2008 is a leap year, so 02-29 is valid here but fails for 2007.
        assertTrue(IDNumberUtil.IDCardValidate("440304200802290012"));
        // The 15-digit form has a two-digit year: 491231 reads as 1949-12-31.
        assertTrue(IDNumberUtil.IDCardValidate("110105491231002"));
        // wrong check code, impossible date, unknown province, letters, wrong length
        assertFalse(IDNumberUtil.IDCardValidate("110105194912310021"));
        assertFalse(IDNumberUtil.IDCardValidate("440304200702290015"));
        assertFalse(IDNumberUtil.IDCardValidate("990105194912310023"));
        assertFalse(IDNumberUtil.IDCardValidate("11010549123100A"));
        assertFalse(IDNumberUtil.IDCardValidate("1101051949123100"));
        assertFalse(IDNumberUtil.IDCardValidate(""));
    }

    @Test
    public void birthdayAndSexComeFromTheNumber() {
        assertEquals("1949年12月31日", IDNumberUtil.getBirth("11010519491231002X"));
        assertEquals("1949年12月31日", IDNumberUtil.getBirth("110105491231002"));
        assertEquals("2008年02月29日", IDNumberUtil.getBirth("440304200802290012"));
        // Sex comes from the parity of the sequence digit, the 17th of 18 or the 15th of 15: 2 is
        // even, so female; 1 is odd, so male.
        assertEquals("女", IDNumberUtil.getSex("11010519491231002X"));
        assertEquals("女", IDNumberUtil.getSex("110105491231002"));
        assertEquals("男", IDNumberUtil.getSex("440304200802290012"));
        // TeacherFragment passes "" for other card types and then falls back to its default
        assertNull(IDNumberUtil.getSex(""));
        assertEquals("", IDNumberUtil.getBirth(""));
    }
}
