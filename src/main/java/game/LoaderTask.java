/*
 * Runs on the thread created by AdScreen.startLoader. It fetches one ad and passes it to
 * AdScreen.onAdLoaded; on any exception it clears the loader and picks an error message.
 */
package game;

/** Background thread that fetches an ad via the ad handler and updates AdScreen with the result. */
final class LoaderTask implements Runnable {
    public final void run() {
        try {
            Object ad = AdScreen.getAdHandler().fetchAd();
            AdScreen.onAdLoaded(ad);
        } catch (Exception e) {
            AdScreen.clearLoader();
            // When an ad is already held, a failed reload is silent and the old banner stays.
            if (AdScreen.getAds() != null && AdScreen.getAds().size() > 0) {
                return;
            }
            switch (ResourceFetcher.lastResponseCode) {
                // 408 and 504 are the HTTP timeout statuses, read from
                // ResourceFetcher.lastResponseCode. For any other status, a SecurityException gets
                // its own message.
                case 408:
                case 504:
                    AdScreen.showError(196615);
                    break;
                default:
                    if (e instanceof SecurityException) {
                        AdScreen.showError(196614);
                    } else {
                        AdScreen.showError(196613);
                    }
                    break;
            }
        }
    }
}
