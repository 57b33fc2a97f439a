// Stand-in for Google Sign-In (play-services-auth), which can't be had here: the account picker. It asks for a name
// and an email and returns RESULT_OK with them in the extras EXTRA_DISPLAY_NAME and EXTRA_EMAIL,
// or RESULT_CANCELED when left with Back.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class SignInActivity extends Activity {
    public static final String EXTRA_DISPLAY_NAME = "signin.DISPLAY_NAME";
    public static final String EXTRA_EMAIL = "signin.EMAIL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Sign in");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText name = new EditText(this);
        name.setHint("Name");
        name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        layout.addView(name);
        final EditText email = new EditText(this);
        email.setHint("Email");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        layout.addView(email);
        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(v -> {
            String address = email.getText().toString().trim();
            if (address.isEmpty()) {
                email.setError("Enter an email");
                return;
            }
            setResult(RESULT_OK, new Intent()
                    .putExtra(EXTRA_DISPLAY_NAME, name.getText().toString().trim())
                    .putExtra(EXTRA_EMAIL, address));
            finish();
        });
        layout.addView(signIn);
        setContentView(layout);
    }
}
