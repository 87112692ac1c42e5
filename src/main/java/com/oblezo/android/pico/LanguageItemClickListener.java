/*
 * Item click handler for the language list. It finds the tapped language by position and shows a
 * confirmation dialog built from string resources. The confirm listener saves and applies that
 * language, and the cancel listener only dismisses.
 */
package com.oblezo.android.pico;

import android.view.View;
import android.widget.AdapterView;

import com.oblezo.android.pico.language.LanguageItem;
import com.oblezo.log.LogUtils;
import com.oblezo.log.ui.DialogHelper;

import java.util.List;

final class LanguageItemClickListener implements AdapterView.OnItemClickListener {
    final ChooseLanguageActivity activity;

    private final List languages;

    LanguageItemClickListener(ChooseLanguageActivity activity, List paramList) {
        this.activity = activity;
        languages = paramList;
    }

    public final void onItemClick(AdapterView paramAdapterView, View paramView, int position,
            long paramLong) {
        // The position indexes the list given at construction, so that list must be in the
        // adapter's order. An out-of-range position throws.
        LanguageItem localLanguageItem = (LanguageItem) languages.get(position);
        LogUtils.logDebug("ChooseLanguageActivity", "lang choosen = " + localLanguageItem.code);
        LanguageConfirmClickListener confirmListener = new LanguageConfirmClickListener(this, localLanguageItem);
        LanguageCancelClickListener cancelListener = new LanguageCancelClickListener(this);
        String localString = activity.getString(ResIds.languageDialogTitle);
        // The message is the prompt resource, a space, and the language's display name.
        String str = activity.getString(ResIds.languageDialogMessage) + " " + localLanguageItem.displayName;
        // The confirm listener gets this object as parent so it can reach the activity for the
        // language task.
        DialogHelper.showDialog(activity, localString, str, confirmListener,
                activity.getString(ResIds.languageDialogConfirm), cancelListener,
                activity.getString(ResIds.languageDialogCancel), DrawableIds.languageDialogIcon);
    }
}
