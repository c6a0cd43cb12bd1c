package phone.cleaner.clean.master.cleaner.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import phone.cleaner.clean.master.cleaner.actions.autoactions.actions.scheduler.SchedulerTask;
import phone.cleaner.clean.master.cleaner.settings.AppSettings;

/**
 * This class handles I/O requests
 * of the Scheduler tasks.
 * It's a utility class.
 */
public class SchedulerUtilsIO {

    private Context context;

    public SchedulerUtilsIO(Context context) {
        this.context = context;
    }

    public static void saveSchedulerTasksToFile(Context c, ArrayList<SchedulerTask> alTasks) {
        {
            String s = "";
            for (SchedulerTask task : alTasks) {
                s += "task " + task.getId() + ", fallback=" + task.getSchedulerFallback() + "# ";
            }
        }

        // The same file name is used by getSchedulerTasks and hasScheduler; all three must agree.
        final File f = new File(AppSettings.getAppDataDirPath(c) + "/schedulers.s");
        try (FileOutputStream fos = new FileOutputStream(f)) {
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            if(!f.exists()) {
                f.createNewFile();
            }
            // Java serialization of the whole list: SchedulerTask and its fields must be
            // Serializable. Changing the class can make existing files unreadable, and
            // getSchedulerTasks then returns an empty list.
            oos.writeObject(alTasks);
            oos.close();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty list when the file is missing or any read error occurs. It is null only if
     * null itself was stored, which is why callers check for null.
     */
    public static ArrayList<SchedulerTask> getSchedulerTasks(Context c) {
        ArrayList<SchedulerTask> result = new ArrayList<>();
        final File f = new File(AppSettings.getAppDataDirPath(c) + "/schedulers.s");
        if (!f.exists()) {
            return result;
        }
        try (FileInputStream fis = new FileInputStream(f)) {
            ObjectInputStream ois = new ObjectInputStream(fis);
            result = (ArrayList<SchedulerTask>) ois.readObject();
            ois.close();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * True as soon as the file exists, even if the stored list is empty.
     */
    public static boolean hasScheduler(Context context) {
        final File f = new File(AppSettings.getAppDataDirPath(context) + "/schedulers.s");
        return f.exists();
    }

    /**
     * Checks if at least one scheduler is activated
     *
     * @param context The context
     * @return True, if at least one is activated
     */
    public static boolean isSchedulerActivated(Context context) {
        ArrayList<SchedulerTask> alTasks = getSchedulerTasks(context);
        if (alTasks == null) {
            return false;
        }
        for (SchedulerTask task : alTasks) {
            if (task.isActivated()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if at least one scheduler is currently running.
     *
     * @param context The context
     * @return True, if at least one is running
     */
    public static boolean isSchedulerRunning(Context context) {
        ArrayList<SchedulerTask> alTasks = getSchedulerTasks(context);
        if (alTasks == null) {
            return false;
        }
        for (SchedulerTask task : alTasks) {
            if (task.isRunning()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reloads a task from the stored tasks
     *
     * @param context The context
     * @param task The task to reload
     * @return The stored task with the same id, or the given task if none is stored
     */
    public static SchedulerTask reloadSchedulerTask(Context context, SchedulerTask task) {
        // Reads the file on every call. Tasks match by id, and the stored copy is returned rather
        // than the argument.
        ArrayList<SchedulerTask> tasks = SchedulerUtilsIO.getSchedulerTasks(context);
        for (SchedulerTask t : tasks) {
            if (t.getId() == task.getId()) {
                return t;
            }
        }
        return task;
    }
}
