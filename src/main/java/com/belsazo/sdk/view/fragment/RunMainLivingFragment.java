package com.belsazo.sdk.view.fragment;

/**
 * Holds no fields or overrides beyond BaseFragment.
 */
public class RunMainLivingFragment extends BaseFragment {
}
