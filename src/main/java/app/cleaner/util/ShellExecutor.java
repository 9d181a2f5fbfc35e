package app.cleaner.util;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class ShellExecutor {
    public static ShellExecutor instance;
    /**
     * Lazily creates one shared instance, guarded by the class lock.
     */
    public static ShellExecutor getInstance() {
        synchronized (ShellExecutor.class) {
            synchronized (ShellExecutor.class) {
                if (instance == null) {
                    instance = new ShellExecutor();
                }
                return instance;
            }
        }
    }
    public DataOutputStream os;
    public DataInputStream is;
    public Process process;

    /**
     * Starts a single long-lived "sh" process with stderr merged into stdout. The echoed marker
     * drains anything printed at startup, so the first exec reads only its own output.
     */
    public synchronized void startShell() {
        try {
            if (os == null || is == null) {
                ProcessBuilder builder = new ProcessBuilder();
                process = builder.command("sh")
                        .redirectErrorStream(true).start();
                os = new DataOutputStream(process.getOutputStream());
                is = new DataInputStream(process.getInputStream());
                os.writeBytes("echo finish\n");
                os.flush();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.equals("finish"))
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class ShellLock { }
    /**
     * Writes every command, then a marker echo, and returns the output lines up to the marker. A
     * command that itself prints a line exactly "finish" cuts the result short there. If the shell
     * could not start, the result is empty. Calls run one at a time, since they share the shell;
     * after a failed write or read the shell is started again by the next call.
     */
    public synchronized StringBuffer exec(String...command) {
        StringBuffer outPut = new StringBuffer();
        startShell();
        if (os == null)
            return outPut;
        ShellLock outputLock = new ShellLock();
        try {
            for(String cmd : command) {
                os.writeBytes(cmd + "\n");
            }

            os.writeBytes("echo finish\n");
            os.flush();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.equals("finish")) {
                    return outPut;
                }
                outPut.append(line).append("\n");
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            os = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outPut;
    }
}
