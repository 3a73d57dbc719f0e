/*
 * Input with a required uid, key and time and an optional string value.
 */
package app.request

import com.apollographql.apollo3.api.Optional

data class InvokeInput(
  val uid: String,
  val key: String,
  val value: Optional<String?>,
  val time: Any
)
