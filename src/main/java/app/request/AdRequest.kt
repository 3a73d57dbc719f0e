/*
 * Carries the values for an ad request input that AdRequestAdapter writes as JSON; uid is the only
 * field without a default.
 */
package app.request

import com.apollographql.apollo3.api.Optional

/**
 * Absent leaves a key out of the JSON, while Present(null) writes an explicit null.
 */
data class AdRequest(
  val uid: String,
  val unit: Optional<String?> = Optional.Absent,
  val pf: Optional<String?> = Optional.Absent,
  val lcl: Optional<String?> = Optional.Absent,
  val tz: Optional<String?> = Optional.Absent,
  val model: Optional<String?> = Optional.Absent,
  val osv: Optional<String?> = Optional.Absent,
  val sdkv: Optional<String?> = Optional.Absent,
  val appv: Optional<String?> = Optional.Absent,
  val size: Optional<ScreenSize?> = Optional.Absent,
  val loc: Optional<Any?> = Optional.Absent,
  val portrait: Optional<Boolean?> = Optional.Absent,
  val reqAt: Optional<Any?> = Optional.Absent
)
