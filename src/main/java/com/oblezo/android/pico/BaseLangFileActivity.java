/*
 * Serves every resource from PhApp.customResource and adjusts layouts to the current language.
 * When the language code is right-to-left, setContentView swaps the layout for a sibling with an
 * "_rtl" suffix if one exists and inflates it. It then walks the same layout XML and sets the text
 * and hint of text views, edit texts, check boxes and buttons again, from string resources run
 * through FeatureFlags.applyPlaceholders. resolveRtlLayout and isRtlLanguage both read
 * LanguageFileStore and, on any exception, fall back to the given layout or to left-to-right.
 */
package com.oblezo.android.pico;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.view.View;
import android.widget.TextView;

import com.oblezo.android.pico.language.LanguageFileStore;
import com.oblezo.android.pico.policy.BaseActionBarActivity;
import com.oblezo.log.LogUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BaseLangFileActivity extends BaseActionBarActivity {

    /**
     * Language codes treated as right-to-left, compared with the lower-cased current code.
     */
    private static String []rtlLanguages = {"iw","he","ar"};
    private int layoutResId = -1;

    /**
     * For example, a layout named "dial" becomes "dial_rtl" when that resource exists; an id of 0
     * means there is no such resource, so the original id is kept.
     */
    private static int resolveRtlLayout(int layoutResId) {
        try {
            String layoutName = LanguageFileStore.getInstance().getResourceName(layoutResId);
            if (layoutName != null && !layoutName.equals("")) {
                int newLayout = LanguageFileStore.getInstance().getResourceId(layoutName + "_rtl");
                if (newLayout != 0) {
                    LogUtils.logDebug("BaseLangFileActivity", "changed layout to rtl layout");
                    layoutResId = newLayout;
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        return layoutResId;
    }

    private static boolean isRtlLanguage() {
        boolean res = false;
        try {
            String langCode = LanguageFileStore.getLanguageCode();
            for (String code: rtlLanguages) {
                if (code.equals(langCode.toLowerCase())) {
                    res = true;
                    break;
                }
            }
        }catch (Exception e) {
            // ignored: the layout stays left-to-right
        }
        return res;
    }

    /**
     * Every lookup in this activity, including getString and getXml below, goes through this
     * resource object.
     */
    @Override
    public Resources getResources() {
        return PhApp.customResource;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void setContentView(int layoutResId) {

        if (isRtlLanguage()) {
            LogUtils.logDebug("BaseLangFileActivity", "change layout to rtl layout if posible");
            layoutResId = resolveRtlLayout(layoutResId);
        }

        this.layoutResId = layoutResId;
        // This calls the View overload, so this method isn't entered again.
        setContentView(View.inflate(this, layoutResId, null));

        Resources res = this.getResources();
        // The layout XML is parsed again to find the ids and string references the inflated views
        // came from.
        XmlResourceParser _xml = res.getXml(layoutResId);
        try {
            int eventType = _xml.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tag = _xml.getName().toLowerCase();
                        // Only these four tags are handled, compared in lower case; any other tag
                        // name, such as a custom view, is skipped.
                        if (tag.equals("textview") || tag.equals("edittext") || tag.equals("checkbox") || tag.equals("button")) {
                            int idAttr = -1;
                            int textAttr = -1;
                            int hintAttr = -1;

                            int aCount = _xml.getAttributeCount();
                            for (int i = 0; i < aCount; i++) {
                                String a = _xml.getAttributeName(i).toLowerCase();

                                // An attribute that is absent or isn't a resource reference stays
                                // at -1, so literal text and hints keep their inflated values.
                                idAttr = a.equals("id") ? _xml.getAttributeResourceValue(i, -1) : idAttr;
                                textAttr = a.equals("text") ? _xml.getAttributeResourceValue(i, -1) : textAttr;
                                hintAttr = a.equals("hint") ? _xml.getAttributeResourceValue(i, -1) : hintAttr;
                            }

                            ViewTypes tagKind = ViewTypes.textview;
                            // Only elements with an id can be found again; a missing view, or one
                            // that isn't a TextView, is logged and skipped.
                            if (idAttr > 0) {
                                try {
                                    View view = findViewById(idAttr);

                                    if (textAttr > 0) {
                                        String savedValue = getString(textAttr);
                                        savedValue = FeatureFlags.applyPlaceholders(savedValue);
                                        ((TextView) view).setText(savedValue);
                                    }

                                    if (hintAttr > 0) {
                                        String savedValue = getString(hintAttr);
                                        savedValue = FeatureFlags.applyPlaceholders(savedValue);
                                        ((TextView) view).setHint(savedValue);
                                    }
                                } catch (Exception e) {
                                    LogUtils.logError("BaseLangFileActivity", "bla " + e);
                                }
                            }
                        }
                        break;
                }
                eventType = _xml.next();
            }
        } catch (XmlPullParserException e) {
            // Parse errors surface as unchecked exceptions, and the parser is closed either way.
            throw new RuntimeException("Cannot parse XML");
        } catch (IOException e) {
            throw new RuntimeException("Cannot parse XML");
        } finally {
            _xml.close();
        }
    }
}
