/*
 * Base activity for the app's screens, giving them a shared action bar, progress switching,
 * dialogs, snackbars and keyboard helpers. onCreate replaces the action bar title with a custom
 * centred view. onResume and onPause publish the current activity and a foreground flag in the
 * application's static state. The six-argument showMessage reads that state and builds its dialog
 * on the current foreground activity rather than on this one. showProgress only animates when a
 * subclass has assigned formView and loadingView. Subclasses opt into Enter or Done handling by
 * passing a listener to setEnterActionListener.
 */
package com.zalravel.zalravel.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.barracuda.app.R;
import com.zalravel.zalravel.ZalraVelApplication;
import com.zalravel.zalravel.preferences.RemotePreferences;
import com.zalravel.zalravel.utils.NetworkUtils;
import com.zendesk.sdk.support.SupportActivity;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Callback that subclasses supply through setEnterActionListener to run when the user presses
     * Enter or Done in a field using editorActionListener.
     */
    public interface ActionEnterListener{
        void actionEnter();
    }
    protected ZalraVelApplication app;
    /**
     * Shared editor listener. It forwards Enter or Done only after setEnterActionListener has supplied a
     * listener.
     */
    protected TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            // A hardware Enter key event or the IME Done action counts as Enter; returning false
            // leaves the event unconsumed, so the default editor handling still runs.
            if (((keyEvent != null && KeyEvent.KEYCODE_ENTER == keyEvent.getKeyCode()) || actionId == EditorInfo.IME_ACTION_DONE)) {
                if (enterActionListener != null)
                    enterActionListener.actionEnter();
            }
            return false;
        }
    };
    private ActionEnterListener enterActionListener;
    protected ActionBar actionBar;
    protected TextView actionBarTitle;

    /**
     * Assigned by subclasses; while this or formView is null, showProgress only closes the
     * keyboard.
     */
    protected View loadingView;

    protected View formView;

    /**
     * Each concrete screen returns its own name.
     */
    public abstract String getName();

    @Override
    protected void onCreate(Bundle bundle){
        super.onCreate(bundle);

        // The cast requires ZalraVelApplication to be the application class; otherwise it throws
        // ClassCastException.
        app =(ZalraVelApplication) getApplicationContext();

        actionBar = getSupportActionBar();
        if(actionBar != null) {
            // Inflated with no parent because setCustomView attaches it with the centred
            // wrap-content, match-parent params built on the next line.
            View customActionBarView = getLayoutInflater().inflate(R.layout.action_bar, null);
            ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            actionBarTitle = (TextView) customActionBarView.findViewById(R.id.actionbar_textview);
            CharSequence title = actionBar.getTitle();
            if (title != null) {
                // The original title is shown in upper case, so a title of "Devices" appears as
                // "DEVICES"; with no title the text is empty.
                actionBarTitle.setText(title.toString().toUpperCase());
            } else {
                actionBarTitle.setText("");
            }
            actionBar.setCustomView(customActionBarView, params);
            actionBar.setDisplayShowCustomEnabled(true);
            // The built-in title is hidden so only the custom view shows.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    public boolean hasConnection(){
        return  NetworkUtils.hasConnection(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Marks this activity as current and in the foreground; the six-argument showMessage
        // overload relies on both values.
        ZalraVelApplication.setCurrentActivity(this);
        ZalraVelApplication.setIsForeground(true);
        // Only MainActivity and WelcomeActivity show the update prompt, and clearing the flag
        // afterwards makes it appear once for each time the flag is set.
        if ((getClass() == MainActivity.class || getClass() == WelcomeActivity.class) &&
                RemotePreferences.getUpdateAvailable(this)){
            showMessageUpdate();
            RemotePreferences.setUpdateAvailable(this, false);
        }
    }

    @Override
    protected void onPause() {
        cleanUp();
        super.onPause();
        // The current activity is not cleared here, so code reading it must also check the
        // foreground flag.
        ZalraVelApplication.setIsForeground(false);
    }

    @Override
    protected void onDestroy() {
        cleanUp();
        super.onDestroy();
    }

    /**
     * It is called from both onPause and onDestroy.
     */
    private void cleanUp(){
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public void showProgress(final boolean show) {
        //hide keyboard
        closeKeyboard();
        if (formView == null || loadingView == null)
            return;
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Visibility is set at once and set again when the fade ends; showing progress fades
            // formView to alpha 0 and loadingView to alpha 1, and hiding does the reverse.
            formView.setVisibility(show ? View.GONE : View.VISIBLE);
            formView.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    formView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
            loadingView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
        // On older platforms the views switch visibility with no fade.
        loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        formView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    public void showMessageNoConnected(){
        // Anchored to the window's content view, so it does not need formView.
        Snackbar mensajeConexion = Snackbar.make(findViewById(android.R.id.content), R.string.error_cant_detect_mobile_signal, Snackbar.LENGTH_LONG);
        View mensajeConexionView = mensajeConexion.getView();
        mensajeConexionView.setBackgroundColor(ContextCompat.getColor(this, R.color.red500));
        // The snackbar text id comes from the design library's R class. If it does not match the
        // snackbar layout, tv is null and the next line throws.
        TextView tv = (TextView) mensajeConexionView.findViewById(android.support.design.R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        mensajeConexion.show();
    }

    public void showMessageNoBluetooth(){
        Snackbar mensajeConexion = Snackbar.make(findViewById(android.R.id.content), R.string.no_bluetooth, Snackbar.LENGTH_LONG);
        View mensajeConexionView = mensajeConexion.getView();
        mensajeConexionView.setBackgroundColor(ContextCompat.getColor(this, R.color.blue500));
        // The same red-snackbar styling as showMessageNoConnected, on a blue background.
        TextView tv = (TextView) mensajeConexionView.findViewById(android.support.design.R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        mensajeConexion.show();
    }

    public void showMessageProcessedPurchases(){
        showMessage(getString(R.string.zalravel_store), getString(R.string.are_being_processed_purchases_try_again_later));
    }

    public void showMessageFailure(String title){
        showMessage(title, getString(R.string.error_failure));
    }

    public void showMessageFailure(String title, CharSequence btnText, DialogInterface.OnClickListener action){
        showMessage(title, getString(R.string.error_failure), btnText, action, null,null);
    }

    /**
     * Returns null and shows nothing while the activity is finishing; otherwise it shows on this
     * activity whether or not it is in the foreground, with an OK button that only dismisses.
     */
    public AlertDialog.Builder showMessage(String title, String message){
        if (this.isFinishing()) return null;
        AlertDialog.Builder mensaje = new AlertDialog.Builder(this);
        mensaje.setTitle(title);
        mensaje.setMessage(message);
        mensaje.setPositiveButton(getString(R.string.ok), null);
        closeKeyboard();
        mensaje.show();
        return mensaje;
    }

    public AlertDialog.Builder showMessage(String title, String message,CharSequence btnText, DialogInterface.OnClickListener action){
        return showMessage(title, message, btnText, action, null ,null);
    }

    /**
     * Builds the dialog on the application's current activity, which may differ from this one;
     * with no current activity, or while the app is in the background, it shows nothing and
     * returns null. closeKeyboard acts on this activity's focus only.
     */
    public AlertDialog.Builder showMessage(String title, String message,CharSequence btnYesText, DialogInterface.OnClickListener yesAction, CharSequence btnNoText, DialogInterface.OnClickListener noAction){
        BaseActivity currentActivity = ZalraVelApplication.getCurrentActivity();
        if (currentActivity != null && ZalraVelApplication.isForeground()) {
            AlertDialog.Builder mensaje = new AlertDialog.Builder(currentActivity);
            mensaje.setTitle(title);
            mensaje.setMessage(message);
            mensaje.setPositiveButton(btnYesText, yesAction);
            // The negative button is added only when its text is given, so the four-argument
            // overload, which passes null, gives a single-button dialog.
            if(btnNoText != null)
                mensaje.setNegativeButton(btnNoText, noAction);
            closeKeyboard();
            mensaje.show();
            return mensaje;
        }else {
            return null;
        }
    }

    /**
     * Expects a JSON body with a "Message" field, so a body of {"Message":"Not found"} shows "Not
     * found"; if the body cannot be read or parsed, the dialog shows the body object's toString
     * instead.
     */
    protected void showMessageErrorBody(String title, ResponseBody response){
        try{
            JSONObject jsonObject = new JSONObject(response.string());
            String message = jsonObject.getString("Message");
            showMessage(title, message);
        }catch (JSONException | IOException e){
            e.printStackTrace();
            showMessage(title, response.toString());
        }
    }

    /**
     * Does nothing when no view in this window has focus, since hiding needs a window token.
     */
    public void closeKeyboard()
    {
        View view = this.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null)
        {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void openKeyboard(){
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard, so calling it while the keyboard is already showing hides it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }


    /**
     * Progress is hidden first so the snackbar is shown over the visible form.
     */
    public void showConnectionError(){
        showProgress(false);
        // formView anchors the snackbar, so it must be non-null here.
        Snackbar error = Snackbar.make(formView, getString(R.string.error_connection), Snackbar.LENGTH_LONG);
        View view = error.getView();
        TextView tv = (TextView) view.findViewById(android.support.design.R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        error.show();
    }

    public void setEnterActionListener(ActionEnterListener listener){
        // Replaces any previous listener; passing null stops Enter and Done from being forwarded.
        this.enterActionListener = listener;
    }

    protected void startZendeskHelp(){
        // Opens the support SDK's help screen on top of this activity.
        new SupportActivity.Builder().show(this);
    }

    protected void showMessageUpdate(){
        if ("playStore".compareTo("playStore") != 0) return;
        String title = getString(R.string.app_name);
        String message = getString(R.string.new_app_version);
        String btnPositive = getString(R.string.ok);
        String btnNegative = getString(R.string.cancel);
        // Only the positive button opens the store; the negative one just cancels the dialog.
        showMessage(title, message, btnPositive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String urlStore = RemotePreferences.getStoreLink(BaseActivity.this);
                // The package name is appended straight onto the stored link, so the link must end
                // where the package id belongs; an empty link does nothing.
                if (urlStore.isEmpty()) return;

                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlStore + getPackageName())));
            }
        }, btnNegative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
    }

    protected void startUrlBrowser(String toUrl){
        // startActivity throws ActivityNotFoundException when no installed app can view the given
        // URL.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(toUrl)));
    }
}
