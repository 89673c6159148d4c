/*
 * Shows the stored account at once, then replaces it with the server's copy and redraws. Buttons
 * lead to phone verification, which redraws on success, to the password change and sign out, and
 * to remote pages whose URLs come from RemotePreferences. All API calls go through one shared
 * ApiClient, and the password change uses the inherited progress view.
 */
package com.zalravel.zalravel.ui.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.barracuda.app.R;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.zalravel.zalravel.api.ApiClient;
import com.zalravel.zalravel.api.model.ModelStateError;
import com.zalravel.zalravel.model.Account;
import com.zalravel.zalravel.preferences.RemotePreferences;
import com.zalravel.zalravel.preferences.UserPreferences;
import com.zalravel.zalravel.ui.TermsAwareActivity;
import com.zalravel.zalravel.utils.InputValidator;
import com.zalravel.zalravel.utils.LogoutManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Account screen: details, phone verification, password change, sign out and the remote pages.
 */
public class ProfileActivity extends TermsAwareActivity implements View.OnClickListener {
    private static final int REQUEST_SMS_VERIFICATION = 1;
    /**
     * One client serves every call this screen makes.
     */
    private ApiClient api = new ApiClient();
    /**
     * Read from the PURCHASES_UNSENT extra; false when absent. While true, sign out shows a
     * message about processed purchases instead of logging out.
     */
    private boolean purchasesUnsent;
    private TextView nameText;
    private TextView emailText;
    private TextView phoneText;
    private TextInputLayout newPasswordWrapper;
    private TextInputLayout confirmPasswordWrapper;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        formView = findViewById(R.id.llForm);
        loadingView = findViewById(R.id.pbLoading);
        purchasesUnsent = getIntent().getBooleanExtra("PURCHASES_UNSENT", false);
        nameText = (TextView) findViewById(R.id.tvProfileName);
        emailText = (TextView) findViewById(R.id.tvProfileEmail);
        phoneText = (TextView) findViewById(R.id.tvProfilePhone);
        newPasswordWrapper = (TextInputLayout) findViewById(R.id.tilNewPassword);
        confirmPasswordWrapper = (TextInputLayout) findViewById(R.id.tilConfirmPassword);
        newPasswordInput = (EditText) findViewById(R.id.etNewPassword);
        confirmPasswordInput = (EditText) findViewById(R.id.etConfirmPassword);

        int[] clickable = {R.id.btVerifyPhone, R.id.btChangePassword, R.id.btSignOut,
                R.id.tvTerms, R.id.tvPrivacy, R.id.tvLegal, R.id.tvFaq};
        for (int id : clickable)
            findViewById(id).setOnClickListener(this);

        // Any stored account is drawn immediately, before the server answers.
        showAccount();
        api.getBasicInfo(this, new Callback<Account>() {
            @Override
            public void onResponse(Call<Account> call, Response<Account> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // One account is kept: the one the server just gave.
                    for (Account stored : SQLite.select().from(Account.class).where().queryList())
                        stored.delete();
                    // After this, at most one account row exists, which is the one the querySingle
                    // in showAccount reads.
                    response.body().save();
                    showAccount();
                }
            }

            // On failure the stored account stays on screen.
            @Override
            public void onFailure(Call<Account> call, Throwable t) {
            }
        });
    }

    private void showAccount() {
        Account account = SQLite.select().from(Account.class).querySingle();
        // With no stored account yet, the fields are left as they are.
        if (account == null)
            return;
        nameText.setText(account.getName());
        emailText.setText(account.getEmail());
        phoneText.setText(account.getCellPhoneNumber());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btVerifyPhone:
                startActivityForResult(new Intent(this, SmsVerificationActivity.class), REQUEST_SMS_VERIFICATION);
                break;
            case R.id.btChangePassword:
                changePassword();
                break;
            case R.id.btSignOut:
                if (purchasesUnsent)
                    showMessageProcessedPurchases();
                else
                    new LogoutManager(new LogoutManager.LogoutListener() {
                        @Override
                        public void onLogoutStart() {
                        }

                        @Override
                        public void onLogoutFinish() {
                        }

                        @Override
                        public void onLogoutError(String message) {
                            showMessage(getString(R.string.sign_out), message);
                        }
                    }, this).logout();
                break;
            case R.id.tvTerms:
                startTermsAndConditionsBrowser();
                break;
            case R.id.tvPrivacy:
                openUrl(RemotePreferences.getPrivateUrl(this));
                break;
            case R.id.tvLegal:
                openUrl(RemotePreferences.getLegalUrl(this));
                break;
            case R.id.tvFaq:
                openUrl(RemotePreferences.getFAQUrl(this));
                break;
        }
    }

    /**
     * An empty URL from the remote preferences opens nothing.
     */
    private void openUrl(String url) {
        if (!url.isEmpty())
            startUrlBrowser(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A completed verification changes the stored account, so it is drawn again.
        if (requestCode == REQUEST_SMS_VERIFICATION && resultCode == RESULT_OK)
            showAccount();
    }

    private void changePassword() {
        newPasswordWrapper.setError(null);
        confirmPasswordWrapper.setError(null);
        boolean valid = InputValidator.isValidPassword(newPasswordInput, newPasswordWrapper, this);
        // Both validators run before "&& valid", so both fields get their errors in one pass.
        // Whether the two passwords match is left to the server's 400 response.
        valid = InputValidator.hasValue(confirmPasswordInput, confirmPasswordWrapper, this) && valid;
        if (!valid)
            return;
        // The new password is captured before the call, so the value stored on success is the one
        // that was sent.
        final String password = newPasswordInput.getText().toString();
        showProgress(true);
        api.setPassword(password, confirmPasswordInput.getText().toString(), this, new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                showProgress(false);
                if (response.isSuccessful()) {
                    // The locally kept password is updated only after the server accepts the
                    // change, and both fields are cleared.
                    UserPreferences.setPassword(getApplicationContext(), password);
                    newPasswordInput.setText("");
                    confirmPasswordInput.setText("");
                    showMessage(getString(R.string.change_password), getString(R.string.password_changed));
                } else if (response.code() == 400) {
                    ModelStateError error = new ModelStateError(response.errorBody());
                    newPasswordWrapper.setError(error.getModelNewPassword());
                    confirmPasswordWrapper.setError(error.getModelConfirmPassword());
                } else {
                    showMessageFailure(getString(R.string.change_password));
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                showProgress(false);
                showMessageFailure(getString(R.string.change_password));
            }
        });
    }

    @Override
    public String getName() {
        return "profile";
    }
}
