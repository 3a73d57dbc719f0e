package util.singleton;

/**
 * Holds the creation logic for the process-wide AdsSdk stored in AdsSdk.instance.
 */
public final class InstanceProvider {

    // Lazily creates the shared instance with double-checked locking.
    public final AdsSdk getInstance() {
        // Fast path that returns an existing instance without taking the lock.
        AdsSdk instance = AdsSdk.instance;
        if (instance == null) {
            synchronized (this) {
                // Re-read under the lock so that two threads racing past the first check create
                // only one AdsSdk.
                instance = AdsSdk.instance;
                if (instance == null) {
                    AdsSdk instance2 = new AdsSdk();
                    AdsSdk.instance = instance2;
                    instance = instance2;
                }
            }
        }
        return instance;
    }
}
