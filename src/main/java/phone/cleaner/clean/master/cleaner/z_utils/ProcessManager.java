package phone.cleaner.clean.master.cleaner.z_utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the running app processes from /proc, for the API levels (22 and 23) on which
 * ActivityManager lists only the app's own processes and /proc still shows the others.
 */
public class ProcessManager {

    private static final String TAG = "PO (procMan)";

    /**
     * Every process in /proc that runs under an app's user id (android.os.Process
     * FIRST_APPLICATION_UID to LAST_APPLICATION_UID) and has a command line. Processes that end
     * while they are read are left out.
     */
    public static List<Process> getRunningApps() {
        List<Process> processes = new ArrayList<Process>();
        File[] files = new File("/proc").listFiles();
        if (files == null) {
            return processes;
        }
        for (File file : files) {
            // only the numbered folders are processes
            if (!file.isDirectory() || !file.getName().matches("\\d+")) {
                continue;
            }
            try {
                int uid = readUid(new File(file, "status"));
                String name = readCmdline(new File(file, "cmdline"));
                if (uid >= android.os.Process.FIRST_APPLICATION_UID
                        && uid <= android.os.Process.LAST_APPLICATION_UID && name.length() > 0) {
                    processes.add(new Process(name));
                }
            } catch (IOException e) {
                Log.d(TAG, "could not read process " + file.getName());
            }
        }
        return processes;
    }

    /**
     * The real user id from the "Uid:" line, or -1 when there is none.
     */
    private static int readUid(File status) throws IOException {
        BufferedReader br = new BufferedReader(new FileReader(status));
        try {
            String line;
            while ((line = br.readLine()) != null) {
                if (line.startsWith("Uid:")) {
                    return Integer.parseInt(line.substring(4).trim().split("\\s+")[0]);
                }
            }
            return -1;
        } finally {
            br.close();
        }
    }

    /**
     * The command line up to its first NUL, which for an app process is its process name, such as
     * "com.example.app" or "com.example.app:remote".
     */
    private static String readCmdline(File cmdline) throws IOException {
        BufferedReader br = new BufferedReader(new FileReader(cmdline));
        try {
            String line = br.readLine();
            if (line == null) {
                return "";
            }
            int end = line.indexOf('\0');
            return (end < 0 ? line : line.substring(0, end)).trim();
        } finally {
            br.close();
        }
    }

    public static class Process {
        public final String name;

        public Process(String name) {
            this.name = name;
        }
    }
}
