package phone.cleaner.clean.master.cleaner.ads;

/**
 * MainActivity only declares a field of this type; nothing is called on it.
 */
public class AdManager {
}
