/*
 * A message-entry screen that limits input to MAX_WORD_COUNT characters. onCreate sets the layout
 * and page name, initialises the toolbar, then calls initViews. initViews attaches a TextWatcher
 * that keeps remainWordCount and the counter label in step with the text, and truncates text that
 * goes over the limit. The submit button reaches processLeaveMessage through doClick. The request
 * callbacks log what they receive; dataUpdateNotify also asks for that request's status
 * asynchronously.
 */
package com.belsazo.sdk.view.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belsazo.sdk.R;
import com.belsazo.sdk.common.Logger;
import com.belsazo.sdk.model.database.DataReqStatus;
import com.belsazo.sdk.view.widget.AppMsg;

public class LeaveMessageActivity extends BaseActivity {

    //留言字数上限
    private final static int MAX_WORD_COUNT = 250;

    private EditText txt_message;
    private TextView tv_word_number;

    //剩余可输入字数
    private int remainWordCount = MAX_WORD_COUNT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_message);
        setPageName("LeaveMessageActivity");
        super.initToolbar();
        initViews();
    }

    @Override
    protected void requestingCountChang(int requestingCount) {
        Logger.i("TT", "requestingCountChang-->requestingCount : " + requestingCount);
    }

    @Override
    protected void dataUpdateNotify(int requestId) {
        this.getDataReqStatusAsync(requestId);
        Logger.i("TT", "dataUpdateNotify-->requestId:" + requestId);
    }

    @Override
    protected void getDataReqStatusNotify(DataReqStatus dataReqResult) {
        Logger.i("TT", "getDataReqStatusNotify requestId:" + dataReqResult.getRequestId() + "\n result:" + dataReqResult.getResult());
    }

    @Override
    protected void processReqError(int requestId, String error) {
        Logger.i("TT", "发生了错误啊,requestId:" + requestId + " error:" + error);
    }

    @Override
    protected void initViews() {
        // The home-as-up arrow is set only when an action bar exists; otherwise this setup is
        // skipped.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.toolbar_back);
        }
        txt_message = (EditText) findViewById(R.id.txt_message);
        tv_word_number = (TextView) findViewById(R.id.tv_word_number);
        final String worldCount = getString(R.string.activity_leave_message_world_count_format);
        tv_word_number.setText(String.format(worldCount, MAX_WORD_COUNT));
        txt_message.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //如果删除字符，这个方法也会执行
                tv_word_number.setText(String.format(worldCount, remainWordCount));
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The length comes from the widget's full text, so with 260 characters the value
                // is -10 and the branch below runs.
                remainWordCount = MAX_WORD_COUNT - txt_message.getText().length();
                //超出上限时截断到上限长度
                if (remainWordCount < 0) {
                    final String message = getString(R.string.activity_leave_message_max_world_count_format);
                    showAppMessage(String.format(message, MAX_WORD_COUNT), AppMsg.STYLE_ALERT);
                    // Calling setText fires this watcher again with 250 characters, which sets
                    // remainWordCount to 0, so the outer afterTextChanged then shows 0.
                    txt_message.setText(s.subSequence(0, MAX_WORD_COUNT));
                    // Moves the cursor to the end of the cut text.
                    txt_message.setSelection(MAX_WORD_COUNT);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skipped while the count is negative, so the label never shows a value below
                // zero.
                if (remainWordCount >= 0) {
                    tv_word_number.setText(String.format(worldCount, remainWordCount));
                }
            }
        });
    }

    protected void processRequest(Message msg) {

    }

    public void doClick(View v) {
        switch (v.getId()) {
            case R.id.btn_leave_message://提交
                processLeaveMessage();
                break;
        }
    }

    /**
     * 提交留言
     */
    private void processLeaveMessage() {
        // The keyboard is hidden on both paths, before the alert or before submitting.
        hideInputMethod();

        String sMessage = txt_message.getText().toString();
        // Only null or zero-length text is rejected; text made of spaces still goes to
        // leaveMessage.
        if (TextUtils.isEmpty(sMessage)) {
            final String prompt = getString(R.string.activity_leave_message_empty_prompt);
            showAppMessage(prompt, AppMsg.STYLE_ALERT);
        } else {
            leaveMessage(sMessage);
        }
    }

    private void leaveMessage(String sMessage) {
    }
}
