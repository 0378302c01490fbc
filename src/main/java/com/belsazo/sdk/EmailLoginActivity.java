/*
 * Email sign-in screen that prefills the last username, and the password only when
 * remember-password was chosen, then shows the last user's rounded photo. It validates the input
 * and sends a login request through a request task. The reply arrives in processRequest, which on
 * success stores credentials, the request string and the uid in system config, reports a login
 * event, starts a login thread and finishes with RESULT_OK.
 */
package com.belsazo.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.belsazo.sdk.task.BelsazoRequestTask;
import com.belsazo.sdk.task.LoginThread;
import com.belsazo.sdk.view.InfoBar;

import java.util.HashMap;

public class EmailLoginActivity extends BaseActivity {

	private EditText 			editEmail, editPassword;
	private ImageView 			imagePhoto;
	private InfoBar				mInfoBar;
	private CheckBox			checkRememberPassword;
	
	private String				mEmail;
	private String				mPassword;
	private String				sLoginString;
	
	
	private boolean				bRememberPassword;
	
	/**
	 * Rounded photo owned by this activity; releaseBmp recycles it when it is replaced and in
	 * onDestroy.
	 */
	private Bitmap				mBmp;

	private void releaseBmp() {
		if (mBmp != null) {
			if (!mBmp.isRecycled()) {
				mBmp.recycle();
			}
		}
		mBmp = null;
		// Clears the view so it no longer draws the bitmap just recycled.
		imagePhoto.setImageBitmap(mBmp);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email_login);
		this.setPageName("EmailLoginActivity");		
		
		init();
	}
	
	private void initViews() {		
		editEmail		= (EditText) findViewById(R.id.edit_email);
		editPassword	= (EditText) findViewById(R.id.edit_password);
		imagePhoto		= (ImageView) findViewById(R.id.photo);	
		mInfoBar		= (InfoBar) findViewById(R.id.infobar);
		checkRememberPassword = (CheckBox) findViewById(R.id.remember_password);
	}
	
	private void initData() {
		if (!myconfig.getSystemConfig().getLastUsername().isEmpty()) {
			mEmail = myconfig.getSystemConfig().getLastUsername();
		}				
		
		bRememberPassword = myconfig.getSystemConfig().getRememberPassword();
		checkRememberPassword.setChecked(bRememberPassword);
		
		// A stored password is ignored when remember-password is off, which leaves the field
		// empty.
		if (!myconfig.getSystemConfig().getLastPassword().isEmpty() && bRememberPassword) {
			mPassword = myconfig.getSystemConfig().getLastPassword();			
		}
		
		getPhoto();
	}
	
	private void init() {
		initViews();
		initData();
		refresh();
	}
	
	private boolean getPhoto() {		
		// The source file bitmap is recycled once the rounded one is made, so only mBmp stays on
		// screen; the method returns true on every path.
		Bitmap bm = util.getPhotoFile(myconfig.getSystemConfig().getLastUid());
		releaseBmp();
		mBmp = util.getRounderPhoto(bm);
		imagePhoto.setImageBitmap(mBmp);	
		
		if (bm != null) {
			bm.recycle();
		}
		
		return true;
	}

	@Override
	protected void onDestroy() {
		releaseBmp();
		super.onDestroy();
	}

	private void refresh() {
		editEmail.setText(mEmail);
		editPassword.setText(mPassword);
	}
	
	private void loginInNetwork() {
		mSweetAlertDialog = util.createWatingDialog(mSweetAlertDialog, this, R.string.info_logining);		
		String sRequest = mRequestSynthesizer.getLoginString(mEmail, mPassword);
		
		// Kept so that a successful reply saves the exact request string that was sent.
		sLoginString = sRequest;
		
		BelsazoRequestTask requestTask = new BelsazoRequestTask(getWeakHandler(), 0);
		requestTask.execute(sRequest);
	}
	
	private void startLoginThread() {
		LoginThread thread = new LoginThread(this.getWeakHandler());
		thread.start();
	}
	
	private void startForgetPasswordActivity() {		
		startActivity(new Intent(this, ForgetPasswordActivity.class));		
	}
	
	private void processLogin() {
		int error = checkInputError();
		if (error == 0) {
			loginInNetwork();	
		}
		else {
			util.showErrorMsg(error, null, mInfoBar);			
		}
	}
	
	/**
	 * Dispatches clicks by view id; a tap on the root hides the soft keyboard when a view has
	 * focus.
	 */
	public void myClickHandler(View v) {
		switch(v.getId()) {
			case R.id.my_root:
				InputMethodManager imm = (InputMethodManager)getApplicationContext()
				        .getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null && getCurrentFocus() != null) {
					
					imm.hideSoftInputFromWindow(getCurrentFocus()
				            .getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				}
				break;
			case R.id.btn_login:
				processLogin();
				break;
			case R.id.btn_forget_password:
				startForgetPasswordActivity();
				break;
		}
	}
	
	private int checkInputError() {
		
		int error = 0;
		
		mEmail 	= editEmail.getText().toString();
		mPassword 		= editPassword.getText().toString();
		bRememberPassword = checkRememberPassword.isChecked();
		
		// do/while(false) lets break stop at the first failure: an invalid email gives 3 before
		// the password is checked, a valid email with "abc12" (5 characters) gives 2, and 0 means
		// both checks pass.
		do {
			if (!util.isEmail(mEmail)) {
				error = 3;
				break;
			}			
			
			if ((mPassword.length() < 6)) {
				error = 2;
				break;
			}
						
		}while(false);
		
		return error;
	}
	
	@Override
	protected void processRequest(Message message) {
		super.processRequest(message);
		// The waiting dialog is dismissed before any early return, so it closes for every reply.
		mSweetAlertDialog = util.destroyWatingDialog(mSweetAlertDialog);
		
		if (mNetParse == null) {
			return ;
		}
		
		Bundle bundle = message.getData();
		if (bundle == null) {
			return ;
		}
		
		String sResult = bundle.getString("resultString");
		if (sResult == null) {
			return ;
		}
		
		// A non-zero code shows the server message in the info bar and leaves the screen open.
		int error = mNetParse.getRetCode(sResult);
		if (error != 0) {
			String sMsg = mNetParse.getRspMsg(sResult);
			util.showErrorMsg(error, sMsg, mInfoBar);
		}
		else {			
			myconfig.getSystemConfig().setLastLoginString(sLoginString);
			mNetParse.setLoginInfoByRequestResult(sResult);			
			myconfig.getSystemConfig().setLastusername(mEmail);			
			// An empty password is stored when remember-password is unchecked.
			myconfig.getSystemConfig().setLastPassword(bRememberPassword ? mPassword : "");
			myconfig.getSystemConfig().setRememberPassword(bRememberPassword);
			// Read after setLoginInfoByRequestResult has applied the reply, so it sees the person
			// id as that call left it.
			myconfig.getSystemConfig().setLastUid(myconfig.getPersonInfo().getId());		
			myconfig.getSystemConfig().saveSystemConfig(BelsazoApplication.getContext());
			
			HashMap<String, String> map_ekv = new HashMap<String, String>();
			map_ekv.put("LOGIN_TYPE", "belsazo");
			this.reportEvent("LOGIN", map_ekv);
			
			startLoginThread();
			
			this.setResult(RESULT_OK);
			finish();
		}		
	}

}
