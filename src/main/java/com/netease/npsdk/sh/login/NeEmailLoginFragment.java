package com.netease.npsdk.sh.login;

import com.netease.npsdk.sh.customview.BaseFragment;

/**
 * The email login screen.
 */
public class NeEmailLoginFragment extends BaseFragment {
}
