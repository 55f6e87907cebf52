/*
 * Tests PlayerPrefs as a typed key-value store. The first test writes one key per type, reads each
 * back, then deletes one key and finally clears all. The second writes keys under one type and
 * reads them under another, which pins down the conversion rules. A read that cannot convert
 * returns the caller's default.
 */
package com.pririfen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pririfen.base.util.PlayerPrefs;

import org.junit.Test;

public class PlayerPrefsTest extends GameHost {

    @Test
    public void storesEachTypeAndDeletes() {
        PlayerPrefs.setBoolForKey("b", true);
        PlayerPrefs.setIntForKey("i", 3);
        // 1L << 40 is 1099511627776, beyond int range, so the read shows a long is kept without
        // being cut to 32 bits.
        PlayerPrefs.setLongForKey("l", 1L << 40);
        PlayerPrefs.setFloatForKey("f", 1.5f);
        PlayerPrefs.setStringForKey("s", "text");
        assertTrue(PlayerPrefs.getBoolForKey("b", false));
        assertEquals(3, PlayerPrefs.getIntForKey("i", 0));
        assertEquals(1L << 40, PlayerPrefs.getLongForKey("l", 0));
        // A delta of 0 demands the exact value; 1.5 is exact in binary floating point, so no
        // tolerance is needed.
        assertEquals(1.5f, PlayerPrefs.getFloatForKey("f", 0), 0);
        assertEquals("text", PlayerPrefs.getStringForKey("s", ""));

        PlayerPrefs.deleteValueForKey("i");
        // The deleted key yields the default -1, while s, checked next, survives the delete.
        assertEquals(-1, PlayerPrefs.getIntForKey("i", -1));
        assertEquals("text", PlayerPrefs.getStringForKey("s", ""));
        PlayerPrefs.removeAllValueAndKey();
        // After removeAllValueAndKey, s returns its default as well.
        assertEquals("", PlayerPrefs.getStringForKey("s", ""));
    }

    @Test
    public void readsAKeyStoredAsAnotherType() {
        PlayerPrefs.setStringForKey("s", "7");
        PlayerPrefs.setFloatForKey("f", 2.9f);
        PlayerPrefs.setBoolForKey("t", true);
        PlayerPrefs.setBoolForKey("no", false);
        PlayerPrefs.setIntForKey("i", 2);
        // A numeric string parses, so "7" reads as int 7 and as long 7.
        assertEquals(7, PlayerPrefs.getIntForKey("s", 0));
        assertEquals(7L, PlayerPrefs.getLongForKey("s", 0));
        // A float is cut toward zero, so 2.9 reads as int 2, not 3.
        assertEquals(2, PlayerPrefs.getIntForKey("f", 0));
        assertEquals(1, PlayerPrefs.getIntForKey("t", 0));
        assertEquals(1L, PlayerPrefs.getLongForKey("t", 0));
        assertEquals(1f, PlayerPrefs.getFloatForKey("t", 0), 0);
        // false does not read as 0: the int read returns the given default 5.
        assertEquals(5, PlayerPrefs.getIntForKey("no", 5));
        // A nonzero int reads as true, as float 2 and as the string "2".
        assertTrue(PlayerPrefs.getBoolForKey("i", false));
        assertEquals(2f, PlayerPrefs.getFloatForKey("i", 0), 0);
        assertEquals("2", PlayerPrefs.getStringForKey("i", ""));
        // The string "7" is not taken as true, even though it parses as a number.
        assertFalse(PlayerPrefs.getBoolForKey("s", false));

        PlayerPrefs.setStringForKey("word", "abc");
        // A string that is not a number gives back the default for every numeric type; each read
        // passes a different default, so the result must be that default.
        assertEquals(3, PlayerPrefs.getIntForKey("word", 3));
        assertEquals(4L, PlayerPrefs.getLongForKey("word", 4));
        assertEquals(1.5f, PlayerPrefs.getFloatForKey("word", 1.5f), 0);
    }
}
