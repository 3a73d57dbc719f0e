/*
 * Holds media player views by transaction id in a WeakHashMap and releases their players, either
 * directly or on the SDK executor.
 */
package unnamed

import androidx.media3.ui.PlayerView
import util.singleton.AdropSdk
import java.util.WeakHashMap

object PlayerRegistry {
    private val players = WeakHashMap<String, PlayerView>()

    fun releasePlayer(txId: String) {
        // The entry is removed first; a missing view, or one without a player, is dropped without
        // any release call.
        val playerView = players.remove(txId)
        val player = playerView?.player
        if (playerView != null && player != null) {
            player.release()
        }
    }

    fun releasePlayerAsync(txId: String) {
        AdropSdk.getInstance().executor().execute { releasePlayer(txId) }
    }
}
