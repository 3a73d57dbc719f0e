package util.singleton;

/**
 * Holds the creation logic for the process-wide AdropSdk stored in AdropSdk.instance.
 */
public final class InstanceProvider {

    // Lazily creates the shared instance with double-checked locking.
    public final AdropSdk getInstance() {
        // Fast path that returns an existing instance without taking the lock.
        AdropSdk instance = AdropSdk.instance;
        if (instance == null) {
            synchronized (this) {
                // Re-read under the lock so that two threads racing past the first check create
                // only one AdropSdk.
                instance = AdropSdk.instance;
                if (instance == null) {
                    instance = new AdropSdk();
                    AdropSdk.instance = instance;
                }
            }
        }
        return instance;
    }
}
