/*
 * Entry screen for users who are not signed in: it plays a frame animation and sends its two
 * buttons to registration or login. It does not finish itself, so back navigation returns here.
 */
package com.zalravel.zalravel.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.barracuda.app.R;
import com.zalravel.zalravel.ui.account.LoginActivity;
import com.zalravel.zalravel.ui.account.RegisterActivity;

public class WelcomeActivity extends TermsAwareActivity implements View.OnClickListener {

    /**
     * Kept as a field so onPause and onResume can stop and restart the same animation.
     */
    private AnimationDrawable splashAnimation;
    private ImageView splashImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        Button create = (Button) findViewById(R.id.btCreateAnAccount);
        Button login = (Button) findViewById(R.id.btIAlreadyHaveAnAccount);

        create.setOnClickListener(this);
        login.setOnClickListener(this);
        splashImage = (ImageView) findViewById(R.id.ivSplashAnimation);

        // Cargamos el drawable para crear la animacion
        splashImage.setImageResource(R.drawable.splash_animation);

        // Obtenemos el split animation
        splashAnimation = (AnimationDrawable) splashImage.getDrawable();
        splashAnimation.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btCreateAnAccount:
                openRegister();
                break;

            case R.id.btIAlreadyHaveAnAccount:
                openLogin();
                break;

        }
    }

    /**
     * Login opens on top of this screen, which stays on the back stack.
     */
    private void openLogin(){
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);

    }

    private void openRegister(){
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        // Stops the frame animation while the screen is not in the foreground.
        super.onPause();
        if(splashAnimation != null)
            splashAnimation.stop();
    }

    /**
     * The animation stopped in onPause restarts here. The first start happens in onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(splashAnimation != null)
            splashAnimation.start();
    }

    @Override
    public String getName() {
        return "init";
    }
}
