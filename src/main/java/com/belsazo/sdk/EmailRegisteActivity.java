package com.belsazo.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.belsazo.sdk.base.BelsazoConstant;
import com.belsazo.sdk.task.BelsazoRequestTask;
import com.belsazo.sdk.task.LoginThread;
import com.belsazo.sdk.view.InfoBar;

/**
 * Registration with name, e-mail and password. A successful registration signs the new user in
 * like an e-mail login, marks the registering state (MusicMainActivity then offers the personal
 * settings) and finishes with RESULT_OK.
 */
public class EmailRegisteActivity extends BaseActivity {

	private EditText editEmail, editUsername, editPassword;
	private InfoBar mInfoBar;

	private String mEmail;
	private String mUsername;
	private String mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email_registe);
		setPageName("EmailRegisteActivity");

		init();
	}

	private void initViews() {
		editEmail = (EditText) findViewById(R.id.email_registe_email);
		editUsername = (EditText) findViewById(R.id.email_registe_username);
		editPassword = (EditText) findViewById(R.id.email_registe_password);
		mInfoBar = (InfoBar) findViewById(R.id.infobar);
	}

	private void init() {
		initViews();
	}

	private void registeInNetwork() {
		// Closed in processRequest when the reply arrives.
		mSweetAlertDialog = util.createWatingDialog(mSweetAlertDialog, this, R.string.info_registing);
		String sRequest = mRequestSynthesizer.getRegisteString(mUsername, mEmail, mPassword);

		// The reply comes back through the weak handler to processRequest, which also closes the
		// waiting dialog.
		BelsazoRequestTask requestTask = new BelsazoRequestTask(getWeakHandler(), 0);
		requestTask.execute(sRequest);
	}

	private void startLoginThread() {
		LoginThread thread = new LoginThread(getWeakHandler());
		thread.start();
	}

	private void processRegiste() {
		int error = checkInputError();
		if (error == BelsazoConstant.ERROR_NO_ERROR) {
			registeInNetwork();
		} else {
			util.showErrorMsg(error, null, mInfoBar);
		}
	}

	public void myClickHandler(View v) {
		switch (v.getId()) {
			case R.id.my_root:
				InputMethodManager imm = (InputMethodManager) getApplicationContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Without a focused view there is no window token to hide the keyboard from, so
				// nothing is done.
				if (imm != null && getCurrentFocus() != null) {
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				break;
			case R.id.email_registe_next:
				processRegiste();
				break;
		}
	}

	/**
	 * Reads the fields into mUsername, mEmail and mPassword, which registeInNetwork sends, so it
	 * must run first. Checks name length, e-mail form and password length, in that order.
	 */
	private int checkInputError() {
		int error = BelsazoConstant.ERROR_NO_ERROR;

		mUsername = editUsername.getText().toString();
		mEmail = editEmail.getText().toString();
		mPassword = editPassword.getText().toString();

		// Each failed check breaks out of the loop, so only the first error found is returned and
		// shown.
		do {
			// Only the trimmed name must reach the minimum length; the name is still sent as
			// typed. The password is not trimmed, so spaces count towards its length.
			if (mUsername.trim().length() < BelsazoConstant.USERNAME_LENGTH_MIN) {
				error = BelsazoConstant.ERROR_USERNAME_TOO_SHORT;
				break;
			}

			if (!util.isEmail(mEmail)) {
				error = BelsazoConstant.ERROR_FORMAT_ERROR;
				break;
			}

			if (mPassword.length() < BelsazoConstant.PASSWORD_LENGTH_MIN) {
				error = BelsazoConstant.ERROR_PASSWORD_TOO_SHORT;
				break;
			}
		} while (false);

		return error;
	}

	@Override
	protected void processRequest(Message message) {
		super.processRequest(message);
		// The dialog is closed before any early return so it never stays open, even on an empty
		// reply.
		mSweetAlertDialog = util.destroyWatingDialog(mSweetAlertDialog);

		if (mNetParse == null) {
			return;
		}

		Bundle bundle = message.getData();
		if (bundle == null) {
			return;
		}

		String sResult = bundle.getString("resultString");
		if (sResult == null) {
			return;
		}

		int error = mNetParse.getRetCode(sResult);
		// A non-zero code shows the server's message. If the reply cannot be stored as
		// registration info, nothing is shown and the screen stays open.
		if (error != 0) {
			String sMsg = mNetParse.getRspMsg(sResult);
			util.showErrorMsg(error, sMsg, mInfoBar);
		} else if (mNetParse.setRegisteInfoByRequestResult(sResult)) {
			myconfig.getPersonInfo().setEmail(mEmail);

			// The saved login is the e-mail login of the new account, so the next start signs in
			// with it instead of registering again.
			myconfig.getSystemConfig().setLastLoginString(mRequestSynthesizer.getLoginString(mEmail, mPassword));
			myconfig.getSystemConfig().setLastusername(mEmail);
			myconfig.getSystemConfig().setLastPassword(mPassword);
			// This reads the id that setRegisteInfoByRequestResult has just stored, so it must
			// come after that call.
			myconfig.getSystemConfig().setLastUid(myconfig.getPersonInfo().getId());
			myconfig.getSystemConfig().setIsRegisting(true);
			myconfig.getSystemConfig().saveSystemConfig(BelsazoApplication.getContext());

			startLoginThread();

			setResult(RESULT_OK);
			finish();
		}
	}
}
