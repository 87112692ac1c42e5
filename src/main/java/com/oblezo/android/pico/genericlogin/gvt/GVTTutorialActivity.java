/*
 * Pages through the adapter's fragments with a single Next button. The listener reads the pager's
 * current index on every click, so a page reached by swiping is respected.
 */
package com.oblezo.android.pico.genericlogin.gvt;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.oblezo.android.pico.LayoutIds2;
import com.oblezo.android.pico.ViewIds;

/**
 * The GVT tutorial: its pages one after another; Next on the last one opens the GVT login.
 */
public class GVTTutorialActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.gvt_tutorial);
        final ViewPager pager = (ViewPager) findViewById(ViewIds.gvt_tutorial_pager);
        pager.setAdapter(new TutorialPagerAdapter(this, getSupportFragmentManager()));
        findViewById(ViewIds.gvt_tutorial_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the adapter has three pages, Next at index 0 or 1 moves to 1 or 2; at index
                // 2, 2+1 is not below 3, so the login opens.
                if (pager.getCurrentItem() + 1 < pager.getAdapter().getCount()) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                } else {
                    startActivity(new Intent(GVTTutorialActivity.this, GVTLoginActivity.class));
                    // finish takes the tutorial off the back stack, so Back from the login does
                    // not return to it.
                    finish();
                }
            }
        });
    }
}
