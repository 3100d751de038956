/*
 * Shows the about page as two panels swapped by visibility: a main panel with update-check and
 * feedback rows, and a message panel with text, QQ and WeChat fields. onFinishInflate wires every
 * click to onClick and opens the default feedback conversation, which the OK button later appends
 * to and syncs. The owner learns of closing through OnExitListener, and calls onBack so an open
 * message panel closes before anything else.
 */
package com.camera.about;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melvabex.flashback.R;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraAboutView extends RelativeLayout implements
		View.OnClickListener{
	
	private EditText etQQ,etWeixin;
	private FeedbackAgent fb;
	private Context mContext = null;
	private OnExitListener mListener = null;
	private String TAG = "CameraAboutView";
    private Conversation mConversation;
	List<Reply> mReplyList;

	
	
	public CameraAboutView(Context context, AttributeSet attrs, int nStyle) {
		super(context, attrs, nStyle);
		mContext = context;
	}

	public CameraAboutView(Context context) {
		super(context, null);
		this.mContext = context;
	}
	
	public CameraAboutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	/**
	 * Must be set before exitAbout runs for the owner to hear of the exit; a null listener is
	 * skipped.
	 */
	void setListener(OnExitListener listener) {
		mListener = listener;
	}
	
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Each looked-up view must exist in the inflated layout, or the setOnClickListener call
		// fails with a NullPointerException.
		RelativeLayout rlCheck = (RelativeLayout) findViewById(R.id.rlCheckUpdate);
		rlCheck.setOnClickListener(this);

		RelativeLayout rlFeedback = (RelativeLayout) findViewById(R.id.rlfeedBack);
		rlFeedback.setOnClickListener(this);

		ImageView backButton = (ImageView) findViewById(R.id.imgBack);
		backButton.setOnClickListener(this);

		etQQ = (EditText) findViewById(R.id.etQQ);
		etWeixin = (EditText) findViewById(R.id.etWeixin);
		
		findViewById(R.id.btnCancel).setOnClickListener(this);
		findViewById(R.id.btnOk).setOnClickListener(this);

		// The conversation is taken once here, so mConversation is set before any OK click can
		// reach onClick.
		fb = new FeedbackAgent(mContext);
		fb.sync();
		mConversation = fb.getDefaultConversation();
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch (id) {

		case R.id.imgBack: {
			exitAbout();
			break;
		}
		case R.id.rlCheckUpdate: {
			checkoutUpgrade();
			break;
		}
		// Feedback and Cancel only swap which panel is visible; typed text stays in the fields.
		case R.id.rlfeedBack: {
			findViewById(R.id.rlMain).setVisibility(View.GONE);
			findViewById(R.id.llInputMsg).setVisibility(View.VISIBLE);
			break;

		}
		case R.id.btnCancel: {
			findViewById(R.id.rlMain).setVisibility(View.VISIBLE);
			findViewById(R.id.llInputMsg).setVisibility(View.GONE);
			break;
		}
		case R.id.btnOk: {

			EditText eText = (EditText) findViewById(R.id.etMsg);
			String sMsg = eText.getText().toString();
			sMsg = sMsg.trim();
			// A message of only whitespace trims to empty and is ignored, leaving the input panel
			// open; otherwise the panel closes and the message is echoed in a toast.
			if (!TextUtils.isEmpty(sMsg)) {
				findViewById(R.id.rlMain).setVisibility(View.VISIBLE);
				findViewById(R.id.llInputMsg).setVisibility(View.GONE);
				Toast.makeText(mContext, sMsg, Toast.LENGTH_LONG).show();

				UserInfo info = new UserInfo();
				Map<String, String> constact = info.getContact();
				HashMap<String, String> hashMap = (HashMap<String, String>)constact;
				// QQ is stored trimmed while the WeChat value is stored as typed.
				hashMap.put("qq", etQQ.getText().toString().trim());
				hashMap.put("Weixin", etWeixin.getText().toString());

				fb.setUserInfo(info);

				// The reply carries the message plus both contact fields, e.g. "hi" with QQ 123
				// and WeChat abc gives "hi qq号：123 微信号 ：abc".
				mConversation.addUserReply(sMsg + " qq号："+ etQQ.getText() +" 微信号 ："+ etWeixin.getText());
				Log.d(TAG, "" + mConversation.getReplyList().toString());
				sync();
				eText.setText("");
			}
			break;
		}
		}
	}

	  /**
	   * Receives the forced check's status and maps codes 0 to 3 to short toasts; any other code
	   * only reaches the log.
	   */
	  UmengUpdateListener updateListener = new UmengUpdateListener() {
		    @Override
		    public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
		    	Log.d(TAG, "onUpdateReturned" + " status = " + updateStatus + " updateInfo" + updateInfo);
		        switch (updateStatus) {
		        case 0: // update available
		        	Toast.makeText(mContext, "更新", Toast.LENGTH_SHORT).show();
		            break;
		        case 1: // no update
		        	Toast.makeText(mContext, "没有更新", Toast.LENGTH_SHORT).show();
		            break;
		        case 2: // not on wifi
		        	Toast.makeText(mContext, "非wifi", Toast.LENGTH_SHORT).show();
		            break;
		        case 3: // timeout
		        	Toast.makeText(mContext, "超时", Toast.LENGTH_SHORT).show();
		            break;
		        }
		    }
		};
	
	/**
	 * Auto popup is turned off before the forced check, so the outcome is shown through
	 * updateListener's toasts.
	 */
	private void checkoutUpgrade() {
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setDefault();
		UmengUpdateAgent.setSlotId("YOUR_SLOT_ID");
		UmengUpdateAgent.forceUpdate(mContext);
		UmengUpdateAgent.setUpdateListener(updateListener);
	}
	
	/**
	 * Both sync callbacks are empty, so nothing in this view reacts to the outcome of the send.
	 */
	private void sync() {
        mConversation.sync(new SyncListener() {
            @Override
            public void onSendUserReply(List<Reply> replyList) { }

            @Override
            public void onReceiveDevReply(List<Reply> replyList) { }
        });
    }

	/**
	 * Hides and detaches this view before notifying, so the listener runs with the view already
	 * out of the hierarchy; getParent must not be null here.
	 */
	public void exitAbout(){
		setVisibility(View.GONE);
		ViewGroup vParent = (ViewGroup) getParent();
		vParent.removeView(this);
		if (mListener!=null) {
			mListener.onExit();
		}
	}
	public boolean isAboutVisible(){
		return (getVisibility() == View.VISIBLE);
	}
	public interface OnExitListener{
		void onExit();
	}
	/**
	 * Returns true when it consumed the back press by closing the message panel; false tells the
	 * caller to handle back itself.
	 */
	public boolean onBack() {
		View v = findViewById(R.id.llInputMsg);
		if (v.getVisibility() == View.VISIBLE) {
			findViewById(R.id.rlMain).setVisibility(View.VISIBLE);
			findViewById(R.id.llInputMsg).setVisibility(View.GONE);
			return true;
		}
		return false;
	}
}
