/*
 * Supplies shared fragment behavior: it reports page resume and pause to the analytics helper
 * under a name that subclasses set, and holds an optional swipe layout used to stop the refresh
 * and load-more indicators. It also manages one prompt dialog that can be shown at once or after a
 * delay. The delayed show and hideLoadingDialog coordinate through canShowDialog and the
 * loadingDialog field, so hiding before the delay ends keeps the dialog from appearing. onDestroy
 * hides the dialog so it does not outlive the fragment.
 */
package com.belsazo.sdk.view.fragment;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;

import com.belsazo.sdk.R;
import com.belsazo.sdk.base.MyConfig;
import com.belsazo.sdk.common.ThreadManager;
import com.belsazo.sdk.common.UmengAnalysisHelper;
import com.belsazo.sdk.view.dialog.material.DialogAction;
import com.belsazo.sdk.view.dialog.material.MaterialDialog;
import com.belsazo.sdk.view.widget.swiperefresh.SwipeLoadLayout;

public class BaseFragment extends Fragment {

    private String mPageName;

    private Activity parentActivity;

    protected MaterialDialog loadingDialog;

    private SwipeLoadLayout swipeLayout;

    protected boolean canShowDialog=false;

    @Override
    public void onResume() {
        super.onResume();
        // Pages without a name, set via setPageName, are not reported to analytics.
        if (getPageName() != null) {
            UmengAnalysisHelper.getInstance().onFragmentResume(getPageName());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getPageName() != null) {
            UmengAnalysisHelper.getInstance().onFragmentPause(getPageName());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideLoadingDialog();
    }

    public void setParentActivity(Activity activity) {
        parentActivity = activity;
    }

    public Activity getParentActivity() {
        return parentActivity;
    }

    protected String getPageName() {
        return mPageName;
    }

    protected void setPageName(String sPageName) {
        mPageName = sPageName;
    }

    protected void setSwipeRefreshLayout(SwipeLoadLayout refreshLayout){
        swipeLayout = refreshLayout;
    }

    protected SwipeLoadLayout getSwipeRefreshLayout(){
        return swipeLayout;
    }

    /**
     * Empty hook; subclasses override it to start their own loading.
     */
    public void startRefresh() {
    }

    protected MyConfig getMyConfig() {
        return MyConfig.getInstance();
    }

    public void stopRefresh() {
        if (getSwipeRefreshLayout() != null) {
            getSwipeRefreshLayout().setRefreshing(false);
        }
    }

    public void stopLoadMore() {
        if (getSwipeRefreshLayout() != null) {
            getSwipeRefreshLayout().setLoadingMore(false);
        }
    }

    /**
     * The dialog is built only when attached to an activity, with a single OK button that
     * dismisses it.
     */
    protected void showLoadingDialog(@StringRes int resId,long delayShowTime) {
        if (getActivity() != null) {
            loadingDialog = new MaterialDialog.Builder(getActivity())
                    .iconRes(R.drawable.ic_notification)
                    .title(R.string.prompt)
                    .content(resId)
                    .positiveText(R.string.ok)
                    .onAny(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .build();
        }
        // Set before scheduling so the delayed runnable sees it; hideLoadingDialog clears it to
        // cancel a pending show.
        canShowDialog=true;
        // A delay of zero shows at once; a delay above 1000 ms posts the show to the main handler.
        if (delayShowTime==0) {
            if(loadingDialog!=null) {
                loadingDialog.show();
            }
        } else if (delayShowTime>1000) {
            ThreadManager.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Both fields are read when the runnable fires, not when it was posted, so a
                    // hide in between suppresses the show.
                    if (loadingDialog != null&&canShowDialog) {
                        loadingDialog.show();
                    }
                }
            }, delayShowTime);
        }
    }

    protected void showLoadingDialog(@StringRes int resId) {
        showLoadingDialog(resId, 0);
    }

    public  void hideLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            canShowDialog=false;
        }
        // The reference is cleared even when no dialog existed, so a later delayed runnable finds
        // null.
        loadingDialog=null;
    }
}
