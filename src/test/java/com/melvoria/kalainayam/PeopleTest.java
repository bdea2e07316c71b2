/*
 * Drives the people screens under Robolectric against the test server: each test signs up two or
 * more users, sets up follows, friend requests or posts through ApiServices or directly on server,
 * then starts a screen, clicks its controls and checks both the views and what server records. The
 * assertions rely on the user signed up last being the stored login whose token token() reads, and
 * loginAs swaps that login mid-test. Every check that follows a network reply goes through
 * waitFor, and the list helpers force a fixed-size layout so rows exist before they are read or
 * clicked.
 */
package com.melvoria.kalainayam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.melvoria.kalainayam.Activities.FollowersActivity;
import com.melvoria.kalainayam.Activities.FollowingActivity;
import com.melvoria.kalainayam.Activities.FriendsActivity;
import com.melvoria.kalainayam.Activities.MainActivity;
import com.melvoria.kalainayam.Activities.ProfilePictureActivity;
import com.melvoria.kalainayam.Activities.SearchActivity;
import com.melvoria.kalainayam.Activities.UserIndivitualProfileActivity;
import com.melvoria.kalainayam.Activities.UserPostGalleryActivity;
import com.melvoria.kalainayam.Helper.PreferencesHelper;
import com.melvoria.kalainayam.Model.VisitorFullPostsDatum;
import com.melvoria.kalainayam.Network.ApiServices;
import com.melvoria.kalainayam.Network.ServiceGenerator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/** Profiles, follows, friends and search, each from its screen, with two or more users. */
public class PeopleTest extends AppTest {

    @Test
    public void profileTabShowsTheUserAndOpensItsScreens() throws Exception {
        // Bala is signed up first so that Asha, signed up last, is the login whose token the calls
        // below carry and whom the profile tab is expected to show.
        signUp("Bala");
        int a = signUp("Asha");
        // Status and picture are set through the API beforehand so the tab has a non-empty status
        // and a picture URL to compare against.
        api().updateUserStatus(a, token(), "Drawing cats").execute();
        api().uploadProfilePicture(a, token(), MultipartBody.Part.createFormData("profile_pic", "me.png",
                RequestBody.create(MediaType.parse("image/png"), PNG))).execute();
        // The server's picture URL is read back so the image view can be checked by the exact
        // model handed to Glide rather than by pixels.
        String pic = api().getUserDetails(a, token()).execute().body().getResults().get(0).getProfilePic();
        assertNotNull(pic);

        MainActivity main = start(MainActivity.class, new Intent());
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_profile);
        waitFor(() -> text(main, R.id.user_name).equals("Asha"));
        assertEquals("Profile", main.getTitle().toString());
        assertEquals("Drawing cats", text(main, R.id.card_user_status));
        assertEquals(pic, glideModel(main.findViewById(R.id.user_img)));

        // Each assertOpens clicks one control and checks only the next started intent; main is not
        // finished, so all five checks run on the same screen.
        assertOpens(main, R.id.my_post_btn, UserPostGalleryActivity.class);
        assertOpens(main, R.id.my_friends_btn, FriendsActivity.class);
        assertOpens(main, R.id.following_btn, FollowingActivity.class);
        assertOpens(main, R.id.follower_btn, FollowersActivity.class);
        assertOpens(main, R.id.user_img, ProfilePictureActivity.class);
    }

    @Test
    public void otherProfileFollowsUnfollowsAndBefriends() throws Exception {
        int b = signUp("Bala");
        // Four posts give both imageView1 and imageView3 something to show and make the count read
        // "Posts ( 4 )".
        for (int i = 1; i <= 4; i++) server.addPost(b, 1, "Art " + i, PNG, "art.png");
        int a = signUp("Asha");
        // The gallery is fetched in the same order the profile shows it: posts.get(0) is expected
        // in imageView1 and posts.get(2) in imageView3.
        List<VisitorFullPostsDatum> posts = api().getPostGalleryDetails(a, token(), b).execute().body().getResults();

        UserIndivitualProfileActivity profile = start(UserIndivitualProfileActivity.class, new Intent().putExtra("user_id", b));
        waitFor(() -> text(profile, R.id.user_name).equals("Bala"));
        assertEquals("Posts ( 4 )", text(profile, R.id.post_count));
        assertEquals(posts.get(0).getPostImage(), glideModel(profile.findViewById(R.id.imageView1)));
        assertEquals(posts.get(2).getPostImage(), glideModel(profile.findViewById(R.id.imageView3)));
        assertEquals("0", text(profile, R.id.followers_count));

        // The follow button toggles between "Follow" and "UnFollow", and the follower count
        // follows it from 0 to 1 and back to 0.
        TextView follow = profile.findViewById(R.id.follow_status_btn);
        follow.performClick();
        waitFor(() -> follow.getText().toString().equals("UnFollow"));
        assertEquals("1", text(profile, R.id.followers_count));
        assertTrue(server.follows(a, b));
        follow.performClick();
        waitFor(() -> follow.getText().toString().equals("Follow"));
        assertEquals("0", text(profile, R.id.followers_count));

        // The request goes from a to b, so the button changes to "Request Sent" and server holds a
        // request from a to b.
        TextView friend = profile.findViewById(R.id.add_frnd_tv);
        assertEquals("Add Friend", friend.getText().toString());
        friend.performClick();
        waitFor(() -> friend.getText().toString().equals("Request Sent"));
        assertTrue(server.friendRequested(a, b));

        // Logging in as b and opening a's profile shows the same pending request from the
        // receiving side, where the button offers "Accept Friend".
        loginAs(b);
        UserIndivitualProfileActivity other = start(UserIndivitualProfileActivity.class, new Intent().putExtra("user_id", a));
        TextView accept = other.findViewById(R.id.add_frnd_tv);
        waitFor(() -> accept.getText().toString().equals("Accept Friend"));
        accept.performClick();
        waitFor(() -> accept.getText().toString().equals("Friends"));
        assertEquals("1", text(other, R.id.friends_count));
        // Accepting must record the friendship in both directions.
        assertTrue(server.friends(a, b) && server.friends(b, a));
    }

    @Test
    public void ownProfileHidesControlsAndNoPostsShowsAlert() throws Exception {
        int b = signUp("Bala");
        int a = signUp("Asha");
        // Only Asha, the logged-in user, gets a post; Bala has none, so the second profile
        // exercises the no-posts case.
        server.addPost(a, 1, "Mine", PNG, "mine.png");

        UserIndivitualProfileActivity own = start(UserIndivitualProfileActivity.class, new Intent().putExtra("user_id", a));
        waitFor(() -> text(own, R.id.user_name).equals("Asha"));
        // On one's own profile the follow button is only INVISIBLE, keeping its space, while the
        // friend button is GONE.
        assertEquals(View.INVISIBLE, own.findViewById(R.id.follow_status_btn).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.add_frnd_tv).getVisibility());
        assertEquals("Posts ( 1 )", text(own, R.id.post_count));
        // With a single post the view-all button stays hidden and no alert shows; the three-post
        // profile in PostTest expects it visible.
        assertEquals(View.GONE, own.findViewById(R.id.view_all_btn).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.alert_tv).getVisibility());

        UserIndivitualProfileActivity other = start(UserIndivitualProfileActivity.class, new Intent().putExtra("user_id", b));
        waitFor(() -> text(other, R.id.user_name).equals("Bala"));
        assertEquals(View.VISIBLE, other.findViewById(R.id.follow_status_btn).getVisibility());
        // With no posts the alert replaces the post count, which is GONE.
        assertEquals(View.VISIBLE, other.findViewById(R.id.alert_tv).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.post_count).getVisibility());
    }

    @Test
    public void followingListUnfollowsUntilNone() throws Exception {
        // Asha is signed up last and so is the login; token() is hers for both follow calls.
        int b = signUp("Bala"), c = signUp("Chitra"), a = signUp("Asha");
        api().followUser(a, token(), b).execute();
        api().followUser(a, token(), c).execute();

        FollowingActivity screen = start(FollowingActivity.class, new Intent());
        RecyclerView list = screen.findViewById(R.id.followers_recycler_view);
        // The title carries the count and is the signal that the list has reloaded, e.g.
        // "Following (2)" after two follows.
        waitFor(() -> screen.getTitle().toString().equals("Following (2)"));
        assertEquals(List.of("Bala", "Chitra"), names(list));

        // Rows are found by name, not position, since each unfollow reloads and shortens the list.
        row(list, "Bala").findViewById(R.id.unfollow_btn).performClick();
        waitFor(() -> screen.getTitle().toString().equals("Following (1)"));
        assertEquals("You unfollowed Bala", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Chitra"), names(list));
        assertFalse(server.follows(a, b));

        row(list, "Chitra").findViewById(R.id.unfollow_btn).performClick();
        waitFor(() -> screen.getTitle().toString().equals("Following (0)"));
        // With nothing left the alert shows and the list itself is GONE.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.alert_tv).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void followersFriendButtonRequestsOrUnfriends() throws Exception {
        int b = signUp("Bala"), c = signUp("Chitra"), a = signUp("Asha");
        // Bala and Chitra follow Asha with tokens issued for themselves, since token() belongs to
        // Asha.
        api().followUser(b, server.issueToken(b), a).execute();
        api().followUser(c, server.issueToken(c), a).execute();
        // Chitra also becomes Asha's friend, so her row offers "UnFriend" while Bala, only a
        // follower, gets "Add Friend".
        befriend(c, a);

        FollowersActivity screen = start(FollowersActivity.class, new Intent());
        RecyclerView list = screen.findViewById(R.id.followers_recycler_view);
        waitFor(() -> screen.getTitle().toString().equals("Followers (2)"));
        assertEquals("Add Friend", friendButton(list, "Bala"));
        assertEquals("UnFriend", friendButton(list, "Chitra"));

        row(list, "Bala").findViewById(R.id.add_friend_btn).performClick();
        // A request leaves the button text alone and only shows a toast, so the wait is on the
        // toast.
        waitFor(() -> "Friend request sent to Bala".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.friendRequested(a, b));

        row(list, "Chitra").findViewById(R.id.add_friend_btn).performClick();
        // Unfriending Chitra turns her button back to "Add Friend" while she stays in the
        // followers list.
        waitFor(() -> friendButton(list, "Chitra").equals("Add Friend"));
        assertEquals("You unfriended Chitra", ShadowToast.getTextOfLatestToast());
        assertFalse(server.friends(a, c));

        // Dev becomes the stored login and has no followers, so a fresh screen shows "Followers
        // (0)" and the alert.
        signUp("Dev");
        FollowersActivity none = start(FollowersActivity.class, new Intent());
        waitFor(() -> none.getTitle().toString().equals("Followers (0)"));
        assertEquals(View.VISIBLE, none.findViewById(R.id.alert_tv).getVisibility());
    }

    @Test
    public void friendsScreenUnfriendsUntilNoneAndOpensSearch() throws Exception {
        int b = signUp("Bala"), c = signUp("Chitra"), a = signUp("Asha");
        // Both friendships are accepted by Asha; the list orders them Bala then Chitra.
        befriend(b, a);
        befriend(c, a);

        FriendsActivity screen = start(FriendsActivity.class, new Intent());
        RecyclerView list = screen.findViewById(R.id.friends_recycler_view);
        waitFor(() -> screen.getTitle().toString().equals("Friends (2)"));
        assertEquals(List.of("Bala", "Chitra"), names(list));

        row(list, "Bala").findViewById(R.id.unFriend_btn).performClick();
        waitFor(() -> screen.getTitle().toString().equals("Friends (1)"));
        assertEquals(List.of("Chitra"), names(list));
        assertFalse(server.friends(a, b));
        row(list, "Chitra").findViewById(R.id.unFriend_btn).performClick();
        waitFor(() -> screen.getTitle().toString().equals("Friends (0)"));
        // The empty state here is the no_friends_rel block, not an alert text, and the list is
        // GONE.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_friends_rel).getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        // The add-friend button both opens search and finishes the friends screen.
        assertOpens(screen, R.id.add_frnd_btn, SearchActivity.class);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void friendsTabUnfriendsAndOpensSearch() throws Exception {
        int b = signUp("Bala"), a = signUp("Asha");
        // The direction is reversed here: Asha asks and Bala accepts, yet the friendship still
        // shows on Asha's tab.
        befriend(a, b);

        MainActivity main = start(MainActivity.class, new Intent());
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_friends);
        // The friends tab uses the same view ids as FriendsActivity, so the same helpers read its
        // list.
        waitFor(() -> main.getTitle().toString().equals("Friends (1)"));
        RecyclerView list = main.findViewById(R.id.friends_recycler_view);
        assertEquals(List.of("Bala"), names(list));

        row(list, "Bala").findViewById(R.id.unFriend_btn).performClick();
        waitFor(() -> main.getTitle().toString().equals("Friends (0)"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_friends_rel).getVisibility());
        assertFalse(server.friends(a, b));

        assertOpens(main, R.id.add_frnd_btn, SearchActivity.class);
    }

    @Test
    public void searchListsAllFiltersByNameAndOpensProfile() throws Exception {
        // A fresh value from newMobile makes the three names unique to this run, so the filter
        // cannot match users left by other tests; the trailing space separates it from the name.
        String tag = "T" + newMobile() + " ";
        int ravi = signUp(tag + "Ravi");
        signUp(tag + "Ravina");
        signUp(tag + "Asha");
        // The server may hold users from other tests, so the unfiltered list is compared with this
        // total rather than with 3.
        int all = api().getSearchUserList().execute().body().getResults().size();

        SearchActivity screen = start(SearchActivity.class, new Intent());
        ListView list = screen.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(all, list.getAdapter().getCount());

        SearchView search = screen.findViewById(R.id.search);
        // A lower-case tag plus "RAVI" still matches "Ravi" and "Ravina" but not "Asha", which
        // shows the filter ignores case.
        search.setQuery(tag.toLowerCase() + "RAVI", false);
        assertEquals(List.of(tag + "Ravi", tag + "Ravina"), names(list));
        // An empty query brings back the full list.
        search.setQuery("", false);
        assertEquals(all, list.getAdapter().getCount());

        search.setQuery(tag + "ravi", false);
        // names is called only for its layout side effect, so that getChildAt(0) exists before the
        // click.
        names(list);
        list.getChildAt(0).performClick();
        Intent profile = nextStarted(screen);
        assertEquals(UserIndivitualProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile is opened with the id signUp returned for Ravi, passed as the "user_id"
        // extra.
        assertEquals(ravi, profile.getIntExtra("user_id", 0));
    }

    @Test
    public void screensClosedBeforeTheirReplyCloseTheDialogAndIgnoreTheReply() throws Exception {
        int b = signUp("Bala");
        server.addPost(b, 1, "Art", PNG, "art.png");
        signUp("Asha");
        for (Class<? extends Activity> type : List.of(UserIndivitualProfileActivity.class, FollowersActivity.class, FollowingActivity.class)) {
            // create() alone starts the screen's first request, whose loading dialog is the latest
            // dialog; destroying before any reply must dismiss it.
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, new Intent().putExtra("user_id", b)).create();
            Dialog loading = ShadowDialog.getLatestDialog();
            screen.destroy();
            assertFalse(loading.isShowing());
            // settle runs before the next screen type so that the reply aimed at the destroyed
            // screen arrives within this iteration.
            settle();
        }
    }

    // ---- helpers ----

    private static ApiServices api() {
        // A new service is created on each call.
        return ServiceGenerator.createService(ApiServices.class);
    }

    private static String token() {
        // The token of whichever user is the stored login at the moment of the call.
        return PreferencesHelper.getPreference(RuntimeEnvironment.getApplication(), "userPreferences.token");
    }

    /** Switches the stored login to another registered user, as logging in as them would. */
    private static void loginAs(int id) {
        // Both the id and the token are replaced, so screens read the new id and calls carry that
        // user's token.
        PreferencesHelper.setPreference(RuntimeEnvironment.getApplication(), "userPreferences.userId", String.valueOf(id));
        PreferencesHelper.setPreference(RuntimeEnvironment.getApplication(), "userPreferences.token", server.issueToken(id));
    }

    /** from asks, to accepts. */
    private static void befriend(int from, int to) throws Exception {
        // Each side uses its own issued token, and the accept is sent second so it answers the
        // request just made.
        api().friendStatus(from, server.issueToken(from), to, "request").execute();
        api().friendStatus(to, server.issueToken(to), from, "accept").execute();
    }

    private static void assertOpens(Activity from, int button, Class<?> screen) {
        from.findViewById(button).performClick();
        // Only the next started intent is checked; the screen that was clicked stays open.
        assertEquals(screen.getName(), nextStarted(from).getComponent().getClassName());
    }

    /** Lays the list out on a phone-sized screen and returns its rows. */
    static List<View> rows(ViewGroup list) {
        // An exact 1080×2400 measure and layout make the list create its child views now; only
        // rows that fit in that height are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2400);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    private static List<String> names(ViewGroup list) {
        List<String> names = new ArrayList<>();
        // Search rows in the ListView use R.id.name, while the RecyclerView rows of the other
        // screens use card_user_name.
        int id = list instanceof ListView ? R.id.name : R.id.card_user_name;
        for (View row : rows(list)) names.add(((TextView) row.findViewById(id)).getText().toString());
        return names;
    }

    private static View row(RecyclerView list, String name) {
        for (View row : rows(list)) {
            // contentEquals compares against the CharSequence without converting it to a String.
            if (name.contentEquals(((TextView) row.findViewById(R.id.card_user_name)).getText())) return row;
        }
        // An AssertionError makes a missing row fail the test with the name it looked for.
        throw new AssertionError("no row for " + name);
    }

    private static String friendButton(RecyclerView list, String name) {
        return ((TextView) row(list, name).findViewById(R.id.add_friend_btn)).getText().toString();
    }
}
