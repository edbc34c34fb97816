/*
 * Points System.out and System.err at one UTF-8 buffer while an action runs and returns what was
 * printed; the old streams come back in finally even when the action throws, and then nothing is
 * returned.
 */
package ru.zenlera;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Captures what the code prints.
 */
public final class Printed {

    public interface Action {
        void run() throws Exception;
    }

    /**
     * What action prints to System.out and System.err.
     */
    public static String by(Action action) throws Exception {
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream stream = new PrintStream(printed, true, "UTF-8");
        System.setOut(stream);
        System.setErr(stream);
        try {
            action.run();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return printed.toString("UTF-8");
    }
}
