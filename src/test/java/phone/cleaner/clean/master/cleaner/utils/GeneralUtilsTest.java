/*
 * Checks that compareListsAndReturnAlClosedApps returns, in the order of the first list, the
 * process names that the second list no longer contains.
 */
package phone.cleaner.clean.master.cleaner.utils;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GeneralUtilsTest {

    /** The closed apps are the processes of the first list that the second no longer has. */
    @Test
    public void closedAppsAreThoseGoneAfterTheKills() {
        ArrayList<String> before = new ArrayList<>(Arrays.asList("org.a", "org.b", "org.b:remote", "org.c", "org.d"));
        ArrayList<String> after = new ArrayList<>(Arrays.asList("org.b", "org.d", "org.new"));
        // The result is org.a, org.b:remote and org.c. org.new, which appears only in the second
        // list, is ignored, and org.b:remote counts apart from org.b because whole names are
        // compared.
        assertEquals(Arrays.asList("org.a", "org.b:remote", "org.c"), GeneralUtils.compareListsAndReturnAlClosedApps(
                RuntimeEnvironment.getApplication(), before, after));
        // Two equal lists give an empty result.
        assertEquals(0, GeneralUtils.compareListsAndReturnAlClosedApps(
                RuntimeEnvironment.getApplication(), after, after).size());
    }
}
