/*
 * Gates entry to MainActivity behind a text password, kept in this activity's private preferences
 * as a salted PBKDF2 hash. With no stored hash the screen works as first-time setup, asking for a
 * password and a confirmation. Otherwise it checks the typed password and can reveal new-password
 * fields to change it. Wrong attempts are counted per instance, and past three a Timer-driven
 * CheckLoginFailed task writes a lockout value into the app-wide preferences, which the login
 * click checks before reading input. savePassword also copies the hash into CommonUtils.PASSWORD
 * and the app-wide preferences.
 */
package com.cymevel.appslock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.d.appslock.R;
import com.cymevel.appslock.utils.CommonFunctions;
import com.cymevel.appslock.utils.CommonUtils;
import com.cymevel.appslock.utils.SharedPreferencesUtility;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class LoginActivity extends Activity {

    private Button btnLogin, btnExit, btnChangePass;
    private EditText editPass, editNewPass, editPassConfirm;
    private TextView tvNewPass, tv_pwd_confirm;
    private Context context;
    /**
     * Holds the stored Base64 hash, or is empty when no password has been set; the login click
     * compares against it and uses emptiness to choose between setup and verification.
     */
    private String password;
    private SharedPreferences prefs;
    private String passwordKey = "PasswordKey";
    private String passwordSaltKey = "PasswordSalt";
    /**
     * Counts wrong password attempts for this activity instance; from the fourth wrong attempt on,
     * each one restarts the lockout timer.
     */
    private int count = 0;

    private Timer timer;
    private CheckLoginFailed checkLoginFailed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);

        btnLogin = (Button) findViewById(R.id.login);
        btnExit = (Button) findViewById(R.id.exit);
        btnChangePass = (Button) findViewById(R.id.change_password);
        editPass = (EditText) findViewById(R.id.input_password);
        editPassConfirm = (EditText) findViewById(R.id.input_password_confirm);
        tv_pwd_confirm = (TextView) findViewById(R.id.pwd_confirm);
        editNewPass = (EditText) findViewById(R.id.input_new_password);
        tvNewPass = (TextView) findViewById(R.id.new_password);

        editNewPass.setVisibility(View.GONE);
        tvNewPass.setVisibility(View.GONE);

        // getPreferences is scoped to this activity, so the hash and salt here live apart from the
        // SharedPreferencesUtility store that savePassword also writes.
        prefs = getPreferences(MODE_PRIVATE);
        password = prefs.getString(passwordKey, "");

        // An empty stored value means first use: the confirm field stays visible for setup and
        // change-password is hidden; otherwise only the password field is shown.
        if (password.equals("")) {
            btnChangePass.setVisibility(View.GONE);
        } else {
            editPassConfirm.setVisibility(View.GONE);
            tv_pwd_confirm.setVisibility(View.GONE);
            btnChangePass.setOnClickListener(mChangePasswordClick);
        }

        context = getApplicationContext();
        // savePassword creates a salt, stores the hash and returns it, so password holds the hash
        // before any login comparison runs.
        if (!password.equals("") && !prefs.contains(passwordSaltKey)) {
            // saved in plain text before passwords were hashed
            password = savePassword(password);
        }

        btnExit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        btnLogin.setOnClickListener(mBtnOnclick);
    }

    /**
     * Switches to change mode by showing the new-password and confirm fields; the login click then
     * sees editNewPass visible and routes the new value through CheckNewPassword once the current
     * password verifies.
     */
    public OnClickListener mChangePasswordClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            editPassConfirm.setVisibility(View.VISIBLE);
            tv_pwd_confirm.setVisibility(View.VISIBLE);
            editNewPass.setVisibility(View.VISIBLE);
            tvNewPass.setVisibility(View.VISIBLE);
            btnChangePass.setVisibility(View.GONE);
        }
    };

    public OnClickListener mBtnOnclick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // 100 is the no-lockout value that CheckLoginFailed writes when a lockout ends; while
            // the stored value equals CommonFunctions.getMinute(), input is refused without
            // checking the password.
            int timerFailed = SharedPreferencesUtility.getIntPreferences(CommonUtils.KEY_LOGIN_FAILED, 100, context);

            if (timerFailed == CommonFunctions.getMinute()) {
                Toast.makeText(context, getResources().getString(R.string.lock_one_minute), Toast.LENGTH_SHORT).show();
            } else {

                String editPassword = editPass.getText().toString();
                if (password.equals("")) {
                    CheckNewPassword(editPassword);
                } else {
                    // The typed text is hashed with the stored salt and compared to the stored
                    // hash as Base64 strings, so both sides must come from hashPassword.
                    if (hashPassword(editPassword, prefs.getString(passwordSaltKey, "")).equals(password)) {
                        if (editNewPass.getVisibility() == View.GONE) {
                            Intent intent = new Intent(context, MainActivity.class);
                            startActivity(intent);
                        } else {
                            CheckNewPassword(editNewPass.getText().toString());
                        }

                    } else {
                        count++;
                        // count > 3 means the fourth wrong attempt and every later one; any
                        // running timer is cancelled first so only one CheckLoginFailed task
                        // writes the lockout value.
                        if (count > 3) {
                            Toast.makeText(context, getResources().getString(R.string.lock_one_minute), Toast.LENGTH_SHORT).show();

                            if (timer != null) {
                                timer.cancel();
                            }
                            timer = new Timer();
                            checkLoginFailed = new CheckLoginFailed();
                            // The first run after 10 ms records the current minute value; later
                            // runs every CommonUtils.timerFailed ms keep it until the minute
                            // changes.
                            timer.schedule(checkLoginFailed, 10, CommonUtils.timerFailed);
                        } else {
                            Toast.makeText(context, getResources().getString(R.string.wrong_pass), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            }

        }
    };

    /**
     * Serves both setup and change: the given password must be non-empty and equal the confirm
     * field, after which it is saved and MainActivity opened. In change mode the caller passes the
     * new-password field, so the confirm field is checked against the new value, not the current
     * one.
     */
    public void CheckNewPassword(String editPassword) {
        String editPasswordConfirm = editPassConfirm.getText().toString();

        if (editPassword.equals("")) {
            Toast.makeText(context, getResources().getString(R.string.pass_not_space), Toast.LENGTH_SHORT).show();
        } else {
            if (editPassword.equals(editPasswordConfirm)) {
                savePassword(editPassword);

                Intent intent = new Intent(context, MainActivity.class);
                startActivity(intent);
            } else {
                Toast.makeText(context, getResources().getString(R.string.wrong_pass_confirm), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /** Saves only a salted hash of the password, in both preference files, and returns the hash. */
    private String savePassword(String newPassword) {
        // An existing salt is reused, so a password change keeps the same salt; the random 64-bit
        // hex salt is stored only when none exists yet.
        String salt = prefs.getString(passwordSaltKey, Long.toHexString(new SecureRandom().nextLong()));
        String hash = hashPassword(newPassword, salt);
        Editor editor = prefs.edit();
        editor.putString(passwordSaltKey, salt);
        editor.putString(passwordKey, hash);
        // commit writes synchronously, so the hash and salt are stored before the caller moves on.
        editor.commit();

        CommonUtils.PASSWORD = hash;
        // The hash, not the typed password, is what goes to CommonUtils.PASSWORD and the app-wide
        // preferences.
        SharedPreferencesUtility.savePreferences(CommonUtils.KEY_PASSWORD, hash, context);
        return hash;
    }

    private String hashPassword(String pass, String salt) {
        try {
            // PBKDF2 with HMAC-SHA1, 10000 iterations and a 256-bit output; checking must use the
            // same salt and iteration count, or the Base64 strings will not match.
            PBEKeySpec spec = new PBEKeySpec(pass.toCharArray(), salt.getBytes(), 10000, 256);
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // A missing algorithm or invalid spec reaches the click handler as an unchecked
            // exception rather than as a failed comparison.
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    public OnClickListener btnPassPatternOnClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, SetPasswordPatternActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Runs on the Timer's background thread. Worked case: a stored 100 becomes, say, 42 on the
     * first run if getMinute() returns 42. Runs while getMinute() still returns 42 rewrite 42 and
     * keep login blocked. The first run that sees 43 writes 100 back and stops the timer, which
     * lifts the lockout.
     */
    class CheckLoginFailed extends TimerTask {
        public void run() {
            int timerFailed = SharedPreferencesUtility.getIntPreferences(CommonUtils.KEY_LOGIN_FAILED, 100, context);
            if (timerFailed != 100) {
                if (timerFailed == CommonFunctions.getMinute()) {
                    SharedPreferencesUtility.savePreferences(CommonUtils.KEY_LOGIN_FAILED, CommonFunctions.getMinute(), context);
                } else {
                    SharedPreferencesUtility.savePreferences(CommonUtils.KEY_LOGIN_FAILED, 100, context);
                    timer.cancel();
                    timer = null;
                }
            } else {
                SharedPreferencesUtility.savePreferences(CommonUtils.KEY_LOGIN_FAILED, CommonFunctions.getMinute(), context);
            }

        }
    }
}
