/*
 * Validates name, email and password, sends them to ApiClient.register, and on success signs in
 * through LoginManager with the same email and password. Progress stays on across both calls.
 * Registration failures are handled in the register callback, sign-in failures in the
 * LoginListener methods, and each hides the progress itself.
 */
package com.zalravel.zalravel.ui.account;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import com.barracuda.app.R;
import com.zalravel.zalravel.api.ApiClient;
import com.zalravel.zalravel.api.model.ModelStateError;
import com.zalravel.zalravel.api.model.RegisterRequest;
import com.zalravel.zalravel.ui.TermsAwareActivity;
import com.zalravel.zalravel.utils.InputValidator;
import com.zalravel.zalravel.utils.LoginManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sign-up screen: name, email and password through ApiClient.register, then sign-in with the same
 * credentials.
 */
public class RegisterActivity extends TermsAwareActivity implements LoginManager.LoginListener {
    private TextInputLayout nameWrapper;
    private TextInputLayout emailWrapper;
    private TextInputLayout passwordWrapper;
    private EditText nameInput;
    private EditText emailInput;
    private EditText passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        formView = findViewById(R.id.llForm);
        loadingView = findViewById(R.id.pbLoading);
        nameWrapper = (TextInputLayout) findViewById(R.id.tilRegisterName);
        emailWrapper = (TextInputLayout) findViewById(R.id.tilRegisterEmail);
        passwordWrapper = (TextInputLayout) findViewById(R.id.tilRegisterPassword);
        nameInput = (EditText) findViewById(R.id.etRegisterName);
        emailInput = (EditText) findViewById(R.id.etRegisterEmail);
        passwordInput = (EditText) findViewById(R.id.etRegisterPassword);

        findViewById(R.id.btRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
        findViewById(R.id.tvTerms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The terms link opens the browser page that TermsAwareActivity provides.
                startTermsAndConditionsBrowser();
            }
        });
    }

    private void register() {
        nameWrapper.setError(null);
        emailWrapper.setError(null);
        passwordWrapper.setError(null);
        // Each validator runs before "&& valid", so every invalid field gets its own error in one
        // pass. For example, an empty name and a malformed email are both marked.
        boolean valid = InputValidator.hasValue(nameInput, nameWrapper, this);
        valid = InputValidator.isValidEmail(emailInput, emailWrapper, this) && valid;
        // Registration checks the password with isValidPassword, which is stricter than the plain
        // hasValue check used at login.
        valid = InputValidator.isValidPassword(passwordInput, passwordWrapper, this) && valid;
        if (!valid)
            return;
        // Email and password are captured before the call, so the later sign-in uses exactly what
        // was registered even if the fields are edited in the meantime.
        final String email = emailInput.getText().toString();
        final String password = passwordInput.getText().toString();
        showProgress(true);
        new ApiClient().register(new RegisterRequest(nameInput.getText().toString(), email, password), new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // On success the progress is left on and control passes to LoginManager. Its
                // listener callbacks below hide the progress if sign-in fails.
                if (response.isSuccessful()) {
                    new LoginManager(RegisterActivity.this).login(email, password);
                    return;
                }
                showProgress(false);
                // A 400 carries model-state errors, and only the email message is read from it and
                // shown on the email field. Any other status gets the generic failure message.
                if (response.code() == 400)
                    emailWrapper.setError(new ModelStateError(response.errorBody()).getModelEmail());
                else
                    showMessageFailure(getString(R.string.title_activity_register));
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                showProgress(false);
                showMessageFailure(getString(R.string.title_activity_register));
            }
        });
    }

    @Override
    public void onLoginStart() {
    }

    @Override
    public void onLoginError() {
        showProgress(false);
        showMessageFailure(getString(R.string.title_activity_login));
    }

    @Override
    public void onLoginBadRequest() {
        showProgress(false);
        showMessage(getString(R.string.title_activity_login), getString(R.string.error_incorrect_login));
    }

    @Override
    public String getName() {
        return "register";
    }
}
