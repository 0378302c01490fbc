/*
 * Lets the user request a forgotten password by email. A submit click validates the typed address,
 * then sends it through a BelsazoRequestTask while a waiting dialog shows. processRequest turns
 * the reply into either an error in the info bar or a confirmation alert. checkInputError stores
 * the address in mEmailAddress, which getPasswordInNetwork then reads, so validation must run
 * before the request.
 */
package com.belsazo.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.belsazo.sdk.task.BelsazoRequestTask;
import com.belsazo.sdk.view.InfoBar;

public class ForgetPasswordActivity extends BaseActivity {
	private EditText editEmail;
	private InfoBar mInfoBar;
	/**
	 * Holds the address captured by checkInputError; it stays null until the first submit, so
	 * refresh in onCreate fills the field from a null value.
	 */
	private String mEmailAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		setPageName("ForgetPasswordActivity");
		init();
	}

	private void initViews() {
		editEmail = (EditText) findViewById(R.id.forget_password_email);
		mInfoBar = (InfoBar) findViewById(R.id.infobar);
	}
	
	private void init(){
		initViews();
		refresh();
	}
	
	private void refresh(){
		editEmail.setText(mEmailAddress);
	}
	
	private void getPasswordInNetwork(){
		mSweetAlertDialog = util.createWatingDialog(mSweetAlertDialog, this, R.string.info_geting_password);
		String sRequest = mRequestSynthesizer.getForgetString(mEmailAddress);
		// getWeakHandler() gives the task a way to post back, and processRequest reads a
		// "resultString" entry from the message bundles it receives.
		BelsazoRequestTask requestTask = new BelsazoRequestTask(getWeakHandler(), 0);
		requestTask.execute(sRequest);
	}
	
	@Override
	protected void processRequest(Message message) {
		super.processRequest(message);
		// The waiting dialog is dismissed first, so it closes on every reply, including replies
		// skipped below because the parser, bundle or result is missing.
		mSweetAlertDialog = util.destroyWatingDialog(mSweetAlertDialog);
		if (mNetParse != null){
			Bundle bundle = message.getData();
			if (bundle != null) {
				String sResult = bundle.getString("resultString");
				if (sResult != null){
					int error = mNetParse.getRetCode(sResult);
					// A non-zero return code shows the server's message in the info bar; zero
					// shows a confirmation alert instead.
					if (error != 0){
						String sMsg = mNetParse.getRspMsg(sResult);
						util.showErrorMsg(error, sMsg, mInfoBar);
					} else {
						mSweetAlertDialog = util.showAlertDialog(mSweetAlertDialog, this,									
								R.string.forget_password_tip, R.string.forget_password_message, 
								R.string.ok, 0, util.mSweetDialogFinishListener, null, null);
					}
				}
			}
		}
	}

	
	private void processLogin(){
		int error = checkInputError();
		if (error != 0){
			util.showErrorMsg(error, null, mInfoBar);
		} else{
			getPasswordInNetwork();
		}
	}
	
	
	public void myClickHandler(View v) {
		switch (v.getId()) {
			case R.id.my_root:
				InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				if (imm != null && getCurrentFocus() != null)
					imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 2);
				break;
				
			case R.id.submit:
				processLogin();
				break;
				
		}
	}
	
	/**
	 * Copies the field into mEmailAddress as a side effect and returns 3 when util.isEmail rejects
	 * it, otherwise 0; processLogin passes any non-zero code to util.showErrorMsg with no message
	 * text.
	 */
	private int checkInputError(){
		mEmailAddress = editEmail.getText().toString();
		if (!util.isEmail(mEmailAddress)){
			return 3;
		}
		return 0;
	}
}
