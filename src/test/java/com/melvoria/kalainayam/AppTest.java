package com.melvoria.kalainayam;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.melvoria.kalainayam.Helper.PreferencesHelper;
import com.melvoria.kalainayam.Model.UserLoginDatum;
import com.melvoria.kalainayam.Model.UserRegisterDataList;
import com.melvoria.kalainayam.Network.ApiServices;
import com.melvoria.kalainayam.Network.AppConstant;
import com.melvoria.kalainayam.Network.ServiceGenerator;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Shared by the tests: the web service's stand-in, a signed-in user and waiting for replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static {
        // Retrofit delivers callbacks on the main looper, as on a device, only on "Dalvik".
        System.setProperty("java.vm.name", "Dalvik");
    }

    protected static StubServer server;
    private static long nextMobile = 9876500000L;

    @Before
    public void startServer() {
        if (server == null) {
            server = StubServer.start(0);
            AppConstant.BaseUrl = server.url();
            System.out.println("Web service stand-in at " + server.url());
        }
    }

    protected static long newMobile() {
        return nextMobile++;
    }

    /** Registers a user and stores the login as LoginActivity does; returns the user id. */
    protected static int signUp(String name, long mobile, String password) throws Exception {
        ApiServices api = ServiceGenerator.createService(ApiServices.class);
        api.createRegistration(new UserRegisterDataList(name, password, mobile, "+91")).execute();
        UserLoginDatum user = api.userLogin(mobile, password).execute().body().getResults().get(0);
        PreferencesHelper.setPreference(RuntimeEnvironment.getApplication(), "userPreferences.name", user.getUserName());
        PreferencesHelper.setPreference(RuntimeEnvironment.getApplication(), "userPreferences.mobileNo", String.valueOf(mobile));
        PreferencesHelper.setPreference(RuntimeEnvironment.getApplication(), "userPreferences.userId", user.getUserId());
        PreferencesHelper.setPreference(RuntimeEnvironment.getApplication(), "userPreferences.token", user.getAccessToken());
        return Integer.parseInt(user.getUserId());
    }

    protected static int signUp(String name) throws Exception {
        return signUp(name, newMobile(), "secret1");
    }

    /** Runs the main looper until done holds, as replies arrive from the stand-in. */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity that from starts next and returns its intent. */
    protected static Intent nextStarted(Activity from) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the screen that the intent names, as the system would. */
    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
