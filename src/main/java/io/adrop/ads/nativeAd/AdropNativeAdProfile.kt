/*
 * Holds a native ad profile's logo, display name and link; equality compares all three.
 */
package io.adrop.ads.nativeAd

data class AdropNativeAdProfile(val displayLogo: String, val displayName: String, val link: String)
