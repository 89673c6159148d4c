/*
 * Runs a two-step phone verification screen: the user picks a country dial code and types a
 * number, and libphonenumber validates it before the send button appears. Submitting switches to
 * the code form and asks the server to send an SMS; the code in the server's reply is stored in
 * UserPreferences. A code typed by the user or read by the SMS retriever is compared with that
 * stored code, and on a match the single stored Account gets the number and SMS notifications
 * enabled. The account is sent to the server and saved locally only after the server accepts it.
 * confirmOnExit decides whether leaving asks first, and the SMS receiver is registered only while
 * a code is awaited.
 */
package com.zalravel.zalravel.ui.profile;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import com.barracuda.app.R;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.zalravel.zalravel.ZalraVelApplication;
import com.zalravel.zalravel.api.ApiClient;
import com.zalravel.zalravel.api.model.SmsVerificationResponse;
import com.zalravel.zalravel.model.Account;
import com.zalravel.zalravel.preferences.UserPreferences;
import com.zalravel.zalravel.services.SmsListener;
import com.zalravel.zalravel.ui.BaseActivity;
import com.zalravel.zalravel.utils.HtmlUtils;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SmsVerificationActivity extends BaseActivity implements SmsListener.CodeReceivedListener {
    private ApiClient apiService;
    private PhoneNumberUtil phoneUtil;
    private View phoneStepForm;
    private View codeStepForm;
    private TextView countryLabel;
    private TextView countryCodeText;
    private EditText phoneNumberInput;
    private AppCompatButton sendSmsButton;
    private TextView verifyTitle;
    private EditText verifyCodeInput;
    private Button verifyButton;

    /**
     * True only while the code step is showing; finish() reads it to decide whether to ask before
     * closing. resetToPhoneStep in onCreate turns it off before the user sees the screen.
     */
    private boolean confirmOnExit = true;
    /**
     * Non-null only between a successful retriever start and unregisterSmsListener, so the null
     * check there keeps the receiver from being unregistered twice.
     */
    private SmsListener smsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_verification);
        checkSmsPermission();

        phoneStepForm = findViewById(R.id.form_sms_step_1);
        codeStepForm = findViewById(R.id.form_sms_step_2);
        loadingView = findViewById(R.id.progress);
        // formView is kept pointing at whichever step form is visible; submitPhoneNumber and
        // resetToPhoneStep switch it along with the visibility.
        formView = phoneStepForm;

        if(actionBar != null){
            actionBar.setHomeAsUpIndicator(R.mipmap.ic_nav_cancel36dp);
            actionBar.setHomeButtonEnabled(true);
        }

        View nationalCodeView = findViewById(R.id.view_national_code);
        countryLabel = findViewById(R.id.lbl_country);
        countryCodeText = findViewById(R.id.txt_national_code);
        phoneNumberInput = findViewById(R.id.txt_phone_number);
        sendSmsButton = findViewById(R.id.btn_send_sms);
        verifyTitle = findViewById(R.id.lbl_title_sms_verification);
        verifyCodeInput = findViewById(R.id.txt_verify_code);
        verifyButton = findViewById(R.id.btn_verify);

        nationalCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountryPicker();
            }
        });

        countryCodeText.addTextChangedListener(phoneTextWatcher);
        phoneNumberInput.addTextChangedListener(phoneTextWatcher);
        phoneNumberInput.setOnEditorActionListener(editorActionListener);
        verifyCodeInput.setOnEditorActionListener(editorActionListener);

        // The keyboard enter action runs whichever step is on screen, judged by the code form's
        // visibility.
        setEnterActionListener(new ActionEnterListener() {
            @Override
            public void actionEnter() {
                if(codeStepForm.getVisibility() == View.VISIBLE) {
                    verifyEnteredCode();
                } else {
                    submitPhoneNumber();
                }
            }
        });

        sendSmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyboard();
                submitPhoneNumber();
            }
        });

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyboard();
                verifyEnteredCode();
            }
        });

        apiService = new ApiClient();
        phoneUtil = PhoneNumberUtil.createInstance(this);
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // The network ISO is lowercase (for example "gb"), so it is uppercased to "GB", which
        // gives 44; libphonenumber returns 0 for an unknown or empty region, and then the country
        // picker opens instead.
        int code = phoneUtil.getCountryCodeForRegion(tm.getNetworkCountryIso().toUpperCase());
        if (code != 0) {
            countryCodeText.setText("+"+Integer.toString(code));
            // A Locale with an empty language and only a region yields the localized country name
            // for the label.
            countryLabel.setText(new Locale("", tm.getNetworkCountryIso()).getDisplayCountry());
            phoneNumberInput.requestFocus();
        } else {
            showCountryPicker();
        }

        // Runs last so the screen starts on the phone step, any earlier stored code is cleared and
        // backing out of step one closes without a prompt.
        resetToPhoneStep();
    }

    /**
     * Unregisters the SMS receiver so it does not outlive the activity.
     */
    @Override
    protected void onDestroy(){
        super.onDestroy();
        unregisterSmsListener();
    }

    /**
     * Every exit path, including the up button, comes through here. While confirmOnExit is set, a
     * dialog asks first: OK sets RESULT_CANCELED and calls super.finish() directly to skip this
     * check, and Cancel only closes the dialog.
     */
    @Override
    public void finish() {
        if (!confirmOnExit){
            closeKeyboard();
            super.finish();
        } else {
            showMessage(getString(R.string.title_activity_sms_verification), getString(R.string.sms_try_cancel), getString(R.string.ok), new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setResult(RESULT_CANCELED);
                    closeKeyboard();
                    SmsVerificationActivity.super.finish();
                }
            }, getString(R.string.cancel), new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }
    }

    private void resetToPhoneStep(){
        phoneStepForm.setVisibility(View.VISIBLE);
        codeStepForm.setVisibility(View.GONE);
        formView = phoneStepForm;
        // Clearing the stored code makes verifyEnteredCode reject any entry until a new send
        // succeeds.
        UserPreferences.setSMSVerificationCode(this, "");
        confirmOnExit = false;

        unregisterSmsListener();
    }

    private void submitPhoneNumber(){
        String number = getValidPhoneNumber();
        // getValidPhoneNumber returns "" for every kind of failure, so an empty result means the
        // number is not valid.
        if (number.trim().length() <= 0) {
            showMessage(getString(R.string.title_activity_sms_verification), getString(R.string.sms_no_valid_number));
            return;
        }

        phoneStepForm.setVisibility(View.GONE);
        codeStepForm.setVisibility(View.VISIBLE);

        // The validated number is placed into the HTML-formatted title of the code step.
        String text = String.format(getString(R.string.sms_verify_text), number);
        verifyTitle.setText(HtmlUtils.fromHtml(text));
        formView = codeStepForm;

        confirmOnExit = true;

        // resend is false here, so the SMS retriever starts and a failed send returns the user to
        // the phone step.
        sendSMSVerification(number, false);
    }

    private void showCountryPicker(){

        // The listener is attached after show(); on selection it fills the dial code and country
        // name, moves focus to the number and dismisses the picker.
        final com.mukesh.countrypicker.CountryPicker picker = com.mukesh.countrypicker.CountryPicker.newInstance("");
        picker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
        picker.setListener(new com.mukesh.countrypicker.CountryPickerListener() {

            @Override
            public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
                countryCodeText.setText(dialCode);
                countryLabel.setText(name);
                phoneNumberInput.requestFocus();
                picker.dismiss();
            }
        });
    }

    private String getValidPhoneNumber(){
        // Plus signs and spaces are stripped before the dial code is read as a number. For
        // example, "+ 44" becomes "44", and its main region "GB" is used as the parsing fallback.
        String countryCode = countryCodeText.getText().toString().replace("+", "").replace(" ", "");
        if (countryCode.length() <= 0)
            return "";

        String regionCode = phoneUtil.getRegionCodeForCountryCode(Integer.parseInt(countryCode));
        if(phoneNumberInput.getText().length() <= 0){
            return "";
        }

        // The raw dial-code text is joined with the typed number, for example "+44" + "7911123456"
        // gives "+447911123456". The leading plus lets parse read the country code itself, and
        // this joined string is what gets returned and sent.
        String phoneNumber = countryCodeText.getText() + phoneNumberInput.getText().toString();

        try {
            Phonenumber.PhoneNumber phoneNumberObj = phoneUtil.parse(phoneNumber, regionCode);
            // isPossibleNumber checks only the length, while isValidNumber checks the region's
            // numbering patterns; both must pass.
            boolean isValid = phoneUtil.isPossibleNumber(phoneNumberObj);
            if (!isValid)
                return "";

            boolean isValidFull = phoneUtil.isValidNumber(phoneNumberObj);
            if (!isValidFull)
                return "";

            return phoneNumber;
        } catch (Exception e) {
            // A parse failure ends up here, and like every other failure it yields "".
            return "";
        }
    }

    //region Events
    private TextWatcher phoneTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every edit of either field, so the send button is visible only while the
            // full validation passes.
            if(getValidPhoneNumber().length() > 0){
                sendSmsButton.setVisibility(View.VISIBLE);
            } else {
                sendSmsButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {}

        @Override
        public void afterTextChanged(Editable s) {}
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    //endregion

    public void sendSMSVerification(String number, final boolean resend){
        // With resend true, this skips starting the retriever, the screen tracking, the fallback
        // to the phone step and the move of focus to the code field; the only caller in this file
        // passes false.
        showProgress(true);
        if(!resend)
            startSmsRetriever();
        apiService.sendSmsVerification(this, number, new Callback<SmsVerificationResponse>() {
            @Override
            public void onResponse(Call<SmsVerificationResponse> call, Response<SmsVerificationResponse> response) {
                if (response.isSuccessful()) {
                    SmsVerificationResponse body = response.body();
                    // This stored code is what verifyEnteredCode compares the user's entry
                    // against.
                    UserPreferences.setSMSVerificationCode(getApplicationContext(), body.getCode());
                    if(!resend)
                        ZalraVelApplication.getInstance().trackScreenView("add phone code");
                    ZalraVelApplication.getInstance().trackEvent("Phone", "sms sent", "", 0L);
                } else {
                    ZalraVelApplication.getInstance().trackEvent("Phone", "sms not sent", "", 0L);
                    showMessageErrorBody(getString(R.string.title_activity_sms_verification), response.errorBody());
                    if(!resend)
                        resetToPhoneStep();
                }

                // Progress is hidden in both branches before focus moves to the code field for the
                // first send.
                showProgress(false);
                if(!resend) {
                    verifyCodeInput.requestFocus();
                    openKeyboard();
                }
            }

            @Override
            public void onFailure(Call<SmsVerificationResponse> call, Throwable t) {
                showProgress(false);
                showMessageFailure(getString(R.string.title_activity_sms_verification));
                // A network failure on the first send puts the user back on the phone step and
                // drops the retriever receiver.
                if(!resend)
                    resetToPhoneStep();
            }
        });
    }

    @Override
    public String getName() {
        return "add phone";
    }

    @Override
    public void newCodeReceived(final String code) {
        // The listener callback may not come on the main thread, so the views are touched on the
        // UI thread. callOnClick runs the same path as a tap: it closes the keyboard and verifies
        // the code.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                verifyCodeInput.setText(code);
                verifyButton.callOnClick();
            }
        });

    }

    /**
     * Below API 23, RECEIVE_SMS is granted at install, so the method returns true. Otherwise it
     * returns true if already granted. If a rationale is due, it shows a dialog whose OK button
     * requests the permission with request code 1, but only while the app is in the foreground. In
     * all other cases it requests the permission directly.
     */
    private boolean checkSmsPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        else {
            if (checkSelfPermission(Manifest.permission.RECEIVE_SMS)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else if (shouldShowRequestPermissionRationale(
                    Manifest.permission.RECEIVE_SMS)) {
                if (ZalraVelApplication.isForeground()) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
                            this);
                    alertBuilder.setTitle(R.string.title_activity_sms_verification);
                    alertBuilder.setMessage(getString(R.string.sms_permission));
                    alertBuilder.setPositiveButton(
                            getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @TargetApi(Build.VERSION_CODES.M)
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    ActivityCompat.requestPermissions(
                                            SmsVerificationActivity.this,
                                            new String[] { Manifest.permission.RECEIVE_SMS },
                                            1);
                                }
                            });
                    alertBuilder.show();
                } else {
                    return false;
                }
            } else {
                ActivityCompat.requestPermissions(
                        this,
                        new String[] { Manifest.permission.RECEIVE_SMS },
                        1);
            }
            return false;
        }
    }

    private void startSmsRetriever(){
        // The receiver is registered only after the retriever has started. A failed start is
        // ignored, and manual entry still works.
        Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                smsListener = new SmsListener(SmsVerificationActivity.this);
                registerReceiver(smsListener, new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION));
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    private void unregisterSmsListener(){
        if(smsListener != null) {
            unregisterReceiver(smsListener);
            smsListener = null;
        }
    }

    private void verifyEnteredCode(){
        // An empty stored code means no send succeeded since the last reset; it gets the same
        // message as a wrong code.
        String verifCode = UserPreferences.getSMSVerificationCode(getApplicationContext());
        if (verifCode.trim().isEmpty()) {
            showMessage(getString(R.string.title_activity_sms_verification), getString(R.string.sms_verification_code_failed));
            return;
        }
        // This is an exact string match with no trimming, so a stray space in the entry fails.
        if(!verifCode.equals(verifyCodeInput.getText().toString())) {
            showMessage(getString(R.string.title_activity_sms_verification), getString(R.string.sms_verification_code_failed));
            return;
        }

        showProgress(true);
        ZalraVelApplication.getInstance().trackEvent("Phone", "phone code validated", "", 0L);
        // querySingle takes the first stored Account row. The number is rebuilt from the
        // phone-step fields, which still hold what the user entered.
        final Account account = SQLite.select().from(Account.class).where().querySingle();
        account.setCellPhoneNumber(getValidPhoneNumber());
        account.setEnableSmsNotifications(true);
        apiService.customerUpdate(getApplicationContext(), account, new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    // The account is saved locally only after the server accepts it. confirmOnExit
                    // is cleared before finish() so the activity closes at once with RESULT_OK.
                    account.save();
                    UserPreferences.setSMSVerificationCode(getApplicationContext(), "");
                    showProgress(false);
                    confirmOnExit = false;
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showMessageErrorBody(getString(R.string.title_activity_sms_verification), response.errorBody());
                    showProgress(false);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // The user stays on the code step and can retry; the in-memory account changes are
                // not saved.
                showProgress(false);
                showMessageFailure(getString(R.string.title_activity_sms_verification));
            }
        });


    }
}
