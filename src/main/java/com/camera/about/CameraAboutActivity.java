/*
 * Hosts the about screen: it inflates the layout and sends both the view's exit callback and the
 * system back key through onBackPressed, so the view can close its message panel before the
 * activity finishes.
 */
package com.camera.about;

import android.app.Activity;
import android.os.Bundle;

import com.melvabex.flashback.R;

public class CameraAboutActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_about_layout);
		CameraAboutView view =(CameraAboutView) findViewById(R.id.root_camera_about_id);
		view.setListener(new CameraAboutView.OnExitListener() {
			@Override
			public void onExit() {
				onBackPressed();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// exitAbout removes the view from its parent before calling back, so this lookup can come
		// back null; the null check then lets back fall through to finishing.
		CameraAboutView view =(CameraAboutView) findViewById(R.id.root_camera_about_id);
		if (null != view) {
			boolean bHandled = view.onBack();
			if (bHandled) {
				return;
			}
		}
		super.onBackPressed();
		finish();		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}	
}
