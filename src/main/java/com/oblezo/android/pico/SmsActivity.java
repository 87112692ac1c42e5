package com.oblezo.android.pico;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.oblezo.android.pico.contacts.CallNameTable;
import com.oblezo.android.pico.contacts.SmsListener;
import com.oblezo.android.pico.adapters.ContactListAdapter;

import java.util.List;

/**
 * Activity for all actions with sms messages.
 */
public class SmsActivity extends BasePicoActivity {

    /* Listener is responsible for receiving new messages and update current list. */
    SmsListener smsListener = new SmsUpdateListener(this);
    
    /* Adapter for the sms messages list. */
    ContactListAdapter adapter;
    
    /* Empty image view. */
    ImageView emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.smsActivity);
        
        /* Initializing list view. */
        ListView list = (ListView) findViewById(ViewIds.smsList);
		// The empty image reflects only this initial list; later changes arrive through the SMS
		// listener registered below.
		List conversasions = CallNameTable.getInstance().getAll();
		adapter = new ContactListAdapter(this, conversasions);
        list.setAdapter(adapter);
        
        /* Initializing empty view. */
        emptyView = (ImageView) findViewById(ViewIds.smsEmptyImage);
        if (conversasions.isEmpty())
        	emptyView.setVisibility(View.VISIBLE);
		else
        	emptyView.setVisibility(View.GONE);
        
        /* Registering SMS listener. */
        CallNameTable.addListener(smsListener);

        /* Binding new SMS message creation button. */
        Button newSms = (Button)findViewById(ViewIds.newSmsButton);
        newSms.setOnClickListener(new SmsNewMessageClickListener(this));
    }

    @Override
    public void onDestroy()
    {
    	// The adapter's photo loader follows the activity lifecycle: shut down here, paused and resumed
    	// below. The adapter must therefore exist from onCreate on, or these calls throw.
    	adapter.getPhotoLoader().shutdown();
    	// Removing sms listener
    	CallNameTable.removeListener(smsListener);
    	super.onDestroy();
    }

    @Override
    public void onPause()
    {
    	// Pauses background work while the screen is hidden; onResume restarts it before the
    	// superclass call.
    	adapter.getPhotoLoader().pause();
    	super.onPause();
    }

    @Override
    public void onResume()
    {
    	adapter.getPhotoLoader().resume();
    	super.onResume();
    }
}
