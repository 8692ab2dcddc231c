package com.zenvenor.example;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenvenor.library.AFSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's part: it starts the SDK and keeps each code that the SDK sends back.
 */
public class GameActivity extends Activity {
	public final List<Integer> messages = new ArrayList<Integer>();

	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		AFSDK.getInstance().init(this, new Handler(Looper.getMainLooper()){
			public void handleMessage(Message msg) {
				messages.add(msg.what);
			}
		});
	}

	protected void onDestroy(){
		AFSDK.getInstance().callFunction("Fun_Android_On_Destroy");
		super.onDestroy();
	}
}
