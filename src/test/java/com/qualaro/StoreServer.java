/*
 * Launches a Python server script from the working directory on the first url() call and caches
 * the address it prints; synchronized keeps parallel callers from starting two. A failed start
 * leaves url null, so the next call tries again.
 */
package com.qualaro;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/** Starts the store stand-in (stubs/store/server.py) once per test JVM on a free loopback port. */
public final class StoreServer {
    private static String url;

    public static synchronized String url() {
        if (url == null) {
            try {
                File root = new File(System.getProperty("user.dir"));
                Process p = new ProcessBuilder("python3", "stubs/store/server.py", "--port", "0")
                        .directory(root).redirectErrorStream(true).start();
                BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String line = out.readLine();
                // The address is everything from "http" on in the first output line; no output or
                // no "http" throws, and the catch wraps it.
                url = line.substring(line.indexOf("http"));
                Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
                // Keeps reading the process output so a full pipe cannot block the server; as a
                // daemon it does not keep the JVM alive.
                Thread drain = new Thread(() -> { try { while (out.readLine() != null) { } } catch (Exception e) { } });
                drain.setDaemon(true);
                drain.start();
            } catch (Exception e) {
                throw new IllegalStateException("store stand-in did not start", e);
            }
        }
        return url;
    }
}
