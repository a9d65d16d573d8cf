/*
 * Shows a login dialog that collects a phone number and area code, requests an SMS verification
 * code and opens the next step when the request succeeds. onCreateView reads the mode flags from
 * the arguments and then calls initView, which wires listeners, styles the input as the user types
 * and may prefill the last account. Clicks go through onNoDoubleClick, which dispatches on
 * resource ids looked up by name and opens sibling fragments on the activity's fragment manager.
 * The field mMoblieNumber is shared by the prefill, the next-button handler and the asynchronous
 * verification callbacks.
 */
package com.netease.npsdk.sh.login;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.npsdk.helper.NPInfoListener;
import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.sh.login.adapter.AreaCodeAdapter;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.tool.ToastUtils;
import com.netease.npsdk.sh.tool.ToolUtils;
import com.netease.npsdk.usercenter.NPLoginListener;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.usercenter.protocol.VerifyCodeProtocol;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

import java.lang.reflect.Field;

public class NeLoginFragment extends BaseFragment {
    private final int MIN_CLICK_DELAY_TIME = 500;
    private long lastClickTime = 0;
    /**
     * The login, show-back and second-entry flags are filled from the arguments in onCreateView,
     * so they are false until the view is created.
     */
    private boolean isLogined = false;
    private boolean isShowBack = false;
    private boolean isSecond = false;

    private EditText edMobileNumber;
    private ImageView imClean;
    private Button btnNext;
    private LinearLayout llPhoneNumber;
    private LinearLayout llPhoneNumberInput;
    private ImageView imClose;
    private ImageView imLogo;
    private ListView mListView;
    private TextView tvAreaCode;
    private RelativeLayout llAreaCode;
    private RelativeLayout llShowAreaCode;
    private boolean isShowPassword;

    /**
     * Root view kept so showAreaCodeDialog can find the area-code list after initView has
     * finished.
     */
    private View view;
    /**
     * Written by the account prefill and by each next-button press, then read when a verification
     * callback runs; for non-"86" codes it holds the combined "code-number" form at that point.
     */
    private String mMoblieNumber;
    private String mCode;// 国家编码
    /**
     * When true, the saved account is never prefilled, even if its login type would allow it.
     */
    private boolean noShowNumber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Because a non-null container is passed as root, LayoutInflater attaches the layout to it
        // and returns the container rather than the inflated layout itself.
        view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_login_fragment"), container);
        getDialog().setCanceledOnTouchOutside(false);// true 点击外面就关闭此窗口 false 就不会
        // Any touch on the dialog's decor view hides the area-code overlay and consumes the event;
        // together with the non-cancelable outside touch, tapping outside never closes the dialog.
        getDialog().getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                llShowAreaCode.setVisibility(View.GONE);
                return true;
            }
        });
        // getArguments() must be non-null here or this throws. Missing boolean keys read as false,
        // except isShowPassword, which defaults to true.
        isLogined = getArguments().getBoolean("islogin");
        isShowBack = getArguments().getBoolean("isshow");
        isSecond = getArguments().getBoolean("issecond");
        isShowPassword = getArguments().getBoolean("isShowPassword", true);
        noShowNumber = getArguments().getBoolean("noShowNumber");
        initView(view);
        return view;
    }

    private void initView(View view) {
        imClean = (ImageView) view.findViewById(ResourceUtils.getResourceId(getActivity(), "clean"));
        imClean.setOnClickListener(this);
        llPhoneNumberInput = (LinearLayout) view.findViewById(ResourceUtils.getResourceId(getActivity(), "phone_number"));
        llAreaCode = (RelativeLayout) view.findViewById(ResourceUtils.getResourceId(getActivity(), "area_code_layout"));
        llAreaCode.setOnClickListener(this);
        llShowAreaCode = (RelativeLayout) view.findViewById(ResourceUtils.getResourceId(getActivity(), "show_area_code"));
        ImageView imBack = (ImageView) view.findViewById(ResourceUtils.getResourceId(getActivity(), "im_back"));
        imLogo = (ImageView) view.findViewById(ResourceUtils.getResourceId(getActivity(), "im_logo"));
        tvAreaCode = (TextView) view.findViewById(ResourceUtils.getResourceId(getActivity(), "area_code"));
        LogHelper.log("code++++" + LoginInfo.isWestern);
        // The value is truncated to int. Values 1 to 6 each select a logo drawable, 7 hides the
        // logo but keeps its space, and any other value leaves the logo as the layout defines it.
        switch ((int) LoginInfo.isWestern) {
            case 1:
                imLogo.setVisibility(View.VISIBLE);
                imLogo.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_logo_l"));
                break;
            case 2:
                imLogo.setVisibility(View.VISIBLE);
                imLogo.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_logo"));
                break;
            case 3:
                imLogo.setVisibility(View.VISIBLE);
                imLogo.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_logo_sdk_boltrend_game_l"));
                break;
            case 4:
                imLogo.setVisibility(View.VISIBLE);
                imLogo.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_logo_sdk_boltrend_game_r"));
                break;
            case 5:
                imLogo.setVisibility(View.VISIBLE);
                imLogo.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_bc_logo_1"));
                break;
            case 6:
                imLogo.setVisibility(View.VISIBLE);
                imLogo.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_icon_sdk_login_bc_logo"));
                break;
            case 7:
                imLogo.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
        if (isShowBack) {
            imBack.setVisibility(View.VISIBLE);
        } else {
            imBack.setVisibility(View.INVISIBLE);
        }
        imBack.setOnClickListener(this);
        btnNext = (Button) view.findViewById(ResourceUtils.getResourceId(getActivity(), "next"));
        btnNext.setOnClickListener(this);
        edMobileNumber = (EditText) view.findViewById(ResourceUtils.getResourceId(getActivity(), "moble_number"));
        edMobileNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Spaces are stripped as they are typed or pasted. setText re-enters this listener
                // with the cleaned text, and the cursor is moved to the end; for example "138
                // 0000" becomes "1380000" with the cursor at 7.
                if (s.toString().contains(" ")) {
                    String result = s.toString().replace(" ", "");
                    edMobileNumber.setText(result);
                    edMobileNumber.setSelection(result.length());
                }
                // Non-empty text switches the field, next button and clear icon to their active
                // look; empty text restores the grey default look and hides the clear icon.
                if (!ToolUtils.isEmtpty(s.toString())) {
                    llPhoneNumberInput.setBackgroundResource(ResourceUtils
                            .getDrawableId(getActivity(), "ne_sh_phone_number_input_pre"));
                    edMobileNumber.setTextColor(Color.parseColor("#333333"));
                    edMobileNumber.getPaint().setFakeBoldText(true);
                    btnNext.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_next_step"));
                    imClean.setVisibility(View.VISIBLE);
                } else {
                    edMobileNumber.setTextColor(Color.parseColor("#CCCCCC"));
                    edMobileNumber.getPaint().setFakeBoldText(false);
                    llPhoneNumberInput.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(),
                            "ne_sh_phone_number_input"));
                    btnNext.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_next_step_default"));
                    imClean.setVisibility(View.INVISIBLE);
                }
                // The button state is read from the field itself, not from s, so it reflects the
                // text after any space stripping.
                if (TextUtils.isEmpty(edMobileNumber.getText())) {
                    btnNext.setEnabled(false);
                } else {
                    btnNext.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The saved account is prefilled only for login types 1 and 2 and a non-empty account. An
        // account of "852-91234567" splits into code "852" and number "91234567"; one with no dash
        // is taken as code "86" with the whole string as the number. This is the same
        // "code-number" form the next button builds.
        if (!noShowNumber && (UserInfo.getLoginType() == 1 || UserInfo.getLoginType() == 2)
                && !TextUtils.isEmpty(UserInfo.getAccount())) {
            String account = UserInfo.getAccount();
            if (account.contains("-")) {
                mCode = account.split("-")[0];
                mMoblieNumber = account.split("-")[1];
            } else {
                mCode = "86";
                mMoblieNumber = account;
            }

            edMobileNumber.setText(mMoblieNumber);
            tvAreaCode.setText(mCode);
            edMobileNumber.requestFocus();
            edMobileNumber.setSelection(mMoblieNumber.length());
        } else if (!TextUtils.isEmpty(LoginInfo.mAreaCode)){
            tvAreaCode.setText(LoginInfo.mAreaCode);
        } else {
            tvAreaCode.setText("886");
        }
        // In logged-in mode the next button is hidden but keeps its layout space.
        if (isLogined) {
            btnNext.setVisibility(View.INVISIBLE);
        }
        imClose = (ImageView) view.findViewById(ResourceUtils.getResourceId(getActivity(), "close"));
        imClose.setOnClickListener(this);
        llPhoneNumber = (LinearLayout) view.findViewById(ResourceUtils
                .getResourceId(getActivity(), "phone_number_lay"));
        final View passwordLogin = view.findViewById(ResourceUtils.getResourceId(getActivity(), "password_login"));
        final View otherLogin = view.findViewById(ResourceUtils.getResourceId(getActivity(), "other_login"));
        // The other-login entry is shown and clickable only when this is not a second entry;
        // otherwise it is hidden and gets no handler.
        if (!isSecond) {
            otherLogin.setVisibility(View.VISIBLE);
            otherLogin.setOnClickListener(this);
        } else {
            otherLogin.setVisibility(View.INVISIBLE);
        }
        // The password entry gets a handler only when shown.
        if (isShowPassword) {
            passwordLogin.setVisibility(View.VISIBLE);
            passwordLogin.setOnClickListener(this);
        } else {
            passwordLogin.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onNoDoubleClick(View view) {
        // Each branch compares against a resource id looked up by name on every click, so only ids
        // that exist in the current resources can match.
        int i = view.getId();
        if (i == ResourceUtils.getResourceId(getActivity(), "netease_email_login")) {
            NeEmailLoginFragment emailLoginFragment = new NeEmailLoginFragment();
            Bundle bundle = new Bundle();
            // The email login fragment is added without a container view, as a dialog-style
            // fragment, and committed even if the activity state has already been saved.
            bundle.putInt("oType", 1);

            emailLoginFragment.setArguments(bundle);
            FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
            transaction.add(emailLoginFragment, "NeEmailLoginFragment");
            transaction.commitAllowingStateLoss();

        } else if (ResourceUtils.getResourceId(getActivity(), "close") == i) {
            // The login listener is told the UI was closed only while the login flag is false.
            // close() runs in every case.
            if (!IUtils.getLoginFlag()) {
                NPLoginListener npLoginListener = NPUserCenter.instance().getLoginListener();
                npLoginListener.loginUiClose();
            }
            close();
        } else if (ResourceUtils.getResourceId(getActivity(), "quick_login") == i) {
            onQuickLogin();
        } else if (ResourceUtils.getResourceId(getActivity(), "next") == i) {
            // 获取验证码
            mMoblieNumber = edMobileNumber.getText().toString().trim();
            if (mMoblieNumber != null && (!mMoblieNumber.equals(""))) {
                final String areaCode = tvAreaCode.getText().toString();
                // For area code "86" the number must be exactly 11 characters or a "wrong number"
                // toast is shown and no request is sent.
                if (areaCode.equals("86")) {
                    if (mMoblieNumber.length() == 11) {
                        // On code 0 a "captcha sent" toast is shown and VerifyCodeFragment opens
                        // with the area code and number. Code 21 shows nothing, and any other code
                        // shows the returned info text as a toast.
                        VerifyCodeProtocol.instance().getVerifyCode(getActivity(), 1,
                                mMoblieNumber, new NPInfoListener() {

                                    @Override
                                    public void onCallBack(int code, String info) {
                                        switch (code) {
                                            case 0:
                                                Integer.valueOf(info);
                                                Toast.makeText(getActivity(),
                                                                ResourceUtils.getString(getActivity(),
                                                                        "toastmsg_captcha_sent"),
                                                                Toast.LENGTH_SHORT).show();
                                                VerifyCodeFragment verifyCodeFragment = VerifyCodeFragment
                                                        .newInstance(1, areaCode, mMoblieNumber, false);
                                                verifyCodeFragment.showAllowingStateLoss(getFragmentManager(),
                                                        "VerifyCodeFragment");
                                                break;
                                            case 21:

                                                break;
                                            default:
                                                ToastUtils.showToast(getActivity(), info);
                                                break;
                                        }
                                    }
                                });
                    } else {
                        Toast.makeText(getActivity(),
                                ResourceUtils.getString(getActivity(), "toastmsg_phoneno_wrong"), Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    // Other area codes send "code-number" without a length check; for example
                    // "852" and "91234567" become "852-91234567". The field keeps this combined
                    // value, which the callback then passes on.
                    mMoblieNumber = areaCode + "-" + mMoblieNumber;
                    // 国外获取获取验证码(客户端不做校验)
                    VerifyCodeProtocol.instance().getVerifyCode(getActivity(), 1, mMoblieNumber,
                            new NPInfoListener() {

                                @Override
                                public void onCallBack(int code, String info) {
                                    switch (code) {
                                        case 0:
                                            Integer.valueOf(info);
                                            Toast.makeText(getActivity(),
                                                            ResourceUtils.getString(getActivity(),
                                                                    "toastmsg_captcha_sent"),
                                                            Toast.LENGTH_SHORT).show();
                                            // In this branch the fragment gets the area code and
                                            // also the combined "code-number" string as its
                                            // number.
                                            VerifyCodeFragment verifyCodeFragment = VerifyCodeFragment
                                                    .newInstance(1, areaCode, mMoblieNumber, false);
                                            verifyCodeFragment.showAllowingStateLoss(getFragmentManager(),
                                                    "VerifyCodeFragment");
                                            break;
                                        case 21:

                                            break;
                                        default:
                                            ToastUtils.showToast(getActivity(), info);
                                            break;
                                    }
                                }
                            });
                }
            }
        } else if (ResourceUtils.getResourceId(getActivity(), "im_back") == i) {
            // Only this dialog is dismissed. Unlike the close button, it does not notify the login
            // listener.
            this.dismissAllowingStateLoss();

        } else if (ResourceUtils.getResourceId(getActivity(), "area_code_layout") == i) {
            // Shows the in-layout area-code overlay rather than a separate dialog.
            showAreaCodeDialog();
        } else if (ResourceUtils.getResourceId( getActivity(), "clean" ) == i) {
            // Clearing the text also runs the watcher, which restores the default styling and
            // disables the next button.
            edMobileNumber.setText( "" );
            imClean.setVisibility( View.INVISIBLE );
        } else if (ResourceUtils.getResourceId( getActivity(), "password_login" ) == i) {
            FragmentManager fm = getActivity().getFragmentManager();
            // The phone-password fragment is shown on the activity's fragment manager under the
            // tag "NePhoneLoginFragment".
            NePhonePassWordFragment.newInstance( false, "", false )
                    .showAllowingStateLoss( fm, "NePhoneLoginFragment" );
        } else if (ResourceUtils.getResourceId(getActivity(), "other_login") == i) {
            MoreLoginFragment moreLoginFragment = new MoreLoginFragment();
            FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
            Bundle bundle_type = new Bundle();
            // Type 0 with showAllSubLogin set tells MoreLoginFragment what to list. As with email
            // login, it is added without a container and committed allowing state loss.
            bundle_type.putInt("type", 0);
            bundle_type.putBoolean("showAllSubLogin", true);
            moreLoginFragment.setArguments(bundle_type);
            transaction.add(moreLoginFragment, "MoreLoginFragment");
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Uses reflection to set the framework Fragment's private child-manager field to null
        // after detaching. If the field is missing, only a log line is written; an access failure
        // is rethrown unchecked.
        try {
            Field field = Fragment.class.getDeclaredField("mChildFragmentManager");
            field.setAccessible(true);
            field.set(this, null);
        } catch (NoSuchFieldException e) {
            LogHelper.log("mChildFragmentManager NoSuchFieldException");
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressLint("InflateParams")
    private void showAreaCodeDialog() {
        // The overlay stays visible until an item is picked or the decor view is touched.
        llShowAreaCode.setVisibility(View.VISIBLE);
        mListView = (ListView) view.findViewById(ResourceUtils.getResourceId(getActivity(), "area_code_list"));
        // The list and a new adapter are rebuilt on every call, so each opening reloads the area
        // codes.
        final String[] arrAreas = ToolUtils.getAreaCodes(getActivity());
        LogHelper.log("NeLoginFragment arrArea[0] = " + arrAreas[0]);
        AreaCodeAdapter adapter = new AreaCodeAdapter(getActivity(), arrAreas);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                llShowAreaCode.setVisibility(View.GONE);
                String result = arrAreas[position];
                if (!ToolUtils.isEmtpty(result)) {
                    // Each entry is split on "+" and the second piece becomes the area code; for
                    // example, an entry "X+852" sets "852". An entry with no "+" leaves the
                    // current code unchanged, though the overlay is still hidden.
                    String[] area = result.split("\\+");
                    if (area != null && area.length >= 2) {
                        tvAreaCode.setText(area[1]);
                    }
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Nothing is re-laid out on rotation; the change is only logged after the base handling.
        super.onConfigurationChanged(newConfig);
        LogHelper.log("onConfigurationChanged++++++++++++++++++");
    }
}
