/*
 * Holds a package name with a closed-times count, both public and set by the constructor.
 */
package phone.cleaner.clean.master.cleaner.settings;

public class NameAndClosedTimes {

    public String packageName = "1.0";
    public int closedTimes = 0;
    
    public NameAndClosedTimes(String packageName, int closedTimes){
    	this.packageName = packageName;
    	this.closedTimes = closedTimes;
    }
}
