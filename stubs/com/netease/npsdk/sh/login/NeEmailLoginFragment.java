/*
 * Stand-in for the NetEase account SDK's email login screen (sign-in is not rebuilt here). It
 * opens empty, holding the oType argument that NeLoginFragment sets.
 */
package com.netease.npsdk.sh.login;

import com.netease.npsdk.sh.customview.BaseFragment;

public class NeEmailLoginFragment extends BaseFragment {
}
