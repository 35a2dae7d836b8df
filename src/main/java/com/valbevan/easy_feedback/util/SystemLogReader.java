package com.valbevan.easy_feedback.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class SystemLogReader {

    /**
     * Returns a header plus the log lines whose pid field is this process id, then clears the
     * device log buffer. On an I/O error only the lines read so far are returned.
     */
    public static String readSystemLog() {

        StringBuilder builder = new StringBuilder();
        builder.append("\n\n");
        builder.append(" ==== SYSTEM-LOG ===");
        builder.append("\n");
        builder.append("\n");

        int pid = android.os.Process.myPid();

        try {

            // -d dumps the buffer and exits, so readLine reaches the end. threadtime puts the pid
            // on each line.
            String command = String.format("logcat -d -v threadtime *:*");
            Process process = Runtime.getRuntime().exec(command);

            // The reader and the process are released whether or not reading fails.
            try (BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()))) {

                String line;
                // Keep only the log lines of this process: the pid is the third field
                while ((line = bufferedReader.readLine()) != null) {

                    String[] fields = line.trim().split("\\s+");
                    if (fields.length > 2 && fields[2].equals(String.valueOf(pid))) {
                        builder.append(line);
                        builder.append("\n");
                    }
                }
            } finally {
                process.destroy();
            }

        } catch (IOException e) {
        }

        try {
            // Clears the buffer, so a later call returns only newer lines.
            Runtime.getRuntime().exec("logcat -c");
        } catch (IOException e) {
        }

        return builder.toString();

    }

}
