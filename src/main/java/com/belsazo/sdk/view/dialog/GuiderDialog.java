/*
 * Shows a full-screen translucent guide overlay. A placeholder view is sized and positioned over a
 * target area given in screen coordinates, and a guide image is placed beside that area. The
 * placeholder's top is shifted up by the status bar height so it lines up inside the dialog's
 * content. The guide image can only be positioned after layout has measured it, so its margins are
 * set in a posted runnable. Tapping anywhere on the overlay dismisses it.
 */
package com.belsazo.sdk.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.belsazo.sdk.R;

/**
 * 引导页面的 Dialog
 */
public class GuiderDialog extends Dialog implements View.OnClickListener {

    private ImageView img_guide;
    private View place_holder;
    private int mImageWidth;
    private int mImageHeight;

    /**
     * placeHolderPosition is {x, y} and placeHolderDimension is {width, height}, both in pixels.
     * type chooses where the image goes: 0 to the left, 1 above and centred, 2 to the right. Any
     * other value leaves the image's layout margins as they are.
     */
    public GuiderDialog(Context context, int ResId, final int[] placeHolderPosition, final int[] placeHolderDimension, final int type) {
        super(context, R.style.translucent_dialog);
        if (context == null)
            return;

        // 获取状态栏高度
        int statusBarHeight = 0;
        // The status bar height is looked up by name among the platform's own dimension resources.
        // If that lookup returns 0, nothing is subtracted.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        // 减去状态栏高度
        placeHolderPosition[1] -= statusBarHeight;

        View contentView = LayoutInflater.from(context).inflate(
                R.layout.dialog_guide, null);
        contentView.setOnClickListener(this);

        // 调整占位 View 的宽度、高度和位置
        place_holder = contentView.findViewById(R.id.place_holder);
        ViewGroup.LayoutParams tempLayoutParams = place_holder.getLayoutParams();
        tempLayoutParams.width = placeHolderDimension[0];
        tempLayoutParams.height = placeHolderDimension[1];
        place_holder.setLayoutParams(tempLayoutParams);

        // The cast requires the placeholder's parent in dialog_guide to use margin-based layout
        // params; otherwise it throws ClassCastException. The top-left margins place the
        // placeholder at the adjusted x and y.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) place_holder.getLayoutParams();
        marginLayoutParams.setMargins(placeHolderPosition[0], placeHolderPosition[1], 0, 0);
        place_holder.setLayoutParams(marginLayoutParams);

        // 设置图片
        img_guide = (ImageView) contentView.findViewById(R.id.img_guide);
        img_guide.setImageResource(ResId);
        img_guide.setOnClickListener(this);
        // 改变图片的 Margins
        img_guide.post(new Runnable() {

            @Override
            public void run() {
                mImageWidth = img_guide.getWidth();
                mImageHeight = img_guide.getHeight();
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) img_guide.getLayoutParams();
                switch (type) {
                    case 0:
                        // Right-aligns the image against the placeholder's left edge. For example,
                        // x = 300 and an image width of 200 give a left margin of 100.
                        marginLayoutParams.setMargins(placeHolderPosition[0] - mImageWidth , placeHolderPosition[1], 0, 0);
                        break;

                    case 1:
                        // Centres the image horizontally over the placeholder with its bottom on
                        // the placeholder's top. For example, x = 300, placeholder width 100 and
                        // image width 200 give a left margin of 300 + (100 − 200) / 2 = 250. The
                        // top margin is y minus the image height.
                        marginLayoutParams.setMargins(placeHolderPosition[0] + ((placeHolderDimension[0] - mImageWidth) / 2), placeHolderPosition[1] - mImageHeight, 0, 0);
                        break;

                    case 2:
                        // The image's left edge starts where the placeholder ends, at x plus the
                        // placeholder width, with its top aligned to the placeholder's top.
                        marginLayoutParams.setMargins(placeHolderPosition[0] + placeHolderDimension[0], placeHolderPosition[1], 0, 0);
                        break;

                    default:
                        break;
                }

                img_guide.setLayoutParams(marginLayoutParams);
            }
        });

        setContentView(contentView);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics();
        lp.width = d.widthPixels;
        lp.height = d.heightPixels;
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        // The root view and the image both route taps here, so any tap on the overlay closes it.
        dismiss();
    }
}
