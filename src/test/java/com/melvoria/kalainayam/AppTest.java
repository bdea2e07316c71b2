package com.melvoria.kalainayam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvoria.kalainayam.Helper.PreferencesHelper;
import com.melvoria.kalainayam.Model.UserLoginDatum;
import com.melvoria.kalainayam.Model.UserRegisterDataList;
import com.melvoria.kalainayam.Network.ApiServices;
import com.melvoria.kalainayam.Network.AppConstant;
import com.melvoria.kalainayam.Network.ServiceGenerator;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

import stubserver.StubServer;

/** Shared by the tests: the web service's stand-in, a signed-in user and waiting for replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static {
        // Retrofit delivers callbacks on the main looper, as on a device, only on "Dalvik".
        System.setProperty("java.vm.name", "Dalvik");
    }

    /** A 1x1 picture. */
    protected static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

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

    /** Waits until every request out has its reply, then runs the callbacks. */
    protected static void settle() {
        OkHttpClient client = ReflectionHelpers.getStaticField(ServiceGenerator.class, "httpClient");
        waitFor(() -> client.dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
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

    /** The text of the TextView with the id under parent. */
    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The text of the TextView with the id on the screen. */
    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lays the list out at the given position and returns that row's view. */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** What Glide was asked to load into the view (a URL or a drawable id); null when nothing was. */
    protected static Object glideModel(View image) {
        Object request = image.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        return request == null ? null : ReflectionHelpers.getField(request, "model");
    }

    /** The bytes the stand-in serves at the address. */
    protected static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Taps the image view, picks PNG in the cropper's picker and hands the cropper's result back. */
    protected static void pickImage(Activity screen, int imageViewId) throws Exception {
        File png = File.createTempFile("picked", ".png");
        Files.write(png.toPath(), PNG);
        screen.findViewById(imageViewId).performClick();
        Intent toCropper = nextStarted(screen);
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, toCropper).setup().get();
        Intent toPicker = nextStarted(crop);
        assertEquals(Intent.ACTION_GET_CONTENT, toPicker.getAction());
        shadowOf(crop).receiveResult(toPicker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertTrue(crop.isFinishing());
        shadowOf(screen).receiveResult(toCropper, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    /**
     * Robolectric's legacy ImageDecoder lacks the SDK 35 nCreate(FileDescriptor, long, ...) that
     * ImageView.setImageURI reaches for a file:// image; this one reads the descriptor as a stream.
     */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false)
    public static class FileImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean animated, ImageDecoder.Source src) {
            return nCreate(new FileInputStream(fd), new byte[8192], animated, src);
        }
    }
}
