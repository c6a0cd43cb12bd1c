package phone.cleaner.clean.master.cleaner.actions.junkfinder;

// represent current state of async task, to update progress
public class JunkFinderProgressItem {

    public static final int FINDING_FILES = 0;
    /**
     * Any value other than FINDING_FILES shows only the almost-done text.
     */
    public static final int CREATING_ROWS = 1;
    public int filesScanned = 0;
    public int filesFound = 0;
    public int currentOperation = FINDING_FILES;

}
