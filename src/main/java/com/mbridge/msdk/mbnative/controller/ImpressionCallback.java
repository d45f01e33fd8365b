package com.mbridge.msdk.mbnative.controller;

import android.view.View;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.mbnative.report.ImpressionTracker;

import java.util.ArrayList;

/**
 * Callback to track impressions. 记录campaignEx当前被曝光
 */
final class ImpressionCallback implements NativeViewHelper.ViewsCallback {
    final CampaignEx campaign;
    final NativeController controller;

    /**
     * No null checks here, so a null controller only fails once a non-empty first list arrives.
     */
    ImpressionCallback(final NativeController controller, final CampaignEx campaign) {
        this.controller = controller;
        this.campaign = campaign;
    }

    @Override
    public final void onViewsReady(final ArrayList<View> webView, final ArrayList<View> imageViews) {
        // Only report the impression when the first list holds at least one view
        if (webView != null && webView.size() > 0) {
            // Context, placement id and unit id are read from the controller at callback time, not
            // when this callback is built.
            ImpressionTracker.reportImpression(campaign, controller.context, controller.placementId, controller.unitId);
        }
    }
}
