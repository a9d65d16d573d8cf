package com.netease.npsdk.sh.login;

import android.os.Bundle;

import com.netease.npsdk.sh.customview.BaseFragment;

/**
 * The screen where the SMS code is entered.
 */
public class VerifyCodeFragment extends BaseFragment {
    public static VerifyCodeFragment newInstance(int type, String areaCode, String number, boolean flag) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("areaCode", areaCode);
        args.putString("number", number);
        args.putBoolean("flag", flag);
        VerifyCodeFragment fragment = new VerifyCodeFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
