/*
 * Lists the two ZingFormat values, FEED and COVER, with no behaviour.
 */
package io.adrop.ads.model

enum class ZingFormat {
  FEED, COVER
}
