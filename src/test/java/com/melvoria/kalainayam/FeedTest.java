/*
 * Drives the signed-in main screen against a local test server and checks what it shows. Each test
 * seeds users, posts, likes and comments on the server, starts the screen, then waits for replies
 * before reading rows. The tests cover the bottom tabs, the home feed's paging and refresh, the
 * row taps that open other screens, liking and unliking, recovery from failed replies, and whether
 * reused list rows keep stale data. Posts come back newest first in pages of ten, which is where
 * the expected row contents come from.
 */
package com.melvoria.kalainayam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.melvoria.kalainayam.Activities.HomeActivity;
import com.melvoria.kalainayam.Activities.MainActivity;
import com.melvoria.kalainayam.Activities.UserIndivitualProfileActivity;
import com.melvoria.kalainayam.Activities.VisitorPostFullViewActivity;
import com.melvoria.kalainayam.Adapter.CommentAdapter;
import com.melvoria.kalainayam.Adapter.FollowerRecyclerViewAdapter;
import com.melvoria.kalainayam.Adapter.HomeRecyclerViewAdapter;
import com.melvoria.kalainayam.Adapter.SearchListViewAdapter;
import com.melvoria.kalainayam.Fragments.FriendsFragment;
import com.melvoria.kalainayam.Fragments.HomeFragment;
import com.melvoria.kalainayam.Fragments.NotificationFragment;
import com.melvoria.kalainayam.Fragments.ProfileFragment;
import com.melvoria.kalainayam.Helper.PreferencesHelper;
import com.melvoria.kalainayam.Model.Comment;
import com.melvoria.kalainayam.Model.FollowersDatum;
import com.melvoria.kalainayam.Model.NewsfeedData;
import com.melvoria.kalainayam.Model.SearchUserListDatum;
import com.melvoria.kalainayam.Network.ApiServices;
import com.melvoria.kalainayam.Network.ServiceGenerator;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

/** The main screen, the home feed and likes, as a signed-in user sees them; list rows when reused. */
public class FeedTest extends AppTest {

    @Test
    public void mainScreenTabsShowTheirScreens() throws Exception {
        // The server needs a post before the screen starts, so the first feed reply has a row to
        // read.
        int me = signUp("Meena");
        server.addPost(me, 1, "Meena's kite", PNG, "kite.png");
        MainActivity main = start(MainActivity.class, new Intent());
        RecyclerView feed = main.findViewById(R.id.home_news_recycler_view);
        // The feed is filled by an asynchronous reply, so rows can only be read once an adapter
        // has been set.
        waitFor(() -> feed.getAdapter() != null);
        assertTrue(shown(main) instanceof HomeFragment);
        assertEquals("Meena's kite", text(row(feed, 0), R.id.ca_content));

        // The friends tab is checked through its empty-state layout, because the new user has no
        // friends yet.
        tab(main, R.id.navigation_friends);
        waitFor(() -> main.findViewById(R.id.no_friends_rel).getVisibility() == View.VISIBLE);
        assertTrue(shown(main) instanceof FriendsFragment);

        tab(main, R.id.navigation_notifications);
        waitFor(() -> main.findViewById(R.id.alert_tv).getVisibility() == View.VISIBLE);
        assertTrue(shown(main) instanceof NotificationFragment);

        tab(main, R.id.navigation_profile);
        assertTrue(shown(main) instanceof ProfileFragment);
    }

    @Test
    public void homeFeedPagesRefreshesAndOpensAuthorPostAndStatus() throws Exception {
        int me = signUp("Kavi");
        String token = PreferencesHelper.getPreference(RuntimeEnvironment.getApplication(), "userPreferences.token");
        ApiServices api = ServiceGenerator.createService(ApiServices.class);
        api.updateUserStatus(me, token, "Painting the sea").execute();
        // Slots 1 to 12, and later 13, hold the id of the post titled "Art i", so each index
        // matches its title. Slot 0 is never filled.
        int[] post = new int[14];
        for (int i = 1; i <= 12; i++) post[i] = server.addPost(me, 1, "Art " + i, PNG, "art.png");
        int fan1 = fan(), fan2 = fan();
        // Post 12 gets one like and one comment and post 11 gets two likes and no comment. This
        // checks the singular and plural labels: "1 Like", "2 Likes", "1 Comment", "0 Comments".
        api.likePost(fan1, server.issueToken(fan1), post[12], "like").execute();
        api.likePost(fan1, server.issueToken(fan1), post[11], "like").execute();
        api.likePost(fan2, server.issueToken(fan2), post[11], "like").execute();
        api.addNewComment(fan1, server.issueToken(fan1), post[12], me, "Nice").execute();

        MainActivity main = start(MainActivity.class, new Intent());
        RecyclerView feed = main.findViewById(R.id.home_news_recycler_view);
        waitFor(() -> feed.getAdapter() != null);
        RecyclerView.Adapter<?> firstPage = feed.getAdapter();
        // With 12 posts, page one holds the newest ten, Art 12 down to Art 3. That is why row 9 is
        // Art 3.
        assertEquals(10, firstPage.getItemCount());
        View row = row(feed, 0);
        assertEquals("Kavi", text(row, R.id.card_user_name));
        assertEquals("Art 12", text(row, R.id.ca_content));
        assertEquals("1 Like", text(row, R.id.card_like));
        assertEquals("1 Comment", text(row, R.id.card_comment));
        assertEquals("2 Likes", text(row(feed, 1), R.id.card_like));
        assertEquals("0 Comments", text(row(feed, 1), R.id.card_comment));
        assertEquals("Art 3", text(row(feed, 9), R.id.ca_content));

        // Scrolling down from the top to the end loads page 2 into the same list.
        row(feed, 0);
        // Scrolling by 100000 pixels goes far past the list's height, so the list stops at its
        // last row, which is what asks for the next page.
        feed.scrollBy(0, 100000);
        waitFor(() -> firstPage.getItemCount() > 10);
        // Page two must be added to the same adapter, not swapped in for it, so it gives rows 10
        // and 11 (Art 2 and Art 1), for 12 in all.
        assertSame(firstPage, feed.getAdapter());
        assertEquals("Art 2", text(row(feed, 10), R.id.ca_content));
        assertEquals("Art 1", text(row(feed, 11), R.id.ca_content));

        // Pull to refresh loads page 1 again, with a post made since.
        post[13] = server.addPost(me, 2, "Art 13", PNG, "art.png");
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_layout);
        // A swipe gesture can't easily be simulated here, so the layout's private refresh listener
        // is read and called directly, as a pull would call it.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // A refresh builds a new adapter, so the wait compares identity. The list then holds only
        // page one again (10 rows), with the new Art 13 on top and Art 12 below it.
        waitFor(() -> feed.getAdapter() != firstPage);
        assertEquals(10, feed.getAdapter().getItemCount());
        assertEquals("Art 13", text(row(feed, 0), R.id.ca_content));
        assertEquals("Art 12", text(row(feed, 1), R.id.ca_content));
        // The spinner must be turned off once the refreshed page arrives.
        assertFalse(swipe.isRefreshing());

        // Each tap is followed by reading the next started intent, so the checks run in order:
        // author name opens the profile, post body opens the full view, and the comment count
        // opens the full view of that row's post.
        row(feed, 0).findViewById(R.id.card_user_name).performClick();
        Intent profile = nextStarted(main);
        assertEquals(UserIndivitualProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(me, profile.getIntExtra("user_id", 0));
        row(feed, 0).findViewById(R.id.card_content_layout).performClick();
        Intent full = nextStarted(main);
        assertEquals(VisitorPostFullViewActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(post[13], full.getIntExtra("post_id", 0));
        row(feed, 1).findViewById(R.id.card_comment).performClick();
        // Row 1 after the refresh is Art 12, so its comment tap has to carry post 12's id, not the
        // id of the top row.
        assertEquals(post[12], nextStarted(main).getIntExtra("post_id", 0));

        row(feed, 0).findViewById(R.id.card_user_status).performClick();
        Dialog status = ShadowDialog.getLatestDialog();
        assertTrue(status.isShowing());
        // The status text set through the API before the screen started is what the dialog shows
        // as its message.
        assertEquals("Painting the sea", text(status.getWindow().getDecorView(), android.R.id.message));
    }

    @Test
    public void likeThenUnlikeFollowsCountAndImage() throws Exception {
        int me = signUp("Ravi");
        server.addPost(me, 1, "Ravi's boat", PNG, "boat.png");
        MainActivity main = start(MainActivity.class, new Intent());
        RecyclerView feed = main.findViewById(R.id.home_news_recycler_view);
        waitFor(() -> feed.getAdapter() != null);
        assertEquals("Ravi's boat", text(row(feed, 0), R.id.ca_content));
        assertEquals("0 Likes", text(row(feed, 0), R.id.card_like));
        // The like icon is checked through the image model handed to the image loader, since the
        // view itself holds no resource id to compare.
        assertEquals(R.drawable.like, glideModel(row(feed, 0).findViewById(R.id.like_image)));

        RecyclerView.Adapter<?> before = feed.getAdapter();
        row(feed, 0).findViewById(R.id.like_image).performClick();
        // After a like, the screen rebuilds the list with a new adapter. Waiting for a new adapter
        // is therefore how the test knows the reload has finished.
        waitFor(() -> feed.getAdapter() != before);
        assertEquals("Post liked", ShadowToast.getTextOfLatestToast());
        assertEquals("1 Like", text(row(feed, 0), R.id.card_like));
        assertEquals(R.drawable.unlike, glideModel(row(feed, 0).findViewById(R.id.like_image)));

        RecyclerView.Adapter<?> liked = feed.getAdapter();
        // Tapping the count label, not only the icon, also toggles the like. Here it undoes it,
        // bringing back "0 Likes" and the like icon.
        row(feed, 0).findViewById(R.id.card_like).performClick();
        waitFor(() -> feed.getAdapter() != liked);
        assertEquals("Post unliked", ShadowToast.getTextOfLatestToast());
        assertEquals("0 Likes", text(row(feed, 0), R.id.card_like));
        assertEquals(R.drawable.like, glideModel(row(feed, 0).findViewById(R.id.like_image)));
    }

    @Test
    public void feedOutlastsErrorRepliesFailedLoadsAndLeavingTheScreen() throws Exception {
        int me = signUp("Selvi");
        // With 31 posts, pages of ten give Art 31–22, Art 21–12, Art 11–2, then Art 1 alone on
        // page four.
        for (int i = 1; i <= 31; i++) server.addPost(me, 1, "Art " + i, PNG, "art.png");
        String feedCall = "get_home_news_feed_list";
        // An HTTP error on page 1 shows the alert.
        server.failNext(feedCall, 500);
        MainActivity main = start(MainActivity.class, new Intent());
        waitFor(() -> main.findViewById(R.id.alert_tv).getVisibility() == View.VISIBLE);

        // A refresh that fails stops the spinner.
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_layout);
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(swipe, "mListener");
        server.drop(feedCall, true);
        refresh.onRefresh();
        // An HTTP error reply shows the alert view. A call that fails outright instead shows a
        // "Failed" toast and must still stop the spinner.
        waitFor(() -> "Failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(swipe.isRefreshing());
        server.drop(feedCall, false);
        RecyclerView feed = main.findViewById(R.id.home_news_recycler_view);
        refresh.onRefresh();
        waitFor(() -> feed.getAdapter() != null);
        RecyclerView.Adapter<?> list = feed.getAdapter();

        // After a like whose feed reload fails, the end of the list still loads page 2.
        server.drop(feedCall, true);
        int toasts = ShadowToast.shownToastCount();
        row(feed, 0).findViewById(R.id.like_image).performClick();
        // Waiting for two more toasts means both the like's reply and the failed reload have been
        // handled before the end of the list is reached.
        waitFor(() -> ShadowToast.shownToastCount() == toasts + 2);
        server.drop(feedCall, false);
        row(feed, 0);
        feed.scrollBy(0, 100000);
        // The target count of 20 shows that page two was appended even though the reload after the
        // like failed.
        waitFor(() -> list.getItemCount() == 20);

        // Page 3 answers with an HTTP error: the end of the list is reached again; Reload loads page 3.
        server.failNext(feedCall, 500);
        row(feed, 0);
        feed.scrollBy(0, 100000);
        // An HTTP error on page three shows a snackbar with an action, not new rows.
        waitFor(() -> main.findViewById(R.id.snackbar_action) != null);
        // Moving up and back to the end reaches the list end again while the error is pending.
        // This must not break the later Reload.
        feed.scrollBy(0, -300);
        feed.scrollBy(0, 100000);
        main.findViewById(R.id.snackbar_action).performClick();
        waitFor(() -> list.getItemCount() > 20);
        // Reload fetches page three, giving 30 rows. Row 20 is the 21st newest post: 31 − 20 = Art
        // 11.
        assertEquals(30, list.getItemCount());
        assertEquals("Art 11", text(row(feed, 20), R.id.ca_content));

        // Leaving the screen while page 4 is loading, and the load failing, is quiet.
        server.drop(feedCall, true);
        feed.scrollBy(0, 100000);
        // Page four starts loading with a dialog. Switching tabs while the dropped call is pending
        // must close that dialog without further errors.
        Dialog loading = ShadowDialog.getLatestDialog();
        main.findViewById(R.id.bottom_navigation).findViewById(R.id.navigation_friends).performClick();
        // Runs the fragment swap now, so that the home fragment is actually gone before the wait.
        main.getSupportFragmentManager().executePendingTransactions();
        waitFor(() -> !loading.isShowing());
        server.drop(feedCall, false);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void reboundRowsShowTheirOwnTitleLabelAndPicture() {
        HomeActivity screen = start(HomeActivity.class, new Intent());
        FrameLayout parent = new FrameLayout(screen);
        Gson gson = new Gson();
        // The JSON uses single quotes, which Gson's default lenient reader accepts. The shared
        // post string is left unclosed so that each use can add its own title and image fields and
        // the closing brace.
        String post = "{'post_id':1,'user_id':1,'likes_count':0,'comments_count':0,'is_liked':'no','created_time':'2026-01-01 00:00:00'";
        // The first post has a title and an image and the second has an empty title and no image.
        // Binding both into one holder shows whether the second bind clears what the first set.
        NewsfeedData feed = gson.fromJson("{'results':[" + post + ",'title':'Kite','post_image':'" + server.url() + "kite.png'},"
                + post + ",'title':''}]}", NewsfeedData.class);
        RecyclerView.Adapter home = new HomeRecyclerViewAdapter(screen, 1, "token", feed, null);
        RecyclerView.ViewHolder postRow = home.onCreateViewHolder(parent, 0);
        home.onBindViewHolder(postRow, 0);
        assertEquals(View.VISIBLE, postRow.itemView.findViewById(R.id.ca_content).getVisibility());
        home.onBindViewHolder(postRow, 1);
        // An empty title must hide the text, and a missing image must leave the image loader with
        // no model (null) rather than the previous row's picture.
        assertEquals(View.GONE, postRow.itemView.findViewById(R.id.ca_content).getVisibility());
        assertNull(glideModel(postRow.itemView.findViewById(R.id.card_content)));

        RecyclerView.Adapter followers = new FollowerRecyclerViewAdapter(screen, 1, "token", Arrays.asList(
                gson.fromJson("{'user_id':2,'is_friend':'yes'}", FollowersDatum.class),
                gson.fromJson("{'user_id':3,'is_friend':'no'}", FollowersDatum.class)));
        RecyclerView.ViewHolder followerRow = followers.onCreateViewHolder(parent, 0);
        followers.onBindViewHolder(followerRow, 0);
        // The button label comes from is_friend: "yes" gives "UnFriend" and "no" gives "Add
        // Friend", rechecked on the same reused row.
        assertEquals("UnFriend", text(followerRow.itemView, R.id.add_friend_btn));
        followers.onBindViewHolder(followerRow, 1);
        assertEquals("Add Friend", text(followerRow.itemView, R.id.add_friend_btn));

        String picture = server.url() + "me.png";
        String withPicture = "{'user_id':2,'profile_pic':'" + picture + "'}", without = "{'user_id':3}";
        SearchListViewAdapter search = new SearchListViewAdapter(screen, new ArrayList<>(Arrays.asList(
                gson.fromJson(withPicture, SearchUserListDatum.class), gson.fromJson(without, SearchUserListDatum.class))));
        View searchRow = search.getView(0, null, parent);
        assertEquals(picture, glideModel(searchRow.findViewById(R.id.imageUser)));
        // Passing the first row's view back as the convertView reuses it, as a ListView would. The
        // row without profile_pic must fall back to the default person icon.
        search.getView(1, searchRow, parent);
        assertEquals(R.drawable.ic_person_black_24dp, glideModel(searchRow.findViewById(R.id.imageUser)));

        CommentAdapter comments = new CommentAdapter(screen, Arrays.asList(
                gson.fromJson(withPicture, Comment.class), gson.fromJson(without, Comment.class)));
        CommentAdapter.CommentViewHolder commentRow = comments.onCreateViewHolder(parent, 0);
        comments.onBindViewHolder(commentRow, 0);
        comments.onBindViewHolder(commentRow, 1);
        // Only the final state is checked: after the second bind, the comment without a picture
        // shows the default icon.
        assertEquals(R.drawable.ic_person_black_24dp, glideModel(commentRow.itemView.findViewById(R.id.comment_user_img)));
    }

    private static int fan() {
        // Each fan gets a fresh mobile number, so repeated calls create separate users who can
        // each like the same post.
        return server.addUser("Fan", newMobile(), "secret1");
    }

    private static Fragment shown(MainActivity main) {
        // The tab screens are swapped into frame_container, so whichever fragment sits there is
        // the one shown.
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Taps a tab of the bottom navigation. */
    private static void tab(MainActivity main, int id) {
        main.findViewById(R.id.bottom_navigation).findViewById(id).performClick();
        waitFor(() -> true);
    }
}
