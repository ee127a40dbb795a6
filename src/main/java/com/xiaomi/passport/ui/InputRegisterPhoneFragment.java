/*
 * Collects a phone number for registration and asks the server to text a verification code to it.
 * The number is checked against the selected country's numbering data, which starts as "CN" and
 * changes when the area-code picker launched with request code 1 returns an ISO code. The send
 * runs on a background task that turns each failure into an integer code. On success this fragment
 * is replaced by InputRegisterVCodeFragment carrying the phone in its arguments; on the task's
 * fallback a captcha area appears, and its downloaded key is sent with the typed captcha on the
 * next submit.
 */
package com.xiaomi.passport.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.account.exception.IllegalDeviceException;
import com.xiaomi.accountsdk.account.exception.NeedCaptchaException;
import com.xiaomi.accountsdk.account.exception.SendVerifyCodeExceedLimitException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.miui.analyticstracker.AnalyticsTracker;
import com.xiaomi.passport.R;
import com.xiaomi.passport.task.DownloadCaptchaTask;
import com.xiaomi.passport.task.RegisterRelatedTask;
import com.xiaomi.passport.utils.AccountHelper;
import com.xiaomi.passport.utils.AnalyticsHelper;
import com.xiaomi.passport.utils.PassportStatHelper;
import com.xiaomi.passport.utils.PhoneNumUtil;
import com.xiaomi.passport.utils.SysHelper;
import com.xiaomi.passport.utils.XiaomiPassportExecutor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class InputRegisterPhoneFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = InputRegisterPhoneFragment.class.getSimpleName();
    private TextView areaCodeText;
    private String packageName;

    /**
     * Numbering data for the chosen country, used by validation and the area-code label; set in
     * onCreate and replaced by the picker result.
     */
    private PhoneNumUtil.CountryPhoneNumData countryData;

    private EditText phoneEditText;

    private Button nextButton;

    private PassportGroupEditText captchaEditText;
    private ImageView captchaImage;
    private View captchaArea;

    private RegisterRelatedTask registerTask;
    private DownloadCaptchaTask captchaTask;

    /**
     * Set only by the captcha download callback and stays null until a captcha image has loaded;
     * submitPhoneNumber passes it along even when no captcha is shown.
     */
    private String captchaKey;
    
    private AnalyticsTracker analyticsTracker;
    /**
     * Built in the constructor so onCreate can add package_name before any page event is tracked
     * with it.
     */
    private Map<String, Object> analyticsParams;
    

    public InputRegisterPhoneFragment() {
        analyticsParams = new HashMap<String, Object>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extra = getArguments();
        if (extra != null) {
            packageName = extra.getString("androidPackageName");
        }
        // The package name comes from the caller's arguments and is null when there are none; the
        // key is added either way.
        analyticsParams.put("package_name", packageName);
        
        analyticsTracker = AnalyticsTracker.getInstance();
        analyticsTracker.initialize(getActivity());

        // PhoneNumUtil is initialised with the application context before the first country
        // lookup.
        PhoneNumUtil.init(getActivity().getApplicationContext());
        countryData = PhoneNumUtil.getCountryData("CN");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.passport_input_reg_phone, container, false);

        contentView = view.findViewById(R.id.miui_privision_title);

        areaCodeText = (TextView) view.findViewById(R.id.tv_area_code);
        nextButton = (Button) view.findViewById(R.id.btn_phone_next);
        phoneEditText = (EditText) view.findViewById(R.id.ev_phone);

        captchaEditText = (PassportGroupEditText) view.findViewById(R.id.et_captcha_code);
        captchaEditText.setStyle(PassportGroupEditText.Style.SingleItem);
        captchaImage = (ImageView) view.findViewById(R.id.et_captcha_image);
        captchaImage.setOnClickListener(this);
        captchaArea = view.findViewById(R.id.et_captcha_area);

        phoneEditText.requestFocus();
        // Checking on focus loss shows the format error early; the returned number is ignored here
        // and checked again on submit.
        phoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validatePhoneNumber();
                }
            }
        });

        areaCodeText.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // countryData was set in onCreate, which runs before onCreateView, so the label can be
        // filled as soon as the views exist.
        updateAreaCodeText();
        return view;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 1 matches the startActivityForResult call for the area-code picker in
            // onClick.
            case 1:
                if (Activity.RESULT_OK == resultCode) {
                    // update the country setting
                    countryData = PhoneNumUtil.getCountryData(data.getStringExtra("country_iso"));
                    updateAreaCodeText();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == nextButton) {
            PassportStatHelper.statEvent("click_send_verify_code_btn", false);
            submitPhoneNumber();
        } else if (v == areaCodeText) {
            // setPackage limits the area-code picker intent to activities in this app's own
            // package.
            Intent intent = new Intent("com.xiaomi.account.action.XIAOMI_ACCOUNT_AREA_CODE");
            intent.putExtra("extra_show_skip_login", showSkipLogin);
            intent.setPackage(getActivity().getPackageName());
            startActivityForResult(intent, 1);
        } else if (v == captchaImage) {
            refreshCaptcha();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SysHelper.setSoftInputVisible(getActivity(), phoneEditText, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        SysHelper.setSoftInputVisible(getActivity(), phoneEditText, false);
    }
    
    @Override
    public void onStart() {
        // onStart runs again on returning from the picker, so the page-enter event can be tracked
        // more than once per fragment.
        AnalyticsHelper.trackEventWithParams(analyticsTracker, "v6_user_enter_input_phone_page", analyticsParams);
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // Cancelling both tasks on destroy means a late send or captcha result is not left to
        // drive views of a fragment that is gone.
        if (registerTask != null) {
            registerTask.cancel(true);
            registerTask = null;
        }
        if (captchaTask != null) {
            captchaTask.cancel(true);
            captchaTask = null;
        }
        
        analyticsTracker.flush();
        super.onDestroy();
    }

    /**
     * Returns the normalised number, or null after putting an error on the field. Empty text gives
     * the empty-number error; otherwise PhoneNumUtil.getValidPhoneNum returns an empty string for
     * a number that does not fit the country's format, which gives the wrong-format error. With no
     * country data the raw text is returned unchecked.
     */
    private String validatePhoneNumber() {
        String number = phoneEditText.getText().toString();
        if (TextUtils.isEmpty(number)) {
            phoneEditText.setError(getString(R.string.passport_error_empty_phone_num));
            number = null;
        } else {
            if (countryData != null) {
                number = PhoneNumUtil.getValidPhoneNum(number, countryData);
                if (TextUtils.isEmpty(number)) {
                    phoneEditText.setError(getString(R.string.passport_wrong_phone_number_format));
                    number = null;
                }
            }
        }
        return number;
    }

    private void updateAreaCodeText() {
        areaCodeText.setText(countryData.countryName + "(+" + countryData.countryCode + ")");
    }


    /**
     * A captcha is required only while the captcha area is visible, which happens once the send
     * task's fallback has run; an empty captcha then stops the submit with an error and nothing is
     * sent.
     */
    private void submitPhoneNumber() {
        final String phone = validatePhoneNumber();
        if (!TextUtils.isEmpty(phone)) {
            String captcha = null;
            if (captchaArea.getVisibility() == View.VISIBLE) {
                captcha = captchaEditText.getText().toString();
                if (TextUtils.isEmpty(captcha)) {
                    captchaEditText.setError(getString(R.string.passport_error_empty_captcha_code));
                    return;
                }
            }
            sendVerifyCode(phone, captcha, captchaKey);
        }
    }

	/**
	 * Any earlier send task is cancelled, so only the latest request reaches the success or
	 * fallback step. The runnable turns the outcome into codes that RegisterRelatedTask
	 * interprets: 0 success, 1 network error, 10 access, authentication or bad-response failure, 7
	 * captcha needed, 4 illegal device, 9 send limit exceeded.
	 */
	public void sendVerifyCode(final String phone, final String captcha, final String captchaKey) {
		if (registerTask != null) {
		    registerTask.cancel(true);
		}
		AnalyticsHelper.trackEvent(analyticsTracker, "reg_get_verify_code_start");
		registerTask = new RegisterRelatedTask.Builder(getActivity())
		.setTaskRunnable(new RegisterRelatedTask.RegisterRelatedRunnable() {
			
			@Override
			public int execute() {
				try {	
					AccountHelper.sendPhoneRegVerifyCode(phone, captcha, captchaKey);
					// The success event is tracked only after the send call returns without
					// throwing.
					AnalyticsHelper.trackEvent(analyticsTracker, "reg_get_verify_code_success");
				} catch (IOException e) {
					AccountLog.d(TAG, "GetVerifyCodeTask", e);
					AnalyticsHelper.trackEvent(analyticsTracker, "reg_get_verify_code_error_network");
					return 1;
				} catch (AccessDeniedException e) {
					AccountLog.d(TAG, "GetVerifyCodeTask", e);
					return 10;
				} catch (AuthenticationFailureException e) {
					AccountLog.d(TAG, "GetVerifyCodeTask", e);
					return 10;
				} catch (InvalidResponseException e) {
					AccountLog.d(TAG, "GetVerifyCodeTask", e);
					return 10;
				} catch (NeedCaptchaException e) {
					AccountLog.d(TAG, "GetVerifyCodeTask", e);
					return 7;
				} catch (IllegalDeviceException e) {
					AccountLog.d(TAG, "GetVerifyCodeTask", e);
					return 4;
				} catch (SendVerifyCodeExceedLimitException e) {
					AccountLog.d(TAG, "GetVerifyCodeTask", e);
					return 9;
				}
				return 0;
			}
		})
		.setSuccessRunnable(new Runnable() {
			
			@Override
			public void run() {
				// The next step reuses this fragment's own argument bundle, so androidPackageName
				// carries over, and adds the validated phone under "phone", which
				// InputRegisterVCodeFragment reads.
				InputRegisterVCodeFragment inputVCodeFragment = new InputRegisterVCodeFragment();
		        Bundle args = getArguments();
		        if (args == null) {
		            args = new Bundle();
		        }
		        args.putString("phone", phone);
		        inputVCodeFragment.setArguments(args);
		        
		        // The new fragment goes into the same container that holds this view, found
		        // through the parent view's id.
		        SysHelper.replaceFragment(getActivity(), inputVCodeFragment, false,
		                ((ViewGroup)getView().getParent()).getId());
				
			}
		})
		.setFallbackRunnable(new Runnable() {
			
			@Override
			public void run() {
				// Showing the area makes the next submit require a captcha; the old text is
				// cleared and a fresh image and key are fetched, because an earlier captcha cannot
				// be reused.
				captchaArea.setVisibility(View.VISIBLE);
                captchaEditText.setText(null);
                refreshCaptcha();
				
			}
		})
		.build();
		
		registerTask.executeOnExecutor(XiaomiPassportExecutor.getExecutor());
	}


    /**
     * Tapping the image also calls this method to load a new captcha. A download that yields null
     * leaves the old image and captchaKey as they were.
     */
    private void refreshCaptcha() {
        captchaTask = new DownloadCaptchaTask.Builder()
            .setCaptchaUrl(XMPassport.URLs.w)
            .setOnPostExecuteRunnable(new DownloadCaptchaTask.OnPostExecuteRunnable() {

                @Override
                public void run(Pair<Bitmap, String> result) {
                    if (result != null) {
                        captchaImage.setImageBitmap(result.first);
                        // The key is kept so the next submit sends it with the captcha the user
                        // types for this image.
                        captchaKey = result.second;
                    }
                }
            })
            .build();

        captchaTask.executeOnExecutor(XiaomiPassportExecutor.getExecutor());
    }
}
