/*
 * Exercises posting and browsing posts under Robolectric: users and posts are made either through
 * sign-up or directly on the test server, the screens are started and driven by clicks, image
 * picks and dialog buttons, and what they show is compared with what the server holds or serves.
 * Error paths are provoked by calling server.failNext before a request, and each is checked by its
 * toast and by server.postCount staying unchanged. openShown and deleteShown both act on whatever
 * post the My Posts card shows at that moment, which is how the tests check that reloads keep card
 * and delete in step.
 */
package com.melvoria.kalainayam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.ChipGroup;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melvoria.kalainayam.Activities.MainActivity;
import com.melvoria.kalainayam.Activities.NewPostActivity;
import com.melvoria.kalainayam.Activities.UserIndivitualProfileActivity;
import com.melvoria.kalainayam.Activities.UserPostGalleryActivity;
import com.melvoria.kalainayam.Activities.VisitorPostFullViewActivity;
import com.melvoria.kalainayam.Activities.VisitorPostGalleryAcitivity;
import com.melvoria.kalainayam.Helper.PreferencesHelper;
import com.melvoria.kalainayam.Network.ApiServices;
import com.melvoria.kalainayam.Network.ServiceGenerator;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** New posts, a post's full view with comments, My Posts and a user's posts as a grid. */
public class PostTest extends AppTest {

    @Test
    @Config(shadows = FileImageDecoder.class)
    public void newPostIsUploadedWithItsCategoryAndShownInTheFeed() throws Exception {
        int me = signUp("Lila");
        // Camera and storage are granted up front so picking an image meets no permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity home = start(MainActivity.class, new Intent());
        home.findViewById(R.id.new_post_btn).performClick();
        // The intent the home screen started is reused, so the post screen gets whatever extras it
        // was given.
        NewPostActivity post = start(NewPostActivity.class, nextStarted(home));
        ChipGroup chips = post.findViewById(R.id.category_chipGroup);
        waitFor(() -> chips.getChildCount() == 5);
        assertEquals(View.VISIBLE, chips.getVisibility());
        assertEquals("Drawing", ((TextView) chips.getChildAt(0)).getText().toString());
        assertEquals("Craft", ((TextView) chips.getChildAt(2)).getText().toString());

        // The chip at index 2 is "Craft", and the feed later reports category_id 3, so the chip at
        // index i stands for category i + 1.
        chips.getChildAt(2).performClick();
        ((EditText) post.findViewById(R.id.title_et)).setText("Paper crane");
        pickImage(post, R.id.post_image);
        post.findViewById(R.id.post_btn).performClick();
        // A successful post starts the next screen; that intent is used to open the feed.
        Intent next = nextStarted(post);
        assertEquals("Post uploaded successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.postCount(me));

        MainActivity main = start(MainActivity.class, next);
        RecyclerView feed = main.findViewById(R.id.home_news_recycler_view);
        waitFor(() -> feed.getAdapter() != null);
        // The newest post is the feed's first row.
        View row = row(feed, 0);
        assertEquals("Paper crane", text(row, R.id.ca_content));
        assertEquals("Lila", text(row, R.id.card_user_name));
        String image = (String) glideModel(row.findViewById(R.id.card_content));
        // The image model is a URL, and the bytes served there must equal the PNG that was
        // uploaded.
        assertArrayEquals(PNG, get(image));
        String token = PreferencesHelper.getPreference(main, "userPreferences.token");
        // The feed is read as raw JSON with the stored token so category_id can be checked
        // straight from the reply.
        JsonObject newest = new Gson().fromJson(new String(get(server.url() + "get_home_news_feed_list.php?page=1&user_id="
                + me + "&token=" + token)), JsonObject.class).getAsJsonArray("results").get(0).getAsJsonObject();
        assertEquals(3, newest.get("category_id").getAsInt());
    }

    @Test
    public void newPostWithoutCategoryOrImageIsRefused() throws Exception {
        int me = signUp("Mani");
        NewPostActivity post = start(NewPostActivity.class, new Intent());
        ChipGroup chips = post.findViewById(R.id.category_chipGroup);
        waitFor(() -> chips.getChildCount() == 5);
        ((EditText) post.findViewById(R.id.title_et)).setText("Clay pot");

        // The category is checked before the image: without a chip the category toast shows, and
        // after picking one the image toast shows.
        post.findViewById(R.id.post_btn).performClick();
        assertEquals("Please select any one category", ShadowToast.getTextOfLatestToast());
        chips.getChildAt(3).performClick();
        post.findViewById(R.id.post_btn).performClick();
        assertEquals("Choose Your Image to upload", ShadowToast.getTextOfLatestToast());
        // A wait that always succeeds gives any request sent despite the refusal a chance to show
        // before the count and next-activity checks.
        waitFor(() -> true);
        assertEquals(0, server.postCount(me));
        assertNull(shadowOf(post).getNextStartedActivity());
    }

    @Test
    @Config(shadows = FileImageDecoder.class)
    public void newPostOutlastsErrorRepliesAndAFailedPick() throws Exception {
        int me = signUp("Guna");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The first screen's category load is answered with 500 and is only checked by its toast;
        // a second screen then loads normally.
        server.failNext("get_all_categories", 500);
        start(NewPostActivity.class, new Intent());
        waitFor(() -> "Try again later".equals(ShadowToast.getTextOfLatestToast()));

        NewPostActivity post = start(NewPostActivity.class, new Intent());
        ChipGroup chips = post.findViewById(R.id.category_chipGroup);
        waitFor(() -> chips.getChildCount() == 5);
        // The picker hands back no image, so the cropper answers with its error.
        post.findViewById(R.id.post_image).performClick();
        // The picker is answered by hand: RESULT_OK with an empty intent carries no image, so the
        // cropper finishes with its error code and the post screen receives that result.
        Intent toCropper = nextStarted(post);
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, toCropper).setup().get();
        shadowOf(crop).receiveResult(nextStarted(crop), Activity.RESULT_OK, new Intent());
        shadowOf(post).receiveResult(toCropper, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // An error result must leave filePath null.
        assertNull(post.filePath);

        chips.getChildAt(0).performClick();
        pickImage(post, R.id.post_image);
        // The category (index 0) and the image are valid, so the 500 on the upload itself is the
        // only reason the post fails.
        server.failNext("user_posts", 500);
        post.findViewById(R.id.post_btn).performClick();
        waitFor(() -> "Try again later".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, server.postCount(me));
        assertNull(shadowOf(post).getNextStartedActivity());
    }

    @Test
    public void fullViewShowsThePostAndTakesANewCommentButNotAnEmptyOne() throws Exception {
        long mobile = newMobile();
        // The author is made directly on the server; Arun, signed up last, is the viewer and
        // therefore the commenter.
        int author = server.addUser("Nila", mobile, "secret1");
        int id = server.addPost(author, 1, "Kolam", PNG, "kolam.png");
        // The author's comment is added through the API with a token issued for the author.
        ServiceGenerator.createService(ApiServices.class)
                .addNewComment(author, server.issueToken(author), id, author, "My first kolam").execute();
        signUp("Arun");

        VisitorPostFullViewActivity full = start(VisitorPostFullViewActivity.class, new Intent().putExtra("post_id", id));
        // The name is shown with a "Posted by " prefix and is read from the window's decor view.
        waitFor(() -> "Posted by Nila".equals(text(full.getWindow().getDecorView(), R.id.post_user_name)));
        View screen = full.getWindow().getDecorView();
        assertEquals("Kolam", text(screen, R.id.post_detail_title));
        // The date must read as yyyy-mm-dd hh:mm:ss.
        assertTrue(text(screen, R.id.post_detail_date_name).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertArrayEquals(PNG, get((String) glideModel(screen.findViewById(R.id.post_detail_img))));
        RecyclerView comments = full.findViewById(R.id.rv_comment);
        assertEquals(1, comments.getAdapter().getItemCount());
        assertEquals("Nila", text(row(comments, 0), R.id.comment_username));
        assertEquals("My first kolam", text(row(comments, 0), R.id.comment_content));

        // With the field empty the button only shows a toast.
        full.findViewById(R.id.post_detail_add_comment_btn).performClick();
        assertEquals("Please put some comment", ShadowToast.getTextOfLatestToast());

        EditText field = full.findViewById(R.id.post_detail_comment);
        field.setText("Lovely colours");
        full.findViewById(R.id.post_detail_add_comment_btn).performClick();
        // A new comment reloads the list to two items and clears the field; it shows last, under
        // the viewer's name.
        waitFor(() -> comments.getAdapter().getItemCount() == 2);
        assertEquals("", field.getText().toString());
        assertEquals("Arun", text(row(comments, 1), R.id.comment_username));
        assertEquals("Lovely colours", text(row(comments, 1), R.id.comment_content));

        // Post details answered with an HTTP error show a message.
        server.failNext("get_post_details", 500);
        start(VisitorPostFullViewActivity.class, new Intent().putExtra("post_id", id));
        waitFor(() -> "Failed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void myPostsPreviewsOpensAndDeletesTheShownPost() throws Exception {
        int me = signUp("Tara");
        // Three posts are made in order; the gallery opens on the newest, "Third".
        int first = server.addPost(me, 1, "First", PNG, "a.png");
        int second = server.addPost(me, 1, "Second", PNG, "b.png");
        int third = server.addPost(me, 1, "Third", PNG, "c.png");
        MainActivity main = start(MainActivity.class, new Intent());
        // The profile tab is reached by clicking its item view inside the bottom navigation,
        // rather than by setSelectedItemId as in PeopleTest.
        main.findViewById(R.id.bottom_navigation).findViewById(R.id.navigation_profile).performClick();
        waitFor(() -> main.findViewById(R.id.my_post_btn) != null);
        main.findViewById(R.id.my_post_btn).performClick();
        UserPostGalleryActivity mine = start(UserPostGalleryActivity.class, nextStarted(main));
        Gallery gallery = mine.findViewById(R.id.gallery);
        waitFor(() -> gallery.getAdapter() != null);
        assertEquals(3, gallery.getAdapter().getCount());
        View card = mine.findViewById(R.id.card_rel_layout);
        assertEquals("Third", text(card, R.id.image_title));
        assertEquals("0 Likes", text(card, R.id.card_like));
        assertEquals("0 Comments", text(card, R.id.card_comment));
        assertEquals(third, openShown(mine, card));

        // A delete answered with an HTTP error keeps the post.
        server.failNext("delete_post", 500);
        deleteShown(mine);
        waitFor(() -> "Try again later".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, server.postCount(me));

        // Delete on opening acts on the post shown.
        deleteShown(mine);
        // After "Third" is deleted the list reloads and the card moves to the next newest,
        // "Second".
        waitFor(() -> gallery.getAdapter().getCount() == 2);
        assertEquals("Post deleted successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Second", text(card, R.id.image_title));

        // The list is now Second, First, so position 1 is "First".
        tapGallery(gallery, 1);
        assertEquals("First", text(card, R.id.image_title));
        assertEquals(first, openShown(mine, card));
        deleteShown(mine);
        // Deleting "First" leaves one post, and the card falls back to "Second".
        waitFor(() -> gallery.getAdapter().getCount() == 1);

        // After the reload the card and delete act on the post then shown, not the one tapped before.
        assertEquals("Second", text(card, R.id.image_title));
        assertEquals(second, openShown(mine, card));
        deleteShown(mine);
        // After the last delete the alert shows, the gallery is GONE and the server holds none of
        // the user's posts.
        waitFor(() -> mine.findViewById(R.id.alert_tv).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, gallery.getVisibility());
        assertEquals(0, server.postCount(me));
    }

    @Test
    public void allPostsOfAUserShowAsAGridThatOpensAPost() throws Exception {
        // The author is made directly on the server; Ezhil, signed up last, is the one viewing.
        int author = server.addUser("Devi", newMobile(), "secret1");
        server.addPost(author, 1, "One", PNG, "1.png");
        server.addPost(author, 1, "Two", PNG, "2.png");
        int newest = server.addPost(author, 1, "Three", PNG, "3.png");
        signUp("Ezhil");
        UserIndivitualProfileActivity profile = start(UserIndivitualProfileActivity.class, new Intent().putExtra("user_id", author));
        waitFor(() -> "Posts ( 3 )".equals(text(profile.getWindow().getDecorView(), R.id.post_count)));
        // With three posts the view-all button is visible, unlike the single-post own profile in
        // PeopleTest.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.view_all_btn).getVisibility());
        profile.findViewById(R.id.view_all_btn).performClick();

        VisitorPostGalleryAcitivity grid = start(VisitorPostGalleryAcitivity.class, nextStarted(profile));
        RecyclerView cells = grid.findViewById(R.id.post_gallery_recyclerView);
        waitFor(() -> cells.getAdapter() != null);
        assertEquals(3, cells.getAdapter().getItemCount());
        row(cells, 0).findViewById(R.id.visitor_post_image).performClick();
        Intent full = nextStarted(grid);
        assertEquals(VisitorPostFullViewActivity.class.getName(), full.getComponent().getClassName());
        // The first cell is the newest post, so the full view opens with its id.
        assertEquals(newest, full.getIntExtra("post_id", 0));
    }

    private static void tapGallery(Gallery gallery, int position) {
        // The item view is built from the adapter and the position doubles as the item id, so the
        // click reaches the gallery's item listener without any touch events.
        gallery.performItemClick(gallery.getAdapter().getView(position, null, gallery), position, position);
    }

    /** Taps the preview card and returns the post id that the full view is opened with. */
    private static int openShown(Activity screen, View card) {
        card.performClick();
        Intent full = nextStarted(screen);
        assertEquals(VisitorPostFullViewActivity.class.getName(), full.getComponent().getClassName());
        return full.getIntExtra("post_id", 0);
    }

    /** Taps delete on the shown post and confirms with "Yes, Delete". */
    private static void deleteShown(Activity screen) {
        screen.findViewById(R.id.delete_post).performClick();
        // The latest dialog is the delete confirmation, cast to the androidx AlertDialog so its
        // positive button can be clicked.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
