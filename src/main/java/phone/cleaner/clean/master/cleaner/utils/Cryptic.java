package phone.cleaner.clean.master.cleaner.utils;

/**
 * Reversible text transform for the app's own data files (stats.s, stpdapps.s, delapps.s,
 * remapp.s). Each printable ASCII character other than ';' is rotated within that set, so ';' and
 * line breaks keep their places (the readers end records at ';') and no ';' or line break is
 * made. Other characters pass unchanged.
 */
public class Cryptic {

    /**
     * The printable ASCII characters from ' ' to '~' without ';', 94 in all.
     */
    private static final String ALPHABET;
    private static final int SHIFT = 29;

    static {
        StringBuilder alphabet = new StringBuilder();
        for (char c = ' '; c <= '~'; c++) {
            if (c != ';') {
                alphabet.append(c);
            }
        }
        ALPHABET = alphabet.toString();
    }

    public static String encrypt(String text) {
        return rotate(text, SHIFT);
    }

    public static String decrypt(String text) {
        return rotate(text, ALPHABET.length() - SHIFT);
    }

    private static String rotate(String text, int shift) {
        // An empty remapp.s reads as a null line, which stays null.
        if (text == null) {
            return null;
        }
        StringBuilder result = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int index = ALPHABET.indexOf(c);
            if (index < 0) {
                result.append(c);
            } else {
                result.append(ALPHABET.charAt((index + shift) % ALPHABET.length()));
            }
        }
        return result.toString();
    }
}
