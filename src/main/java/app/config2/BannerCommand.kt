package app.config2

/**
 * A task posted to, and removed from, the main-thread handler.
 */
typealias BannerCommand = Runnable
