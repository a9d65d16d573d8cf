package com.netease.npsdk.sh.login;

import android.os.Bundle;

import com.netease.npsdk.sh.customview.BaseFragment;

/**
 * The phone-and-password login screen.
 */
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
