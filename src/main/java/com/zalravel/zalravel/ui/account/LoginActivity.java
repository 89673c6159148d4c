/*
 * Validates the typed credentials and hands them to LoginManager, which reports back through the
 * LoginListener methods below. Password recovery calls ApiClient directly with the typed email and
 * shows the outcome in a message. Both paths share the progress view that BaseActivity toggles via
 * formView and loadingView, so every failure path turns progress off again.
 */
package com.zalravel.zalravel.ui.account;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import com.barracuda.app.R;
import com.zalravel.zalravel.api.ApiClient;
import com.zalravel.zalravel.api.model.RecoverPasswordRequest;
import com.zalravel.zalravel.preferences.UserPreferences;
import com.zalravel.zalravel.ui.BaseActivity;
import com.zalravel.zalravel.utils.InputValidator;
import com.zalravel.zalravel.utils.LoginManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sign-in screen: email and password through LoginManager, and password recovery for the typed
 * email.
 */
public class LoginActivity extends BaseActivity implements LoginManager.LoginListener {
    private TextInputLayout emailWrapper;
    private TextInputLayout passwordWrapper;
    private EditText emailInput;
    private EditText passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // formView and loadingView are inherited and must be set before showProgress is called.
        formView = findViewById(R.id.llForm);
        loadingView = findViewById(R.id.pbLoading);
        emailWrapper = (TextInputLayout) findViewById(R.id.tilLoginEmail);
        passwordWrapper = (TextInputLayout) findViewById(R.id.tilLoginPassword);
        emailInput = (EditText) findViewById(R.id.etLoginEmail);
        passwordInput = (EditText) findViewById(R.id.etLoginPassword);

        // Pre-fills the email kept in UserPreferences, so a user coming back only has to type the
        // password.
        emailInput.setText(UserPreferences.getTemporalUserEmail(this));
        passwordInput.setOnEditorActionListener(editorActionListener);
        // The enter action on the keyboard and the login button both end in login().
        setEnterActionListener(new ActionEnterListener() {
            @Override
            public void actionEnter() {
                login();
            }
        });
        findViewById(R.id.btLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findViewById(R.id.btForgotPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recoverPassword();
            }
        });
    }

    private void login() {
        // Old error texts are cleared first, so a field the user has since corrected no longer
        // shows its message.
        emailWrapper.setError(null);
        passwordWrapper.setError(null);
        boolean valid = InputValidator.isValidEmail(emailInput, emailWrapper, this);
        // The validator is called before "&& valid" so it always runs: with a bad email and an
        // empty password, both fields show an error at once instead of only the first.
        valid = InputValidator.hasValue(passwordInput, passwordWrapper, this) && valid;
        if (!valid)
            return;
        // Progress stays visible until one of the LoginListener callbacks below turns it off.
        showProgress(true);
        new LoginManager(this).login(emailInput.getText().toString(), passwordInput.getText().toString());
    }

    private void recoverPassword() {
        emailWrapper.setError(null);
        // Only the email is needed for recovery, so the password field is not checked here.
        if (!InputValidator.isValidEmail(emailInput, emailWrapper, this))
            return;
        showProgress(true);
        new ApiClient().recoverPassword(new RecoverPasswordRequest(emailInput.getText().toString()), new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                showProgress(false);
                // A successful response only confirms the request was accepted. A refused one
                // shows the server's error body under the forgot-password title.
                if (response.isSuccessful())
                    showMessage(getString(R.string.forgot_password), getString(R.string.recover_password_sent));
                else
                    showMessageErrorBody(getString(R.string.forgot_password), response.errorBody());
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                showProgress(false);
                showMessageFailure(getString(R.string.forgot_password));
            }
        });
    }

    /**
     * Progress is already shown before login starts, so nothing more is done here.
     */
    @Override
    public void onLoginStart() {
    }

    /**
     * Each failure callback hides the progress and shows its own message: the generic failure text
     * here, the incorrect-login text below.
     */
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
        return "login";
    }
}
