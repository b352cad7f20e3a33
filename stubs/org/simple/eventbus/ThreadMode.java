/**
 * Stand-in for ThreadMode of AndroidEventBus (org.simple.eventbus), which no registry serves:
 * the thread a {@link Subscriber} method is called on.
 */
package org.simple.eventbus;

public enum ThreadMode {
    /** 主线程 (through the main Looper) */
    MAIN,
    /** the thread that calls post */
    POST,
    /** a background thread */
    ASYNC
}
