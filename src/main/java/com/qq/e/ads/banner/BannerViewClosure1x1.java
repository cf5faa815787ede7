/*
 * Runs on behalf of an enclosing BannerView task to build its ad view from a POFactory, attach a
 * listener adapter and add the view, then reapply settings stored on the BannerView and replay
 * pending load requests.
 */
package com.qq.e.ads.banner;

import com.qq.e.comm.pi.POFactory;
import com.qq.e.comm.util.GDTLogger;

class BannerViewClosure1x1 implements Runnable {

    private POFactory factory;
    private BannerView$1 outerTask;

    BannerViewClosure1x1(BannerView$1 bv, POFactory factory) {
        outerTask = bv;
        this.factory = factory;
    }

    @Override
    public void run() {
        try {
            // With a null factory no view is built, yet the finally block still calls access$1000
            // with true.
            if (factory != null) {
                outerTask.this$.adView = factory.getBannerView(outerTask.val$context,
                        outerTask.val$posId, outerTask.val$adSize,
                        outerTask.val$interval);
                outerTask.this$.adView
                        .setAdListener(outerTask.this$.new ADListenerAdapter());
                outerTask.this$.addView(outerTask.this$.adView.getView());
                BannerView.access$1000(outerTask.this$, true);
                // Each stored setting is reapplied only when non-null, so values set before the
                // view existed reach it now.
                if (outerTask.this$.downConfirmPolicy != null) {
                    outerTask.this$
                            .setDownConfirmPilicy(outerTask.this$.downConfirmPolicy);
                }
                if (outerTask.this$.refresh != null) {
                    outerTask.this$.setRefresh(outerTask.this$.refresh);
                }
                if (outerTask.this$.rollAnimation != null) {
                    outerTask.this$.setRollAnimation(outerTask.this$.rollAnimation);
                }
                if (outerTask.this$.showClose != null) {
                    outerTask.this$.setShowClose(outerTask.this$.showClose);
                }
                // replay loads requested before the core was ready
                while (outerTask.this$.pendingLoads-- > 0) {
                    outerTask.this$.loadAD();
                }
            }
        } catch (Throwable e) {
            // Failures in any setup step, replayed loads included, are logged; the finally block
            // still runs after this return.
            GDTLogger.e("Exception while init Banner Core", e);
            return;
        } finally {
            BannerView.access$1000(outerTask.this$, true);
        }
    }
}
