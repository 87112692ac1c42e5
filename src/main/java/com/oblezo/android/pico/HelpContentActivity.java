/*
 * Web-view screen that shows the help content page type, using the helpPage array resource.
 */
package com.oblezo.android.pico;

import com.oblezo.ws.hostlynx.services.distribution.DistributionEnums;

/**
 * Activity for Help
 */
public class HelpContentActivity extends BaseWebViewActivity {
    public HelpContentActivity() {
        super(DistributionEnums.ContentPageType.HELP, ArrayResources.helpPage);
    }
}
