package util.singleton

import app.ads.Ad

/**
 * Keeps a banner's creative, by unit id, across a configuration change for the next load.
 */
internal object AdCache {

    /**
     * A plain HashMap: use from more than one thread needs outside locking.
     */
    private val creatives = HashMap<String, Ad>()

    /** Saving no creative forgets the unit's earlier one. */
    fun put(unitId: String, ad: Ad?) {
        if (ad != null) creatives[unitId] = ad else creatives.remove(unitId)
    }

    fun hasCached(unitId: String): Boolean = creatives.containsKey(unitId)

    fun get(unitId: String): Ad? = creatives[unitId]

    fun remove(unitId: String) {
        creatives.remove(unitId)
    }
}
