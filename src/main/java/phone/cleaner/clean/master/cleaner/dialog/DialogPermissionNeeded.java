/*
 * Declares an empty class with no members; nothing in it runs.
 */
package phone.cleaner.clean.master.cleaner.dialog;

public class DialogPermissionNeeded {
}
