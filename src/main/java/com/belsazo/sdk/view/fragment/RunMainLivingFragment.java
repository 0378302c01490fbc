/*
 * Declares a fragment that adds nothing to BaseFragment.
 */
package com.belsazo.sdk.view.fragment;

import com.belsazo.sdk.BaseFragment;

public class RunMainLivingFragment extends BaseFragment {
}
