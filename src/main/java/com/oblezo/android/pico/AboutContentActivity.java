package com.oblezo.android.pico;

import com.oblezo.ws.hostlynx.services.distribution.DistributionEnums;

public class AboutContentActivity extends BaseWebViewActivity {
    /**
     * Shows the ABOUT content page and passes ArrayResources.aboutPage to the base class.
     */
    public AboutContentActivity() {
        super(DistributionEnums.ContentPageType.ABOUT, ArrayResources.aboutPage);
    }
}
