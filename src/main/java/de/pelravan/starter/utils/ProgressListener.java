/*
 * Receives a maximum, started steps by index and name, and progress changes.
 */
package de.pelravan.starter.utils;

public interface ProgressListener {
    void init(int maxValue);

    void started(int index, String name);

    void progress (int progressValue, int oldProgress);
}
