/*
 * Shows the retransmission layout on a ChatActivityBase screen and looks up its list view; nothing
 * is bound to that list here.
 */
package com.valdevio.im.activity.chat;

import android.os.Bundle;
import android.widget.ListView;

import com.valdevio.im.R;

public class RetransmissionActivity extends ChatActivityBase {
	
	private ListView lv_list;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_retransmission);
        this.init();
	}
	
	@Override
	public void init() {
		super.init();
		
		lv_list=(ListView) findViewById(R.id.list);
	}
	
}
