/*
 * Serialises work per string key. lock adds the key to a shared set and waits on that set's
 * monitor while the key is already there. unlock removes the key and wakes every waiter, so each
 * one rechecks its own key.
 */
package ir.tapsell.sdk.cache;

import java.util.HashSet;
import java.util.Set;

/**
 * One lock per key. A second lock of a held key waits for its unlock, which may come from another
 * thread; unlocking a key that is not held does nothing.
 */
public class KeyLock {
    private final Set<String> lockedKeys = new HashSet<>();

    public void lock(String key) throws InterruptedException {
        synchronized (lockedKeys) {
            while (!lockedKeys.add(key))
                lockedKeys.wait();
        }
    }

    public void unlock(String key) {
        synchronized (lockedKeys) {
            if (lockedKeys.remove(key))
                lockedKeys.notifyAll();
        }
    }
}
