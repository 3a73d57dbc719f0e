/*
 * Input with required uid, sdkv and tagHash and two optional, nullable fields.
 */
package app.request

import com.apollographql.apollo3.api.Optional

data class RemoteConfigInput(
  val uid: String,
  val sdkv: String,
  val tagHash: String,
  val metaInfo: Optional<String?>,
  val production: Optional<Boolean?>
)
