/*
 * Checks the notifications tab and the admin notifications screen, both reached from the main
 * screen, against seeded server data. Users act through the API before the screen opens, so the
 * badge counts and lists come from real replies. "Seen" is checked by pausing and resuming the
 * same activity controller, which makes the screen ask the server again. Other tests cover rows
 * reused by the admin adapter and replies that are errors or arrive after the screen has gone.
 */
package com.melvoria.kalainayam;

import static com.melvoria.kalainayam.PeopleTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.melvoria.kalainayam.Activities.AdminNotificationActivity;
import com.melvoria.kalainayam.Activities.HomeActivity;
import com.melvoria.kalainayam.Activities.MainActivity;
import com.melvoria.kalainayam.Activities.UserIndivitualProfileActivity;
import com.melvoria.kalainayam.Activities.VisitorPostFullViewActivity;
import com.melvoria.kalainayam.Adapter.AdminNotificationAdapter;
import com.melvoria.kalainayam.Model.AdminNotificationDatum;
import com.melvoria.kalainayam.Network.ApiServices;
import com.melvoria.kalainayam.Network.ServiceGenerator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The notifications tab and the admin notifications, reached from MainActivity. */
public class NotificationTest extends AppTest {

    @Test
    public void notificationsFromAnotherUserOpenThePostOrTheUser() throws Exception {
        // The second user's session is the one the screen opens, and the first user likes,
        // comments on, follows and friend-requests that user's post. That gives four
        // notifications.
        int b = signUp("Bala"), a = signUp("Asha");
        int post = server.addPost(a, 1, "My cat", PNG, "cat.png");
        ApiServices api = ServiceGenerator.createService(ApiServices.class);
        String bToken = server.issueToken(b);
        api.likePost(b, bToken, post, "like").execute();
        api.addNewComment(b, bToken, post, a, "Lovely!").execute();
        api.followUser(b, bToken, a).execute();
        api.friendStatus(b, bToken, a, "request").execute();

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        BottomNavigationView nav = main.findViewById(R.id.bottom_navigation);
        waitFor(() -> nav.getBadge(R.id.navigation_notifications) != null);
        assertEquals(4, nav.getBadge(R.id.navigation_notifications).getNumber());

        // Selecting the tab clears the badge right away, before any reply is read.
        nav.setSelectedItemId(R.id.navigation_notifications);
        assertNull(nav.getBadge(R.id.navigation_notifications));
        waitFor(() -> main.findViewById(R.id.notification_recycler_view) != null);
        RecyclerView list = main.findViewById(R.id.notification_recycler_view);
        waitFor(() -> list.getAdapter() != null);
        List<String> messages = new ArrayList<>();
        for (View row : rows(list)) messages.add(text(row, R.id.notification_message));
        // The list is newest first: the friend request, then the follow, the comment and the like,
        // in reverse order of the API calls above.
        assertEquals(List.of("Bala sent you a friend request", "Bala started following you",
                "Bala commented on your post", "Bala liked your post"), messages);

        // Row 3 is the like, so it opens the liked post. Row 1 is the follow, so it opens the
        // follower's profile with their user id.
        rows(list).get(3).performClick();
        Intent opened = nextStarted(main);
        assertEquals(VisitorPostFullViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(post, opened.getIntExtra("post_id", 0));
        rows(list).get(1).performClick();
        opened = nextStarted(main);
        assertEquals(UserIndivitualProfileActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(b, opened.getIntExtra("user_id", 0));

        // Seen: back on the home tab only what arrives after counts.
        nav.setSelectedItemId(R.id.navigation_home);
        api.addNewComment(b, bToken, post, a, "Again!").execute();
        // Pausing and resuming the same controller makes the screen count again. Only the one
        // comment made after the tab was viewed counts, so the badge shows 1, not 5.
        controller.pause().resume();
        waitFor(() -> nav.getBadge(R.id.navigation_notifications) != null);
        assertEquals(1, nav.getBadge(R.id.navigation_notifications).getNumber());
    }

    @Test
    public void adminNotificationsShowMessageImageVideoAndLink() throws Exception {
        signUp("Bala");
        signUp("Asha");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The menu title carries the unseen admin count in brackets, here 3, once the reply has
        // arrived.
        waitFor(() -> adminItemTitle(main).equals("Admin Notifications (3)"));
        shadowOf(main).clickMenuItem(R.id.action_admin_notification);
        // The menu tap only records the intent, so it is taken with nextStarted and started here
        // to open the admin screen.
        AdminNotificationActivity admin = start(AdminNotificationActivity.class, nextStarted(main));
        RecyclerView list = admin.findViewById(R.id.admin_recycler_view);
        waitFor(() -> list.getAdapter() != null);
        List<View> rows = rows(list);
        assertEquals(3, rows.size());

        View welcome = rows.get(0);
        // The first row has text and an image, so the video frame and the link button must stay
        // hidden.
        assertTrue(text(welcome, R.id.admin_message).startsWith("Welcome to Kalainayam!"));
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.admin_imageView).getVisibility());
        assertEquals(server.url() + "images/admin_welcome.png", glideModel(welcome.findViewById(R.id.admin_imageView)));
        assertEquals(View.GONE, welcome.findViewById(R.id.video_frame).getVisibility());
        assertEquals(View.GONE, welcome.findViewById(R.id.admin_link_btn).getVisibility());

        View video = rows.get(1);
        assertEquals(View.GONE, video.findViewById(R.id.admin_imageView).getVisibility());
        assertEquals(View.VISIBLE, video.findViewById(R.id.video_frame).getVisibility());
        video.findViewById(R.id.video_play_btn).performClick();
        Dialog player = ShadowDialog.getLatestDialog();
        assertTrue(player.isShowing());
        // Tapping play opens a dialog that holds a player view. Its player must exist before skip
        // is pressed.
        Player exo = ((PlayerView) player.findViewById(R.id.video_layout_video_view)).getPlayer();
        assertNotNull(exo);
        player.findViewById(R.id.video_skip_btn).performClick();
        assertFalse(player.isShowing());
        // Skip must both close the dialog and release the player, which is read from the player's
        // private flag.
        assertTrue(ReflectionHelpers.getField(exo, "playerReleased"));

        // A browser is installed, as on a phone.
        Uri page = Uri.parse(server.url() + "media/safety.html");
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Registering an activity with an http VIEW filter gives the link's intent somewhere to
        // resolve, as a phone with a browser would.
        packages.addActivityIfNotPresent(browser);
        packages.addIntentFilterForActivity(browser, web);
        View link = rows.get(2);
        assertEquals(View.VISIBLE, link.findViewById(R.id.admin_link_btn).getVisibility());
        link.findViewById(R.id.admin_link_btn).performClick();
        Intent opened = nextStarted(admin);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The link button must start a plain VIEW intent whose data is the notification's page
        // address.
        assertEquals(page, opened.getData());

        // Seen: the menu item's count goes.
        admin.finish();
        // Finishing the admin screen and resuming the main screen makes it re-read the count, and
        // once seen, the bracketed number is gone.
        controller.pause().resume();
        waitFor(() -> adminItemTitle(main).equals("Admin Notifications"));
    }

    @Test
    public void noAdminNotificationsShowTheAlert() throws Exception {
        signUp("Bala");
        signUp("Asha");
        // The finally block puts the server setting back even when an assertion fails.
        server.hideAdminNotifications(true);
        try {
            AdminNotificationActivity admin = start(AdminNotificationActivity.class, new Intent());
            waitFor(() -> admin.findViewById(R.id.alert_tv).getVisibility() == View.VISIBLE);
            // With no admin notifications, the alert replaces the list, which is hidden.
            assertEquals(View.GONE, admin.findViewById(R.id.admin_recycler_view).getVisibility());
        } finally {
            server.hideAdminNotifications(false);
        }
    }

    @Test
    public void reboundAdminRowShowsOnlyItsOwnParts() {
        HomeActivity screen = start(HomeActivity.class, new Intent());
        String at = "'created_time':'2024-06-01 09:00:00'";
        // One datum has a message, image, video and link, and the other has only a time. Binding
        // both into the same holder shows whether each part is hidden again when missing.
        AdminNotificationAdapter adapter = new AdminNotificationAdapter(screen, List.of(
                new Gson().fromJson("{'message':'Hi','image':'" + server.url() + "images/admin_welcome.png','video':'"
                        + server.url() + "media/clip.mp4','link':'" + server.url() + "media/safety.html'," + at + "}", AdminNotificationDatum.class),
                new Gson().fromJson("{" + at + "}", AdminNotificationDatum.class)));
        FrameLayout parent = new FrameLayout(screen);
        AdminNotificationAdapter.viewHolder row = adapter.onCreateViewHolder(parent, 0);
        adapter.onCreateViewHolder(parent, 0);
        int[] parts = {R.id.admin_message, R.id.admin_imageView, R.id.video_frame, R.id.admin_link_btn};
        adapter.onBindViewHolder(row, 0);
        // All four parts must be visible for the full datum and all gone for the empty one, so
        // nothing carries over from the earlier bind.
        for (int part : parts) assertEquals(View.VISIBLE, row.itemView.findViewById(part).getVisibility());
        adapter.onBindViewHolder(row, 1);
        for (int part : parts) assertEquals(View.GONE, row.itemView.findViewById(part).getVisibility());
    }

    @Test
    public void notificationsTabShowsAnErrorReplyAndIgnoresOneAfterTheScreenWent() throws Exception {
        int b = signUp("Bala"), a = signUp("Asha");
        ServiceGenerator.createService(ApiServices.class).followUser(b, server.issueToken(b), a).execute();
        // Only the notifications call fails with HTTP 500, and the tab reports it with a "Failed"
        // toast.
        server.failNext("get_user_notifications", 500);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        BottomNavigationView nav = controller.get().findViewById(R.id.bottom_navigation);
        nav.setSelectedItemId(R.id.navigation_notifications);
        waitFor(() -> "Failed".equals(ShadowToast.getTextOfLatestToast()));

        // A second screen is built so that a load can be left pending. settle lets the first
        // screen's leftover work finish first.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        ((BottomNavigationView) controller.get().findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_notifications);
        // Runs the tab swap now, so that the notification fragment has started its load and shown
        // its loading dialog before it is read.
        controller.get().getSupportFragmentManager().executePendingTransactions();
        Dialog loading = ShadowDialog.getLatestDialog();
        controller.pause().stop().destroy();
        // Destroying the activity must close the loading dialog. The last settle lets the late
        // reply arrive after the screen is gone, which must not fail.
        assertFalse(loading.isShowing());
        settle();
    }

    /** The title of the admin notifications item in the action bar's menu. */
    private static String adminItemTitle(MainActivity main) {
        Toolbar bar = main.findViewById(androidx.appcompat.R.id.action_bar);
        MenuItem item = bar.getMenu().findItem(R.id.action_admin_notification);
        // Returns "" while the menu item doesn't exist yet, so the waits that compare titles get a
        // string instead of a null pointer.
        return item == null ? "" : item.getTitle().toString();
    }
}
