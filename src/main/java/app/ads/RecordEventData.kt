package app.ads

import com.apollographql.apollo3.api.Mutation

/**
 * The invoke result; recordEvent.status is the server's message ("ok" when the event was taken).
 */
data class RecordEventData(val recordEvent: RecordEvent?) : Mutation.Data {
    /**
     * Non-null, so a present recordEvent always carries the server's message.
     */
    data class RecordEvent(val status: String)
}
