/*
 * Describes an overlay inside article content under "dps.rich.": its id, a type of video,
 * hyperlink or webview, and for video the source URL. A separate constructor records only how the
 * engagement started, and two shared static instances hold the auto-play and user-initiated cases.
 * Its page name is the overlay id rather than a name.
 */
package com.cynovia.sitibv.dpp.russianews.analytics.metrics;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.cynovia.sitibv.dpp.russianews.articlemodel.ButtonOverlay;
import com.cynovia.sitibv.dpp.russianews.articlemodel.Overlay;
import com.cynovia.sitibv.dpp.russianews.articlemodel.VideoOverlay;
import com.cynovia.sitibv.dpp.russianews.articlemodel.WebviewOverlay;
import com.cynovia.sitibv.dpp.russianews.articlemodel.parser.OverlayType;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;

public class OverlayMetrics extends AnalyticsMetrics {
    /**
     * Each shared instance holds only the engagement key; calling setMetrics on one would clear
     * that key for every holder of the instance.
     */
    public static final OverlayMetrics ENGAGEMENT_AUTO_PLAY = new OverlayMetrics(EngagementType.AUTO_PLAY);
    public static final OverlayMetrics ENGAGEMENT_USER_INITIATED = new OverlayMetrics(EngagementType.USER_INITIATED);

    public OverlayMetrics(EngagementType engagementType) {
        // The enum is stored as an object, and its toString gives "autoPlay" or "userInitiated".
        setData("engagement", engagementType);
    }

    public OverlayMetrics(@NonNull Overlay overlay) {
        setMetrics(overlay);
    }

    public void setMetrics(@Nullable Overlay overlay) {
        // Clearing first also drops any engagement entry, so after this call the instance holds
        // only overlay details.
        clearMetrics();

        if (overlay != null) {
            setData("id", overlay.id);

            if (overlay instanceof VideoOverlay) {
                setData("type", OverlayType.VIDEO);
                setData("url", ((VideoOverlay) overlay).source);
            } else if (overlay instanceof ButtonOverlay) {
                setData("type", OverlayType.HYPERLINK);
            } else if (overlay instanceof WebviewOverlay) {
                setData("type", OverlayType.WEBVIEW);
            } else {
                // The id stays recorded even when the type is not recognized.
                DpsLog.w(DpsLogCategory.ANALYTICS, "Unrecognized overlay type");
            }
        } else {
            DpsLog.d(DpsLogCategory.ANALYTICS, "Empty overlay metrics created due to missing overlay");
        }
    }

    @Override
    public String getPageName() {
        Object pageName = this.getData("id");
        if (pageName instanceof String) {
            pageName = (String)pageName;
        } else {
            pageName = null;
        }
        return (String) pageName;
    }

    @Override
    public String getPrefix() {
        return "dps.rich.";
    }

    public static enum EngagementType {
        USER_INITIATED("userInitiated"),
        AUTO_PLAY("autoPlay");

        private final String _value;

        EngagementType(String stringVal) {
            _value = stringVal;
        }

        public String toString() {
            return _value;
        }
    }
}
