/*
 * Stand-in for the NetEase account SDK's phone-and-password login screen (sign-in is not rebuilt
 * here). It opens empty, holding the islogin, account and issecond arguments that NeLoginFragment
 * passes to newInstance.
 */
package com.netease.npsdk.sh.login;

import android.os.Bundle;

import com.netease.npsdk.sh.customview.BaseFragment;

public class NePhonePassWordFragment extends BaseFragment {
    public static NePhonePassWordFragment newInstance(boolean isLogin, String account, boolean isSecond) {
        Bundle args = new Bundle();
        args.putBoolean("islogin", isLogin);
        args.putString("account", account);
        args.putBoolean("issecond", isSecond);
        NePhonePassWordFragment fragment = new NePhonePassWordFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
