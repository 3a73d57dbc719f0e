/*
 * Timer task that, when fired, records an impression through the banner's web view host if one is
 * present, then stops that banner's impression timer.
 */
package ads.banner.internal;

import io.adrop.ads.banner.AdropBanner;

import java.util.TimerTask;

public final class BannerImpressionTask extends TimerTask {

    public final AdropBanner banner;

    public BannerImpressionTask(AdropBanner banner) {
        this.banner = banner;
    }

    @Override
    public final void run() {
        BannerWebView host = this.banner.getHost();
        if (host != null) {
            host.trackImpression();
        }
        AdropBanner.stopImpressionTimerOf(this.banner);
    }
}
