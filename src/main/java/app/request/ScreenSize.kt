package app.request

import com.apollographql.apollo3.api.Optional

/**
 * The device screen's width and height; each is written only when Present.
 */
data class ScreenSize(
  val width: Optional<Double?> = Optional.Absent,
  val height: Optional<Double?> = Optional.Absent
)
