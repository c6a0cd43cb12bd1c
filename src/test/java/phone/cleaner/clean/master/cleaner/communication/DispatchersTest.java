/*
 * Checks the two listener dispatchers, which are used through their classes. Every listener added
 * to a dispatcher is called with the object given to raiseMyEvent, in the order the listeners were
 * added.
 */
package phone.cleaner.clean.master.cleaner.communication;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DispatchersTest {

    /** Each event reaches every registered listener (each of its own class, as the screens are). */
    @Test
    public void everyRegisteredListenerGetsTheEvent() {
        // All four listeners write here, and each puts its own label in front of the data so the
        // list shows the order of calls.
        final List<String> got = new ArrayList<>();
        IFragmentListener.AppListenerDispatcher.add(new IFragmentListener() {
            public void onEventRaised(Object data) {
                got.add("actions " + data);
            }
        });
        IFragmentListener.AppListenerDispatcher.add(new IFragmentListener() {
            public void onEventRaised(Object data) {
                got.add("infos " + data);
            }
        });
        // Listeners are added on the class itself, so they are shared state; only the two added
        // here write into got.
        IFragmentListener.AppListenerDispatcher.raiseMyEvent("dispatcher test");
        assertEquals(Arrays.asList("actions dispatcher test", "infos dispatcher test"), got);

        // Cleared so the scheduler dispatcher's calls are checked on their own.
        got.clear();
        IFragmentSchedulerListener.AppListenerSchedulerDispatcher.add(new IFragmentSchedulerListener() {
            public void onEventRaised(Object data) {
                got.add("manager " + data);
            }
        });
        IFragmentSchedulerListener.AppListenerSchedulerDispatcher.add(new IFragmentSchedulerListener() {
            public void onEventRaised(Object data) {
                got.add("editor " + data);
            }
        });
        IFragmentSchedulerListener.AppListenerSchedulerDispatcher.raiseMyEvent("dispatcher test");
        assertEquals(Arrays.asList("manager dispatcher test", "editor dispatcher test"), got);
    }
}
