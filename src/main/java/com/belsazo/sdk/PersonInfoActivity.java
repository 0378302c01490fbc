/*
 * Lets the user edit a profile of name, sex, unit system, age, height, weight and photo, then
 * uploads it and stores it in the shared config. init loads the stored values into fields, builds
 * the three wheels from them and shows the saved photo. The sex and unit switches rebuild the
 * height and weight wheels, converting or resetting the values. On confirm the name is checked,
 * the wheel selections are read back into the fields and sent with the photo file by an
 * UploadThread. processUploadFinish then saves the values, opens the next setting screen while
 * registering, reports an event and closes.
 */
package com.belsazo.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.belsazo.sdk.adapter.ArrayWheelAdapter;
import com.belsazo.sdk.base.PicturePickPathParser;
import com.belsazo.sdk.task.UploadThread;
import com.belsazo.sdk.view.AbstractWheel;
import com.belsazo.sdk.view.InfoBar;
import com.belsazo.sdk.view.PopupDialog;
import com.belsazo.sdk.view.SwitchButton;
import com.belsazo.sdk.view.TitleBar;

import java.util.HashMap;

public class PersonInfoActivity extends BaseActivity
{
	private EditText editName;

	private SwitchButton btnSex;
	private SwitchButton btnUnit;
	
	private ImageView imagePhoto;
	/**
	 * Rounded copy shown in imagePhoto; owned here and recycled by releaseBmp.
	 */
	private Bitmap mBmp;

	private Button btnNext;
	private InfoBar mInfoBar;
	private TitleBar titlebar;

	private AbstractWheel wheelAge;
	private AbstractWheel wheelHeight;
	private AbstractWheel wheelWeight;

	private String[] itemsAge;
	private String[] itemsHeight;
	private String[] itemsWeight;

	private int mAge;
	/**
	 * Held in whichever unit bEnglishUnit selects, and may carry a fraction after a unit switch
	 * until the wheels are read back.
	 */
	private double mHeight, mWeight;
	private boolean bFemale;
	private boolean bEnglishUnit;	// English or metric
	private String sName;

	/**
	 * Each pair is an inclusive range of wheel labels, so metric height has 220 - 100 + 1 = 121
	 * entries and English weight 275 - 44 + 1 = 232.
	 */
	private final int AGE_START = 10;
	private final int AGE_END = 99;
	private final int CHINESE_HEIGHT_START = 100;
	private final int CHINESE_HEIGHT_END = 220;
	private final int CHINESE_WEIGHT_START = 20;
	private final int CHINESE_WEIGHT_END = 125;
	private final int ENGLISH_HEIGHT_START = 39;
	private final int ENGLISH_HEIGHT_END = 87;
	private final int ENGLISH_WEIGHT_START = 44;
	private final int ENGLISH_WEIGHT_END = 275;
	
	private PopupDialog mPopupdlg;
	/**
	 * Set once the user touches the height or weight wheel and cleared after each unit switch, so
	 * the switch knows whether the wheels or the stored values are current.
	 */
	private boolean		bWheelChange = false;
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			bWheelChange = true; 		
			// Returning false leaves the touch to the wheel itself, so scrolling still works.
			return false; 
		}
	};
	private View.OnClickListener itemsOnClick = new View.OnClickListener(){

		public void onClick(View v) {
			// The popup is closed before the camera or picker activity starts; the results come
			// back in onActivityResult with request code 10 or 11.
			mPopupdlg.dismiss();
			switch(v.getId()){
			case R.id.btn_take_photo:
				startTakePhoto();
				break;
			case R.id.btn_pick_photo:
				startPickPicture();
				break;
			}		  
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_info);
		this.setPageName("PersonInfoActivity");
		init();
	}
	private void releaseResource() {
		releaseBmp();
		btnSex.releaseResource();
		btnUnit.releaseResource();
	}

	@Override
	protected void onDestroy() {
		// Runs before super so the bitmap and switch resources are freed while the views still
		// exist.
		releaseResource();
		super.onDestroy();
	}

	private void releaseBmp(){
		if(mBmp != null && !mBmp.isRecycled()){
			mBmp.recycle();
		}
		mBmp = null;
		// Clears the ImageView as well, so it never draws a recycled bitmap.
		imagePhoto.setImageBitmap(mBmp);
	}

	private void initWheel(String[] items, AbstractWheel wheel, int iSelect) {
		if (items == null || wheel == null) {
			return;
		}
		// Out-of-range selections are clamped rather than rejected: a stored height of 0 cm gives
		// index -100 and selects the first entry, 100.
		if (iSelect < 0) {
			iSelect = 0;
		} 
		if (iSelect >= items.length) {
			iSelect = items.length - 1;
		} 
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
				this, items);
		adapter.setItemResource(R.layout.wheel_text_normal);
		adapter.setItemTextResource(R.id.text);
		adapter.setCurrentItem(iSelect);
		wheel.setViewAdapter(adapter);
		wheel.setCurrentItem(iSelect, false);
	}

	private void initAge() {

		// The age array is allocated once and refilled on each call, since its range never depends
		// on the unit.
		if (itemsAge == null) {
			itemsAge = new String[AGE_END - AGE_START + 1];
		} 
		int iLen = itemsAge.length;
		int iValue = AGE_START;
		for(int i = 0; i < iLen; i++){
			itemsAge[i] = "" + iValue;
			iValue++;
		}

		int iCurrent;
		// The label at index i is AGE_START + i, so an age of 25 selects index 15.
		iCurrent = mAge - AGE_START;
		
		initWheel(itemsAge, wheelAge, iCurrent);

	}

	private void initHeight() {
		int iStart;
		int iEnd;
		if (bEnglishUnit) {
			iStart = ENGLISH_HEIGHT_START;
			iEnd = ENGLISH_HEIGHT_END;
		} else {
			iStart = CHINESE_HEIGHT_START;
			iEnd = CHINESE_HEIGHT_END;
		}

		int iLen = iEnd - iStart + 1;
		itemsHeight = new String[iLen];
		int iValue = iStart;
		for (int i = 0; i < iLen; i++) {
			itemsHeight[i] = "" + iValue;
			iValue++;
		}

		// The cast drops any fraction; 170 cm selects index 70, and after switching to inches
		// 66.93 becomes 66, index 27.
		int iCurrent = (int) mHeight - iStart;

		initWheel(itemsHeight, wheelHeight, iCurrent);

	}

	private void initWeight() {

		int iStart;
		int iEnd;
		if (bEnglishUnit) {
			iStart = ENGLISH_WEIGHT_START;
			iEnd = ENGLISH_WEIGHT_END;
		} else {
			iStart = CHINESE_WEIGHT_START;
			iEnd = CHINESE_WEIGHT_END;
		}

		int iLen = iEnd - iStart + 1;
		itemsWeight = new String[iLen];
		int iValue = iStart;
		for (int i = 0; i < iLen; i++) {
			itemsWeight[i] = "" + iValue;
			iValue++;
		}
		
		int iCurrent = (int)mWeight - iStart;
		
		initWheel(itemsWeight, wheelWeight, iCurrent);

	}

	private void initWheels() {
		initAge();
		initHeight();
		initWeight();
	}

	private void initViews() {
		editName = (EditText) findViewById(R.id.person_info_name);

		btnSex = (SwitchButton) findViewById(R.id.person_info_sex);
		btnUnit = (SwitchButton) findViewById(R.id.person_info_unit);
		
		imagePhoto = (ImageView) findViewById(R.id.photo);
		btnNext = (Button) findViewById(R.id.person_info_next);
		this.mInfoBar = (InfoBar) findViewById(R.id.infobar);

		titlebar = (TitleBar) findViewById(R.id.titlebar);
		// While registering the back button is hidden; otherwise the next button is relabelled as
		// OK.
		if (myconfig.getSystemConfig().getIsRegisting()) {
			titlebar.showBack(false);
		} else {
			btnNext.setText(R.string.ok);
		}

		wheelAge = (AbstractWheel) findViewById(R.id.person_info_age);
		wheelHeight = (AbstractWheel) findViewById(R.id.person_info_height);
		wheelWeight = (AbstractWheel) findViewById(R.id.person_info_weight);

		
		btnSex.setOnSwitchClickListener(new SwitchButton.OnSwitchClickListener() {
			public void onClick() {
				// Changing sex discards any height and weight chosen on the wheels and replaces
				// them with the defaults for the new sex in the current unit.
				bFemale = btnSex.getState();
				mHeight = util.getDefaultHeight(bEnglishUnit, bFemale);
				mWeight = util.getDefaultWeight(bEnglishUnit, bFemale);
				initHeight();
				initWeight();
			}
		});

		btnUnit.setOnSwitchClickListener(new SwitchButton.OnSwitchClickListener() {
			public void onClick() {
				
				if (bWheelChange) {
					// 如果滚轮改变过, 先取滚轮当前的身高和体重值
					mHeight = Integer
							.parseInt(itemsHeight[wheelHeight
									.getCurrentItem()]);
					mWeight = Integer
							.parseInt(itemsWeight[wheelWeight
									.getCurrentItem()]);					
				}
				// The new state must be read before converting, since it decides the direction: 1
				// cm is 0.3937008 in and 1 kg is 2.2046226 lb, and the reverse factors are 2.54
				// and 0.4535924.
				bEnglishUnit = btnUnit.getState();
				if(bEnglishUnit){
					// Without a wheel touch the unrounded value is converted, so 170 cm becomes
					// 66.93 in and converts back to about 170 cm instead of drifting through
					// truncated wheel labels.
					mHeight *= 0.3937008;
					mWeight *= 2.2046226;
				} else {
					mHeight *= 2.54;
					mWeight *= 0.45359240;
				}
				initHeight();
				initWeight();
				bWheelChange = false;
			}
		});  
		
		wheelHeight.setOnTouchListener(touchListener);
		wheelWeight.setOnTouchListener(touchListener);

	}

	private void modifyInNetwork() {
		this.mSweetAlertDialog = util.createWatingDialog(this.mSweetAlertDialog, this, R.string.info_setting);
		int uid = myconfig.getPersonInfo().getId();
		String sRequest;
		
		// Gender is sent as 2 for female and 1 for male, and the unit type as 2 for English and 1
		// for metric, matching how setUserData decodes them.
		sRequest = mRequestSynthesizer.getModifyString(uid,
			     	sName, bFemale ? 2 : 1,
			     	mAge, mHeight, mWeight, bEnglishUnit ? 2 : 1);
			UploadThread uploadThread = new UploadThread(getWeakHandler(), 0);
			String sLocale = util.getPhotoFilename(uid);
			// The photo file is uploaded under the same name it has locally, in the form field
			// "file".
			String sRemote = sLocale;
			uploadThread.setUploadParam(sRequest, sLocale, sRemote, "file");
			// If the thread cannot be prepared the waiting dialog is closed here, because no
			// finish message will arrive to close it.
			if(!uploadThread.prepare()){
				mSweetAlertDialog = util.destroyWatingDialog(mSweetAlertDialog);
				mInfoBar.smoothSetAndShowMessage(getResources().getText(R.string.reach_max_download).toString(), 0);
			} else {
				uploadThread.start();
			}
	}

	@Override
	protected void processUploadFinish(Message message){
		super.processUploadFinish(message);
		// The waiting dialog is closed before any early return, so every outcome leaves it
		// dismissed.
		mSweetAlertDialog = util.destroyWatingDialog(mSweetAlertDialog);
		if(mNetParse == null){
			return;
		}
		
		Bundle bundle = message.getData();
		if(bundle == null){
			return;
		}
		
		String sResult = bundle.getString("resultString");
		if(sResult == null || sResult.isEmpty()){
			mInfoBar.smoothSetAndShowMessage(getResources().getText(R.string.task_error).toString(), 0);
			return;
		}
		
		int error = mNetParse.getRetCode(sResult);
		// A return code of 0 is success; the checked fields are copied into the config only now,
		// so a failed upload leaves the stored profile unchanged.
		if(error == 0) {
			setPersonInfo();
			myconfig.getUserConfig().saveUserConfig();
			if (myconfig.getSystemConfig().getIsRegisting()) {
				Intent intent = new Intent(PersonInfoActivity.this,
						OtherSettingActivity.class);
				startActivity(intent);
			}

			if (myconfig.getPersonInfo() != null) {
				HashMap<String, String> map_ekv = new HashMap<String, String>();
				map_ekv.put("Age_Distribution", "" + myconfig.getPersonInfo().getAge());
				map_ekv.put("Height_Distribution", "" + myconfig.getPersonInfo().getHeight());
				map_ekv.put("Weight_Distribution", "" + myconfig.getPersonInfo().getWeight());
				if(myconfig.getPersonInfo().getGender() == 2) {
					map_ekv.put("Type", "female");
				} else {
					map_ekv.put("Type", "male");
				}
				reportEvent("REGISTER", map_ekv);
			}			
			finish();
		} else {
			// Any other code is shown together with the server message in the info bar and the
			// screen stays open for another try.
			String sMsg = mNetParse.getRspMsg(sResult);
			util.showErrorMsg(error, sMsg, mInfoBar);
		}
	}

	private void processModify(){
		int error = checkInputError();
		// Only error 0 starts the upload; the single error checkInputError produces is 1, for a
		// short name.
		if(error == 0){
			modifyInNetwork();
		} else {
			util.showErrorMsg(error, null, mInfoBar);
		}
	}

	public void myClickHandler(View v) {
		switch (v.getId()) {
			case R.id.my_root:
				InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if ((imm != null) && (getCurrentFocus() != null)) {
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getApplicationWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				break;
			case R.id.photo:
			case R.id.change_photo:
				// The chooser popup is shown and the current photo file is reloaded at once; the
				// new picture appears later from onActivityResult.
				takePhoto();
				getPhoto();
				break;
			case R.id.person_info_next: {
				processModify();
				break;
			} 
			default:
				break;
		}
	}

	private void init(){
		// Order matters: views must exist before setUserData fills editName, and the fields must
		// be loaded before initWheels picks ranges and selections from them.
		initViews();
		setUserData();
		initWheels();
		getPhoto();
		refresh();
	}

	private void setUserData() {
		mAge = myconfig.getPersonInfo().getAge();
		mHeight = myconfig.getPersonInfo().getHeight();
		mWeight = myconfig.getPersonInfo().getWeight();
		sName = myconfig.getPersonInfo().getName();
		editName.setText(sName);
		bFemale = myconfig.getPersonInfo().getGender() == 2;
		// Type 2 marks English units; any other value is treated as metric.
		bEnglishUnit = myconfig.getPersonInfo().getType() == 2;
		editName.requestFocus();
	}

	private void refresh() {
		btnSex.setState(bFemale);
		btnUnit.setState(bEnglishUnit);

	}

	private int checkInputError(){
		int error = 0;

		sName = editName.getText().toString();
		// A name of fewer than two characters fails without reading the wheels, so the stored
		// fields keep their earlier values.
		if(sName.length() < 2){
			error = 1;
		} else {
			// Wheel labels are whole numbers, so a fractional height or weight left by a unit
			// switch is replaced by the selected integer here.
			mAge = Integer
					.parseInt(itemsAge[wheelAge.getCurrentItem()]);
			mHeight = Integer
					.parseInt(itemsHeight[wheelHeight.getCurrentItem()]);
			mWeight = Integer
					.parseInt(itemsWeight[wheelWeight.getCurrentItem()]);
			bFemale = btnSex.getState();
			bEnglishUnit = btnUnit.getState();
		}
		return error;
	}

	private void setPersonInfo(){
		myconfig.getPersonInfo().setName(sName);
		myconfig.getPersonInfo().setAge(mAge);
		myconfig.getPersonInfo().setHeight(mHeight);
		myconfig.getPersonInfo().setWeight(mWeight);
		myconfig.getPersonInfo().setGender(bFemale ? 2 : 1);
		myconfig.getPersonInfo().setType(bEnglishUnit ? 2 : 1);
	}

	private boolean getPhoto(){
		Bitmap bm = util.getPhotoFile();
		this.releaseBmp();
		// The old bitmap is released before the new rounded one is stored, and the source bitmap
		// is recycled once the rounded one is shown.
		mBmp = util.getRounderPhoto(bm);
		imagePhoto.setImageBitmap(mBmp);
		if(bm != null){
			bm.recycle();
		}
		return true;
	}

	private void startTakePhoto(){
		Intent getImageByCamera = new Intent(
				"android.media.action.IMAGE_CAPTURE");

		getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
				util.getPhotoFilename(myconfig.getPersonInfo().getId()));
		// Request code 10 marks a camera capture; the result goes to the per-user photo file name.
		startActivityForResult(getImageByCamera, 10);
	}

	private void startPickPicture(){
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// Request code 11 marks a gallery pick.
		startActivityForResult(intent,
				11);
	}

	private void takePhoto(){
		mPopupdlg = new PopupDialog(PersonInfoActivity.this, itemsOnClick);
		mPopupdlg.showAtLocation((View) findViewById(R.id.photo),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result without an Intent is ignored, so a capture that returns no data leaves the
		// photo unchanged.
		if (data == null || util == null) {
			return;
		}
		if (requestCode == 11) {
			if (resultCode == RESULT_OK) {
				Uri selectedImage = data.getData();
				if (selectedImage == null) {
					return;
				}
				String strUri = selectedImage.toString();
				String picturePath = strUri;

				Uri uri = Uri.parse(strUri);
				PicturePickPathParser parser = new PicturePickPathParser(this);
				// The content Uri is turned into a file path, and that picture is resized into the
				// user's photo file.
				picturePath = parser.getPath(uri);

				util.adjustPhotoToFitSize(picturePath, util.getPhotoFilename(myconfig.getPersonInfo().getId()));
			}
			// Reloads the photo even when the pick was cancelled, which just shows the existing
			// file again.
			getPhoto();
		} else if (requestCode == 10) {
			if (resultCode == RESULT_OK) {
				// The camera's "data" extra bitmap is resized into the photo file and recycled
				// after the reload.
				Bitmap bmp = data.getParcelableExtra("data");

				util.adjustPhotoToFitSize(bmp, util.getPhotoFilename(myconfig.getPersonInfo().getId()));
				getPhoto();
				if(bmp != null){
					bmp.recycle();
				}
			}
		}
			
	}	

}
