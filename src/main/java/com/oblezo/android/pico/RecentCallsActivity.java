/*
 * Shows the recent-calls list for one filter state and keeps it current as calls and user actions
 * change it. The filter state is stored in Prefs under RECENTS_CALLS_STATE. localizeLayout writes
 * that state, marks the matching filter button and queries the call log with one row per phone
 * number and the newest END_TIME first. It then installs a new CallListAdapter and shows or hides
 * the empty view. onCreate registers two EventBus listeners and onDestroy unregisters them, while
 * onPause and onResume pause and resume the adapter's photo loader. Menu actions delete records or
 * change the filter, then reload through localizeLayout.
 */
package com.oblezo.android.pico;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.oblezo.android.notifications.NotificationUtils;
import com.oblezo.android.pico.adapters.CallListAdapter;
import com.oblezo.android.pico.contacts.CallLogManager;
import com.oblezo.android.pico.contacts.CallLogRecord;
import com.oblezo.android.pico.contacts.CallType;
import com.oblezo.android.pico.events.CallStateListener;
import com.oblezo.android.pico.events.CallsEventListener;
import com.oblezo.android.pico.events.EventBus;
import com.oblezo.android.pico.login.PicoStartTab;
import com.oblezo.android.pico.phone.CallLauncher;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class RecentCallsActivity extends BasePicoActivity {
    /**
     * Index of the filter chosen through the options-menu dialog. It preselects the dialog's
     * choice and decides which record type the refresh item deletes. It starts at 0.
     */
    int selectedFilter = 0;
    ListView listView;
    CallListAdapter callListAdapter;
    /**
     * Set in onCreate to true when the extraOptionsKey string resource equals "0". In that case
     * the filter dialog offers five choices instead of two.
     */
    private boolean hasExtraOptions;
    /**
     * Both listeners receive this activity. They are registered with EventBus in onCreate and
     * unregistered in onDestroy.
     */
    CallsEventListener callsListener = new RecentCallsStateListener(this);

    CallStateListener callStateListener = new RecentCallsRefreshListener(this);


    /**
     * Maps a filter state to its button: 0 is all, 1 incoming, 2 outgoing and 3 missed. Any other
     * value falls back to the all button and also writes 0 to the stored state. For example, a
     * stored 7 shows the all button as selected and leaves 0 in Prefs.
     */
    private Button swipePage(int pageNumber) {
        Button filterButton;
        switch (pageNumber) {
            case 0:
                filterButton = (Button) findViewById(ViewIds.allFilterButton);
                break;
            case 1:
                filterButton = (Button) findViewById(ViewIds.incomingFilterButton);
                break;
            case 2:
                filterButton = (Button) findViewById(ViewIds.outgoingFilterButton);
                break;
            case 3:
                filterButton = (Button) findViewById(ViewIds.missedFilterButton);
                break;
            default:
                filterButton = (Button) findViewById(ViewIds.allFilterButton);
                Prefs.setInt(PrefKey.RECENTS_CALLS_STATE, 0);
                break;
        }
        return filterButton;
    }

    /**
     * Clears the selected flag on all four filter buttons before selecting the given one, so only
     * one button shows as selected. The argument must not be null, or the last call throws.
     */
    void unSelectFilter(View button) {
        Button allFilterButton = (Button) findViewById(ViewIds.allFilterButton);
        Button missedFilterButton = (Button) findViewById(ViewIds.missedFilterButton);
        Button incomingFilterButton = (Button) findViewById(ViewIds.incomingFilterButton);
        Button outgoingFilterButton = (Button) findViewById(ViewIds.outgoingFilterButton);
        allFilterButton.setSelected(false);
        missedFilterButton.setSelected(false);
        incomingFilterButton.setSelected(false);
        outgoingFilterButton.setSelected(false);
        button.setSelected(true);
    }

    /**
     * Synchronized on the activity, so two reloads cannot interleave while the adapter and list
     * contents are being replaced.
     */
    final synchronized void localizeLayout(int state) {
        // The state is stored first because swipePage reads it back from Prefs, and later onResume
        // reloads use it to restore the filter.
        Prefs.setInt(PrefKey.RECENTS_CALLS_STATE, state);

        if (FeatureFlags.isResourceTrue(StringIds.showFilterButtons)) {
            unSelectFilter(swipePage(Prefs.getInt(PrefKey.RECENTS_CALLS_STATE)));
        }

        CallLogManager callLogManager = CallLogManager.getInstance();
        // Filled in place by queryList with the matching records.
        List<CallLogRecord> list = new ArrayList();
        StringBuilder order = new StringBuilder();
        StringBuilder buf = new StringBuilder();
        order.append("END_TIME").append(" DESC ");
        // A specific call type adds a CALL_TYPE condition on its lower-cased name. ALL adds a
        // condition on the same column with the opposite flag and ALL's unchanged toString().
        CallType callType = CallType.fromInt(state);
        if (callType != CallType.ALL) {
            CallLogManager.appendCondition(buf, false, "CALL_TYPE", true, callType.toString().toLowerCase());
        } else {
            CallLogManager.appendCondition(buf, false, "CALL_TYPE", false, CallType.ALL.toString());
        }
        // Grouping by PHONE_NUMBER yields one row per number. For that reason, deletion in
        // onContextItemSelected may first look up every call for the row's number.
        CallLogManager.appendGroupBy(buf, "PHONE_NUMBER");
        callLogManager.queryList(new CallLogRecord(), list, buf, order.toString());
        // A new adapter is built on every reload. onPause, onResume and onDestroy act on whichever
        // adapter is current at that moment.
        this.callListAdapter = new CallListAdapter(this, list);
        this.callListAdapter.setFilter(state);
        this.listView.setAdapter(this.callListAdapter);
        ((Button) findViewById(ViewIds.menuButton)).setSelected(false);
        ((ImageButton) findViewById(ViewIds.clearButton)).setSelected(false);
        ((ImageButton) findViewById(ViewIds.searchButton)).setSelected(false);
        ((ImageButton) findViewById(ViewIds.refreshButton)).setSelected(false);
        LinearLayout emptyLayout = (LinearLayout) findViewById(ViewIds.emptyLayout);
        TextView emptyText = (TextView) findViewById(ViewIds.emptyText);
        // With no results, the empty layout is shown; the hint text inside it depends on the
        // showEmptyHint flag. With results, the whole empty layout is hidden.
        if (list.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            if (FeatureFlags.isResourceTrue(StringIds.showEmptyHint)) {
                emptyText.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.GONE);
            }
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The cast assumes the context menu was opened from an AdapterView row. The row's position
        // selects the record the action applies to.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        CallLogRecord callLogRecord = (CallLogRecord) listView.getItemAtPosition(info.position);
        switch (item.getItemId()) {
            // This item is consumed with no action.
            case 1052:
                return true;
            case 1053:
                // The activity is registered as the current one before either the call launcher or
                // the add-contact menu starts.
                PhApp.setCurrentActivity(this);
                if (FeatureFlags.isResourceTrue(StringIds.useCallLauncher)) {
                    CallLauncher.launchCall(this, callLogRecord.phoneNumber);
                } else {
                    showAddContactMenu(callLogRecord.phoneNumber);
                }
                return true;
            case 1051:
                FeatureFlags.placeCall(this, callLogRecord.phoneNumber);
                return true;
            case 1054:
                // With grouping on, a row stands for a whole number, so the last record from
                // getCallsFor is the one deleted. For example, with three calls for the number,
                // index 3 - 1 = 2 is chosen.
                if (FeatureFlags.isResourceTrue(StringIds.groupCallsByNumber)) {
                    List list = CallLogManager.getInstance().getCallsFor(callLogRecord.phoneNumber);
                    callLogRecord = (CallLogRecord) list.get(list.size() - 1);
                }
                CallLogManager callLogManager = CallLogManager.getInstance();
                StringBuilder whereBuilder = new StringBuilder();
                // Only the single record whose _ID matches is deleted.
                CallLogManager.appendCondition(whereBuilder, false, BaseColumns._ID, true, String.valueOf(callLogRecord.id));
                callLogManager.deleteWhere(whereBuilder);
                // Reloading with 0 also stores 0 as the state, so the list returns to all calls
                // after a deletion.
                localizeLayout(0);
                return false;
            default:
                return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById lookup below.
        setContentView(LayoutIds2.recentCallsLayout);
        RecentCallsActivity act = this;
        act.hasExtraOptions = act.getString(StringIds.extraOptionsKey).equals("0");
        // The listeners are registered before the first load so that call events during setup are
        // delivered.
        EventBus.register(this.callStateListener);
        EventBus.register(this.callsListener);
        NotificationUtils.getInstance();
        // Opening this screen clears any missed-call notification.
        NotificationUtils.cancelMissedCallNotification();
        displayInformationBar();
        this.listView = (ListView) findViewById(ViewIds.recentCallsList);
        this.listView.setOnItemClickListener(new RecentCallItemClickListener(this));
        this.listView.setOnCreateContextMenuListener(new RecentCallContextMenuListener(this));
        // The first load uses the stored state, so the last chosen filter survives a restart.
        localizeLayout(Prefs.getInt(PrefKey.RECENTS_CALLS_STATE));
        // The values 0 and 8 passed to setVisibility are View.VISIBLE and View.GONE.
        boolean flag = FeatureFlags.isResourceTrue(StringIds.showFilterButtons);
        ((LinearLayout) findViewById(ViewIds.filterLayout)).setVisibility(flag ? 0 : 8);
        if (flag) {
            ((Button) findViewById(ViewIds.allFilterButton)).setOnClickListener(new AllCallsFilterClickListener(this));
            ((Button) findViewById(ViewIds.missedFilterButton)).setOnClickListener(new MissedCallsFilterClickListener(this));
            ((Button) findViewById(ViewIds.incomingFilterButton)).setOnClickListener(new IncomingCallsFilterClickListener(this));
            ((Button) findViewById(ViewIds.outgoingFilterButton)).setOnClickListener(new OutgoingCallsFilterClickListener(this));
            // localizeLayout already marked the button once. This repeats it after the click
            // listeners are attached.
            this.unSelectFilter(this.swipePage(Prefs.getInt(PrefKey.RECENTS_CALLS_STATE)));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The filter menu item is added only when the filter buttons are hidden, so exactly one of
        // the two filtering paths is offered.
        if (!FeatureFlags.isResourceTrue(StringIds.showFilterButtons)) {
            menu.add(0, 1055, 0, StringIds.filterMenuTitle).setIcon(android.R.drawable.ic_menu_view);
        }
        menu.add(0, 1050, 0, StringIds.refreshMenuTitle).setIcon(DrawableIds.refreshIcon);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.unregister(callStateListener);
        EventBus.unregister(callsListener);
        if (callListAdapter != null) {
            // The photo loader belongs to the current adapter. The adapter is null only if the
            // first load never completed.
            this.callListAdapter.getPhotoLoader().shutdown();
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case 1050:
                // This item deletes call records by type before reloading. Filter 0 deletes type
                // 0. Filter 1 deletes type 1 (the incoming calls it lists) and resets selectedFilter to 0.
                if (selectedFilter == 0) {
                    CallLogManager.getInstance().deleteByType(0);
                } else if (this.selectedFilter == 1) {
                    CallLogManager.getInstance().deleteByType(1);
                    selectedFilter = 0;
                }
                this.localizeLayout(0);
                break;
            case 1055:
                // The array holds five labels with extra options, otherwise two: all and incoming.
                String[] filters = new String[(this.hasExtraOptions ? 5 : 2)];
                filters[0] = this.getString(StringIds.filterAllLabel);
                filters[1] = this.getString(StringIds.filterIncomingLabel);
                if (this.hasExtraOptions) {
                    filters[2] = this.getString(StringIds.filterOutgoingLabel);
                    filters[3] = this.getString(StringIds.filterMissedLabel);
                    filters[4] = this.getString(StringIds.filterOtherLabel);
                }
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                // selectedFilter marks the initially checked choice. A selection is handled by the
                // listener passed to setItems below.
                dialogBuilder.setSingleChoiceItems(filters, selectedFilter, new NoOpDialogClickListener(this));
                dialogBuilder.setIcon(android.R.drawable.ic_media_play);
                dialogBuilder.setTitle(this.getString(StringIds.filterMenuTitle));
                dialogBuilder.setItems(filters, new RecentCallsFilterClickListener(this));
                dialogBuilder.create().show();
                break;
        }
        // Both handled items still fall through to the superclass, which decides the return value.
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        LogUtils.logDebug("RecentCalls", "onNewIntent");
        // Only when hosted in a parent activity are the new-call flags reset and the parent's
        // intent cleared.
        if (getParent() != null) {
            CallLogManager.getInstance().resetNewFlags();
            getParent().setIntent(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.logDebug("RecentCalls", "onPause");
        if (this.callListAdapter != null) {
            this.callListAdapter.getPhotoLoader().pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.logDebug("RecentCalls", "onResume");
        // Outside the PicoStartTab host, the missed-call notification is cleared on every resume.
        // Inside it, the notification is cleared only when this tab is the selected one.
        if (!(getParent() instanceof PicoStartTab)) {
            NotificationUtils.getInstance();
            NotificationUtils.cancelMissedCallNotification();
        }
        if (this.callListAdapter != null) {
            this.callListAdapter.getPhotoLoader().resume();
        }
        // Every resume reloads with the stored filter state, so the filter chosen earlier is kept.
        this.localizeLayout(Prefs.getInt(PrefKey.RECENTS_CALLS_STATE));

        // While this tab is visible in PicoStartTab, new-call flags are reset as well, not only
        // the notification.
        if ((getParent() instanceof PicoStartTab) && ((PicoStartTab) getParent()).isTabSelected(RecentCallsActivity.class)) {
            CallLogManager.getInstance().resetNewFlags();
            NotificationUtils.getInstance();
            NotificationUtils.cancelMissedCallNotification();
        }
    }
}
