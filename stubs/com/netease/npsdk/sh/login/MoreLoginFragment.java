/*
 * Stand-in for the NetEase account SDK's screen listing the other ways to log in (sign-in is not
 * rebuilt here). It opens empty, holding the type and showAllSubLogin arguments that
 * NeLoginFragment sets.
 */
package com.netease.npsdk.sh.login;

import com.netease.npsdk.sh.customview.BaseFragment;

public class MoreLoginFragment extends BaseFragment {
}
