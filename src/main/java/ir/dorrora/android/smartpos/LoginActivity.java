/*
 * Shows an animated logo and a password field, and checks on the login button that the password is
 * 4 to 10 characters long. A failed check marks the field with an error, shows a "Login failed"
 * toast and re-enables the button. A passing check disables the button, shows an indeterminate
 * progress dialog and schedules a Runnable with an empty body 300 ms later.
 */
package ir.dorrora.android.smartpos;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.beardedhen.androidbootstrap.BootstrapButton;

import ir.dorrora.android.Framework.AndroidHelper.GifImageView;

public class LoginActivity extends AppCompatActivity {
    EditText et_password;
    BootstrapButton btnLoing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        GifImageView gifImageView = (GifImageView) findViewById(R.id.GifImageView);
        gifImageView.setGifImageResource(R.drawable.ic_logo_2);
        et_password = (EditText) findViewById(R.id.input_password);
        btnLoing = (BootstrapButton) findViewById(R.id.btn_login);
        btnLoing.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                login();
            }
        });

    }

    public void login() {

        if (!validate()) {
            onLoginFailed();
            return;
        }

        btnLoing.setEnabled(false);

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getResources().getString(R.string.alert_processing));
        progressDialog.show();

        // Handler() binds to the calling thread's Looper, here the main thread, so the Runnable
        // runs on the UI thread.
        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                    }
                }, 300);
    }

    public boolean validate() {
        boolean valid = true;
        String password = et_password.getText().toString();
        // The isEmpty test is already covered by length < 4; e.g. "abc" fails, "abcd" and a
        // 10-character string pass, and 11 characters fail. A passing check clears any earlier
        // error on the field.
        if (password.isEmpty() || password.length() < 4 || password.length() > 10) {
            et_password.setError("between 4 and 10 alphanumeric characters");
            valid = false;
        } else {
            et_password.setError(null);
        }
        return valid;
    }

    public void onLoginSuccess() {
        btnLoing.setEnabled(true);
        finish();
    }

    public void onLoginFailed() {
        Toast.makeText(getBaseContext(), "Login failed", Toast.LENGTH_LONG).show();
        btnLoing.setEnabled(true);
    }
}
