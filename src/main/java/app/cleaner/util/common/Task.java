/*
 * Having one method, it can be supplied as a Java lambda or method reference.
 */
package app.cleaner.util.common;

/**
 * A piece of work handed on to run later, e.g. SplashActivity's start once the referrer is known.
 */
public interface Task {
    void run();
}
