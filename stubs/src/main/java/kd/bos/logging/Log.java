/*
 * Stand-in for the platform's log.
 */
package kd.bos.logging;

public interface Log {

    void info(String format, Object... args);

    void error(String format, Object... args);
}
