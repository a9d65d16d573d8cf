/*
 * Stand-in for the NetEase account SDK's SMS-code screen, where the code that was sent is entered
 * (sign-in is not rebuilt here). It opens empty, holding the type, area code, number and flag that
 * NeLoginFragment passes to newInstance.
 */
package com.netease.npsdk.sh.login;

import android.os.Bundle;

import com.netease.npsdk.sh.customview.BaseFragment;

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
