/*
 * Checks that Cryptic.encrypt and Cryptic.decrypt round-trip mixed text while keeping its length,
 * and that ';', '\n' and '\r' sit in the ciphertext at exactly their plain-text places.
 */
package phone.cleaner.clean.master.cleaner.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class CrypticTest {

    /** The data files end records at ';' and lines at line breaks, so both keep their places. */
    @Test
    public void roundTripKeepsSemicolonsAndLineBreaks() {
        StringBuilder all = new StringBuilder("?key=com.a.b&count=3;\norg.c#App C;\r\nümlaut\t");
        // Appends every printable ASCII character from space (32) to '~' (126).
        for (char c = ' '; c <= '~'; c++) {
            all.append(c);
        }
        String plain = all.toString();
        String encrypted = Cryptic.encrypt(plain);
        assertNotEquals(plain, encrypted);
        assertEquals(plain, Cryptic.decrypt(encrypted));
        assertEquals(plain.length(), encrypted.length());
        for (int i = 0; i < plain.length(); i++) {
            char p = plain.charAt(i), e = encrypted.charAt(i);
            boolean kept = p == ';' || p == '\n' || p == '\r';
            // Checked both ways: a kept character must stay where it is, and no other character
            // may encrypt to one of the three.
            assertEquals("at " + i, kept, e == ';' || e == '\n' || e == '\r');
            if (kept) {
                assertEquals(p, e);
            }
        }
    }
}
