package com.melvoria.kalainayam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.melvoria.kalainayam.Activities.LoginActivity;
import com.melvoria.kalainayam.Activities.MainActivity;
import com.melvoria.kalainayam.Helper.PreferencesHelper;

import org.junit.Test;

public class LoginTest extends AppTest {

    @Test
    public void loginStoresTheUserAndOpensMain() {
        long mobile = newMobile();
        int id = server.addUser("Asha", mobile, "secret1");
        LoginActivity login = start(LoginActivity.class,
                new Intent().putExtra("mobile_number", String.valueOf(mobile)));
        ((EditText) login.findViewById(R.id.passwordEdt)).setText("secret1");
        login.findViewById(R.id.login_btn).performClick();

        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals(String.valueOf(id), PreferencesHelper.getPreference(login, "userPreferences.userId"));
        assertTrue(server.tokenValid(id, PreferencesHelper.getPreference(login, "userPreferences.token")));
    }
}
