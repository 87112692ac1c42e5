/*
 * Codec settings screen: it shows CodecManager's shared codec list in a ListView and closes at
 * once if that list is null. The close button gets CodecsClickListener. The first, last and save
 * buttons each get a listener that holds the same ListView and status TextView, so all three act
 * on the list on screen.
 */
package com.oblezo.android.pico;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.oblezo.android.pico.adapters.CodecListAdapter;
import com.oblezo.android.pico.codecs.CodecManager;

import java.util.List;

public class CodecActivity extends BasePicoActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.codecs);

	    final TextView  statusText = ((TextView)findViewById(IdRes.codec_status));
	    
	    // Raw List taken straight from the CodecManager singleton's codecs field.
	    List codecList = CodecManager.getInstance().codecs;
	        	
	    if (codecList == null) {
	    	finish();
	    } else {
	        final ListView        codeList = (ListView)this.findViewById(IdRes.codec_list);
	    	codeList.setAdapter(new CodecListAdapter(this, codecList));
	    	statusText.setText(ResIds.codec_status_text);
	    
	    	Button close = (Button)findViewById(IdRes.close_button);
	    	close.setOnClickListener(new CodecsClickListener(this));
	    	
	    	final Button first = (Button)findViewById(IdRes.first_button);
	    	// The button listeners get the list view and status text rather than looking them up
	    	// again.
	    	first.setOnClickListener(new CodecListFirstClickListener(this, codeList, statusText));
	    	
	    	final Button last = (Button)findViewById(IdRes.last_button);
	    	last.setOnClickListener(new CodecListSecondClickListener(this, codeList, statusText));
	    	
	    	final Button save = (Button)findViewById(IdRes.save_button);
	    	save.setOnClickListener(new CodecListThirdClickListener(this, codeList, statusText));
	    }
    }
}
