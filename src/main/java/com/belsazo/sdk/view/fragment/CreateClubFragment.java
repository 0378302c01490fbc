/*
 * Form for creating a club from a name, a description and a cover photo, which hands the result to
 * MainActivity. On create, the input is checked (name 2 to 10 characters, description not empty);
 * a failure shows an error code through BaseActivity, and success passes the values plus
 * BelsazoUtil's temp photo file to MainActivity.createClub. Building the view sets the toolbar,
 * hides the activity's bottom container and deletes the temp photo file, so a cover picked in an
 * earlier visit is not reused. A counter under the description shows how many of 250 characters
 * remain.
 */
package com.belsazo.sdk.view.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsazo.sdk.R;
import com.belsazo.sdk.common.BelsazoUtil;
import com.belsazo.sdk.view.activity.BaseActivity;
import com.belsazo.sdk.view.activity.MainActivity;

public class CreateClubFragment extends BaseFragment {

    private EditText txt_club_name;
    private String sName;
    private EditText txt_club_description;
    private String sDescription;
    private TextView tv_desc_number_limit;

    public CreateClubFragment() {
        setPageName(CreateClubFragment.class.getSimpleName());
        // Required empty public constructor
    }

    /**
     * Returns 0 when valid, otherwise an error code for showErrorMsg: 19 for the name and 20 for
     * the description. The name is checked first, so a 1-character name with an empty description
     * still returns 19. It also stores the texts in sName and sDescription, which createClub
     * reads, so it must run before createClub.
     */
    private int checkInputError() {
        sName = txt_club_name.getText().toString();
        sDescription = txt_club_description.getText().toString();

        if (sName.length() < 2||sName.length() > 10) {
            return 19;
        }

        if (TextUtils.isEmpty(sDescription)) {
            return 20;
        }

        return 0;

    }

    /**
     * 检查输入是否有效，如果有效则创建俱乐部
     */

    private void processCreateClub() {
        int error = checkInputError();
        if (error != 0) {
            ((BaseActivity) getActivity()).showErrorMsg(error, null);
        } else {
            createClub();
        }
    }

    /**
     * Uses the values saved by the last checkInputError call, not the current contents of the
     * fields.
     */
    private void createClub() {
        ((MainActivity) getActivity()).createClub(sName, sDescription, BelsazoUtil.getTempPhotoFile());

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        View view = inflater.inflate(R.layout.fragment_creat_club, container, false);
        ImageView img_club_cover = (ImageView)view.findViewById(R.id.img_club_cover);

        txt_club_name = (EditText) view.findViewById(R.id.txt_club_name);
        txt_club_description = (EditText) view.findViewById(R.id.txt_club_description);
        tv_desc_number_limit = (TextView) view.findViewById(R.id.tv_desc_number_limit);
        // Starts at the full 250 because the description field is empty when the view is built.
        tv_desc_number_limit.setText(String.format(getString(R.string.fm_create_club_club_description_tips), 250));

        txt_club_description.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Remaining count is 250 minus the current length; for example, 30 characters show
                // 220. The counter only reports the length and does not limit what is typed.
                int number = txt_club_description.getText().length();
                tv_desc_number_limit.setText(String.format(getString(R.string.fm_create_club_club_description_tips), 250 - number));
            }
        });


       View btn_create_club = view.findViewById(R.id.btn_create_club);
        btn_create_club.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processCreateClub();
            }
        });

        img_club_cover.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).onPickImage(view);
            }
        });

        ((MainActivity) getActivity()).setToolbar(true, R.string.title_fragment_create_club);
        ((MainActivity) getActivity()).bottom_container.setVisibility(View.GONE);

        //清除临时文件
        BelsazoUtil.deleteTempPhotoFile();
        return view;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
