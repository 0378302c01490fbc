/*
 * Shows a bottom-anchored menu for one Music item, with four actions: favourite, download, share
 * and delete. The caller creates the dialog with getInstance, sets the music, the list type and
 * the action listener, and then shows it. When the view is created, choiceToolbar hides actions
 * according to the list type and sets the favourite and download labels from OperateMusicUtils
 * lookups. A tap reports one ACTION_TYPE code to the listener and then dismisses the dialog.
 */
package com.belsazo.sdk.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belsazo.sdk.R;
import com.belsazo.sdk.bean.Music;
import com.belsazo.sdk.common.OperateMusicUtils;

/**
 * 自定义dialog 音乐适配器 点击菜单中的点击操作 点击后续操作接口
 *
 */
public class MoreActionDialog extends DialogFragment implements View.OnClickListener {
    public static final String TAG = "MoreActionDialog";

    /**
     * Codes passed to ActionTypeClickListener.onActionClick, one for each menu action.
     */
    public static final int ACTION_TYPE_MUSIC_FAVORITE = 1001;
    public static final int ACTION_TYPE_MUSIC_DOWNLOAD = 1002;
    public static final int ACTION_TYPE_MUSIC_SHARE = 1003;
    public static final int ACTION_TYPE_MUSIC_DELETE = 1004;

    private ActionTypeClickListener mMActionTypeClickListener;
    private TextView btn_share;
    private TextView btn_delete;
    private CheckBox ckb_favorite;
    private CheckBox ckb_download;
    /**
     * 自定义接口回调，
     * 处理点击事件
     *
     */
    public interface ActionTypeClickListener {

        public void onActionClick(int type);
    }

    /**
     * List type codes 300–306 are handled in choiceToolbar. Any other value, including the default
     * 0, leaves every action visible and the labels as set in the layout.
     */
    private int type;
    private Music music;

    public static MoreActionDialog getInstance() {
        return new MoreActionDialog();
    }


    /**
     * 设置点击回调接口
     *
     * @param listener
     */
    public void setOnActionClickListener(ActionTypeClickListener listener) {
        mMActionTypeClickListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the dialog's title area. The second argument supplies the dialog
        // theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppCompatAlertDialogSlide);
    }

    public void setMusic(Music music) {
        this.music = music;
    }

    public void setListType(int type) {
        this.type = type;
    }

    public int getListType() {
        return type;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Unlike ContinueFinishDialog, this menu closes when the user touches outside it. The
            // window spans the full width and only as tall as its content.
            dialog.setCanceledOnTouchOutside(true);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Must run after onCreateView has bound the four views, or the visibility calls throw
     * NullPointerException. Types 302, 303 and 306 call music.getLocalFlag(), so music must be set
     * for those types. For a local item (flag 1), the share, download and favourite actions are
     * hidden.
     */
    public void choiceToolbar() {
        switch (getListType()) {
            case 300:
                btn_delete.setVisibility(View.GONE);
                checkMusicExist(music);
                changeMusicfavorite(music);
                break;
            case 301:
                ckb_download.setVisibility(View.GONE);
                changeMusicfavorite(music);
                break;
            case 302:
                if (music.getLocalFlag() == 1) {
                    ckb_download.setVisibility(View.GONE);
                    ckb_favorite.setVisibility(View.GONE);
                    btn_share.setVisibility(View.GONE);
                }
                btn_delete.setVisibility(View.GONE);
                checkMusicExist(music);
                changeMusicfavorite(music);
                break;
            case 303:
                if (music.getLocalFlag() == 1) {
                    ckb_download.setVisibility(View.GONE);
                    ckb_favorite.setVisibility(View.GONE);
                    btn_share.setVisibility(View.GONE);
                } else {
                    checkMusicExist(music);
                    changeMusicfavorite(music);
                }
                break;
            case 304:
                checkMusicExist(music);
                changeMusicfavorite(music);
                btn_delete.setVisibility(View.GONE);
                break;
            // Type 305 hides the favourite checkbox and still refreshes its label and checked
            // state.
            case 305:
                ckb_download.setVisibility(View.GONE);
                ckb_favorite.setVisibility(View.GONE);
                btn_share.setVisibility(View.GONE);
                changeMusicfavorite(music);

                break;
            case 306:
                if (music.getLocalFlag() == 1) {
                    ckb_download.setVisibility(View.GONE);
                    ckb_favorite.setVisibility(View.GONE);
                    btn_share.setVisibility(View.GONE);
                }

                checkMusicExist(music);
                changeMusicfavorite(music);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 布局
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_more_action, null);

        ckb_favorite = (CheckBox) rootView.findViewById(R.id.ckb_favorite);
        ckb_download = (CheckBox) rootView.findViewById(R.id.ckb_download);
        btn_share = (TextView) rootView.findViewById(R.id.btn_share);
        btn_delete = (TextView) rootView.findViewById(R.id.btn_delete);

        ckb_favorite.setOnClickListener(this);
        ckb_download.setOnClickListener(this);
        btn_share.setOnClickListener(this);
        btn_delete.setOnClickListener(this);

        // 菜单选择
        choiceToolbar();

        setDialogPosition();

        return rootView;
    }

    private void setDialogPosition() {
        // The dialog already exists here, because a DialogFragment creates its dialog before it
        // inflates the view. Gravity pins the window to the bottom centre of the screen.
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ckb_favorite: // 收藏控件
                // The listener must be set before any action is tapped. A null listener causes a
                // NullPointerException in each of these four cases.
                mMActionTypeClickListener.onActionClick(ACTION_TYPE_MUSIC_FAVORITE);
                break;
            case R.id.ckb_download: // 下载控件
                mMActionTypeClickListener.onActionClick(ACTION_TYPE_MUSIC_DOWNLOAD);
                break;
            case R.id.btn_share: // 分享
                mMActionTypeClickListener.onActionClick(ACTION_TYPE_MUSIC_SHARE);
                break;
            case R.id.btn_delete: // 删除
                mMActionTypeClickListener.onActionClick(ACTION_TYPE_MUSIC_DELETE);
                break;
        }

        // Every tap closes the menu after the listener has been called, even when the tapped view
        // matched no case.
        if (getDialog() != null) {
            getDialog().dismiss();
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The window animation style is applied once the activity exists, so the menu slides in
        // and out using that style's animations.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.AppCompatAlertDialogSlide;
    }

    /**
     * 检测音乐是否已下载
     */
    private void checkMusicExist(Music music) {
        if (music != null) {
            if (OperateMusicUtils.checkMusicExist(music, 301)) {
                ckb_download.setText(getString(R.string.dialog_more_action_item_downloaded));
            } else {
                ckb_download.setText(getString(R.string.dialog_more_action_item_download));
            }
        }
    }

    /**
     * 该方法是检测音乐是否被收藏
     * 如果音乐已经收藏
     * 则弹出的dialog，中的 收藏按钮的状态为选择状态
     * 如果没有则收藏按钮不会被选中
     *
     */
    private void changeMusicfavorite(Music music) {
        if (music != null) {

            if (OperateMusicUtils.checkMusicExist(music, 302)) {

                ckb_favorite.setText(getString(R.string.dialog_more_action_item_cancel_favorite));
                ckb_favorite.setChecked(true);
            } else {

                ckb_favorite.setText(getString(R.string.dialog_more_action_item_favorite));
                ckb_favorite.setChecked(false);
            }
        }
    }
}
