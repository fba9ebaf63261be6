/*
 * Plays a splash animation and then offers a password field for merchant login. onCreate stores
 * this activity as the application context and builds the form through setForm on the UI thread.
 * setForm wires the login button, starts an endless side scroll of two background panels and
 * chains animator sets. The sequence is: the splash layout fades in, the logo appears, holds and
 * moves up, then the second text fades in and the login panel is shown. login checks the password
 * length and asks AuthenticationController to verify it after a short delay. It opens IdleActivity
 * on success and shows an alert on any exception.
 */
package ir.dorrora.android.smartpos;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Trace;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import ir.hamsaa.persiandatepicker.Listener;
import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;
import ir.hamsaa.persiandatepicker.util.PersianCalendar;
import ir.dorrora.android.Controller.AuthenticationController;
import ir.dorrora.android.Framework.Logging.CustomLogger;

public class SplashActivity extends AppCompatActivity {
    /**
     * Disabled while a login check runs; onLoginSuccess and onLoginFailed both enable it again.
     */
    Button btnLogin;
    EditText et_password;
    SweetAlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Trace.beginSection("MyAdapter.onCreateViewHolder");

        // Makes this activity the context held by the MyApplication singleton.
        MyApplication.getInstance().context = this;


        // The thread only posts setForm back to the UI thread. Because runOnUiThread is called
        // from another thread it queues the call, so setForm runs after onCreate returns.
        Thread t = new Thread(new Runnable() {
            public void run() {

                SplashActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setForm();
                    }
                });


            }
        });
        t.start();

        test();


    }

    @Override
    protected void onDestroy() {
        // Records the destroy event through CustomLogger with this class's simple name.
        CustomLogger.get_Instance().Debug("Controller", getClass().getSimpleName(), "Action", "onDestroy");
        super.onDestroy();
    }

    private  void setForm (){

        final LinearLayout f2 = (LinearLayout) findViewById(R.id.splash);
        final LinearLayout f3 = (LinearLayout) findViewById(R.id.splash2);
        final RelativeLayout layoutSplash = (RelativeLayout) findViewById(R.id.splash3);
        final LinearLayout linLlogin = (LinearLayout) findViewById(R.id.linLogin);
        final ImageView splashText = (ImageView) findViewById(R.id.splashText);
        final TextView splashText2 = (TextView) findViewById(R.id.splashText2);
        btnLogin = (Button) findViewById(R.id.btn_login);

        et_password = (EditText) findViewById(R.id.input_password);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v2) {
                login();
            }
        });

        // Paints the button black while it is pressed or dragged and restores the bordered
        // background on release or cancel. Returning false leaves the event unconsumed, so the
        // click listener still gets the tap.
        btnLogin.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v1, MotionEvent event1) {
                if (event1.getAction() == MotionEvent.ACTION_DOWN || event1.getAction() == MotionEvent.ACTION_MOVE) {
                    v1.setBackgroundColor(Color.parseColor("#000000"));
                }
                if (event1.getAction() == MotionEvent.ACTION_UP || event1.getAction() == MotionEvent.ACTION_CANCEL) {
                    v1.setBackground(getResources().getDrawable(R.drawable.transparent_bg_bordered_button));
                }
                return false;
            }
        });

        // endlessly scroll the two background panels side by side
        ValueAnimator anim = ValueAnimator.ofFloat(0.0f, 1.0f);
        anim.setRepeatCount(ValueAnimator.INFINITE);
        anim.setInterpolator(new LinearInterpolator());
        // One full pass of the scroll takes 80 seconds before it repeats.
        anim.setDuration(80000L);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // f2 moves left by width times progress and f3 sits right behind it. For example,
                // width 480 at progress 0.25 puts f2 at -120 and f3 at 360, so the two panels tile
                // without a gap. At progress 1 the pair matches the starting layout, so each
                // repeat continues without a jump.
                float progress = (float) animation.getAnimatedValue();
                // The width is read on every frame; before layout it is 0, which keeps both panels
                // at translation 0.
                float width = f2.getWidth();
                float translationX = width * progress;
                f2.setTranslationX(-translationX);
                f3.setTranslationX(width - translationX);

            }
        });
        anim.start();


        // Fades the splash layout from 0.1 to full opacity over 2.5 s; this is the first step of
        // the chain.
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(layoutSplash, "alpha", 0.1f, 1f);
        anim2.setDuration(2500);

        // Runs for 0.7 s and ends at full opacity; it starts once the logo has been made visible.
        ObjectAnimator anim4 = ObjectAnimator.ofFloat(splashText, "alpha", 1.1f, 1f);
        anim4.setDuration(700);

        // Holds alpha at 1 for 1 s. This timed step exists so its start can trigger the upward
        // move and its end can reveal the login panel.
        ObjectAnimator anim5 = ObjectAnimator.ofFloat(splashText, "alpha", 1f, 1f);
        anim5.setDuration(1000);

        ObjectAnimator anim6 = ObjectAnimator.ofFloat(splashText2, "alpha", .1f, 1f);
        anim6.setDuration(700);

        // Moves the logo 400 px up in 0.5 s; fillAfter keeps it in the raised position after the
        // animation ends.
        TranslateAnimation animationMoveUp = new TranslateAnimation(0, 0, 0, -400);
        animationMoveUp.setDuration(500);
        animationMoveUp.setFillAfter(true);


        // Both views stay hidden until their step in the chain makes them visible.
        splashText.setVisibility(View.INVISIBLE);
        splashText2.setVisibility(View.INVISIBLE);

        final AnimatorSet AnimatorSet1 = new AnimatorSet();
        final AnimatorSet AnimatorSet2 = new AnimatorSet();
        AnimatorSet AnimatorSet3 = new AnimatorSet();
        AnimatorSet AnimatorSet4 = new AnimatorSet();
        AnimatorSet AnimatorSet5 = new AnimatorSet();

        AnimatorSet1.play(anim2);
        AnimatorSet2.play(anim4);
        AnimatorSet3.play(anim5);
        AnimatorSet4.play(anim6);
        AnimatorSet5.play(anim6);
        // The chain runs in this order: set1 ends, which shows the logo and starts set2; set2 ends
        // and starts set3; set3 starting moves the logo up; set3 ending reveals the second text
        // and the login panel. In total about 2.5 + 0.7 + 1 = 4.2 s passes before the password can
        // be typed.
        AnimatorSet1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                splashText.setVisibility(View.VISIBLE);
                AnimatorSet2.start();

            }
        });

        AnimatorSet2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                AnimatorSet3.start();
            }
        });

        AnimatorSet5.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

            }
        });

        AnimatorSet3.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {

                super.onAnimationEnd(animation);
                splashText.startAnimation(animationMoveUp);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);


                splashText2.setVisibility(View.VISIBLE);
                AnimatorSet4.start();
                AnimatorSet5.start();
                // The login panel only becomes visible here, and focus goes straight to the
                // password field.
                linLlogin.setVisibility(View.VISIBLE);
                et_password.requestFocus();

            }
        });

        AnimatorSet1.start();

        Handler h = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                super.handleMessage(msg);


            }
        };

        h.sendEmptyMessageDelayed(0, 3000);
    }

    /**
     * Builds a Persian date picker with a fixed initial date, the Shabnam font from assets, min
     * and max years, and button labels from resources, then shows it.
     */
    private void showPersianCalender() {
        PersianCalendar initDate = new PersianCalendar();
        initDate.setPersianDate(1394, 3, 13);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Shabnam-Light-FD.ttf");

        PersianDatePickerDialog picker = new PersianDatePickerDialog(this)
                .setPositiveButtonString(getResources().getString(R.string.lbl_accept))
                .setNegativeButton(getResources().getString(R.string.lbl_Cancel))
                .setTodayButton(getResources().getString(R.string.lbl_date_today))
                .setTodayButtonVisible(true)
                .setInitDate(initDate)
                .setTypeFace(font)
                .setMaxYear(1800)
                .setMinYear(1300)
                .setActionTextColor(Color.GRAY)
                .setListener(new Listener() {
                    @Override
                    public void onDateSelected(PersianCalendar persianCalendar) {
                    dialog.dismissWithAnimation();
                    }

                    @Override
                    public void onDisimised() {

                    }
                });

        picker.show();
    }

    /**
     * Invalid input fails at once without disabling the button. Otherwise the button is disabled,
     * a progress dialog is shown, and the check runs on the UI thread 300 ms later.
     */
    public void login() {
        if (!validate()) {
            onLoginFailed();
            return;
        }

        btnLogin.setEnabled(false);

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getResources().getString(R.string.alert_processing));
        progressDialog.show();

        new android.os.Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        String pass = et_password.getText().toString();
                        AuthenticationController authenticationController = new AuthenticationController(SplashActivity.this);
                        try {
                            // Only the absence of an exception counts as success. Any Exception
                            // from IsLoginForMerchant, whatever its cause, is treated as a failed
                            // login.
                            authenticationController.IsLoginForMerchant(pass);
                            onLoginSuccess();
                        } catch (Exception e) {
                            e.printStackTrace();
                            onLoginFailed();
                        }
                        // Cleared on both outcomes, so the field is empty whenever this activity
                        // is shown again.
                        et_password.setText("");

                        progressDialog.dismiss();
                    }
                }, 300);
    }

    /**
     * Accepts 4 to 10 characters inclusive: "123" fails and "1234" passes. A failure sets the
     * error text on the field, and a pass clears any earlier error.
     */
    public boolean validate() {
        boolean valid = true;

        String password = et_password.getText().toString();


        if (password.isEmpty() || password.length() < 4 || password.length() > 10) {
            et_password.setError(getString(R.string.alert_passord_lenght));
            valid = false;
        } else {
            et_password.setError(null);
        }

        return valid;
    }

    public void onLoginFailed() {

        // A new local dialog is created for each failure, separate from the dialog field.
        SweetAlertDialog dialog = new SweetAlertDialog(this);
        dialog.setTitleText(getResources().getString(R.string.alert_passeord_invalid));

        dialog.show();
        btnLogin.setEnabled(true);
    }

    public void onLoginSuccess() {


        btnLogin.setEnabled(true);
        // This activity is not finished here, so it stays on the back stack behind IdleActivity.
        Intent i = new Intent(this, IdleActivity.class);
        startActivity(i);
    }


    private void test() {
    }

}
