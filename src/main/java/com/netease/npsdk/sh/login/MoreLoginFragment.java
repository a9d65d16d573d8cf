package com.netease.npsdk.sh.login;

import com.netease.npsdk.sh.customview.BaseFragment;

/**
 * The screen listing the other ways to log in.
 */
public class MoreLoginFragment extends BaseFragment {
}
