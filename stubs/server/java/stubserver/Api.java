// Stand-in for the app's web service (the real one can't be had here): the endpoints of
// Network/ApiServices.java, working on users, tokens, posts, likes, comments, follows, friendships,
// notifications and feedback kept in memory. Replies use the JSON keys of the app's Model classes.
package stubserver;

import com.google.gson.*;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Supplier;

/**
 * Keeps every piece of service state in memory: users, tokens, posts with their likes and
 * comments, follows, friendships, requests, notices, images and feedback. A request enters through
 * the synchronized call method. If its endpoint is in the dropped set, call gives HTTP 0 and no
 * body. A status queued by failNext is returned once and then removed. Otherwise route hands the
 * request to one handler per endpoint name; handlers check parameters and the token and throw Fail
 * with a status, which call sends either as that HTTP status or, for endpoints in ERRORS_IN_BODY,
 * as HTTP 200 carrying statusCode in the body. The constructor throws IllegalStateException unless
 * categories.json and admin_notifications.json can be read through StubServer.readData.
 */
final class Api {

    static final int PAGE_SIZE = 10;
    private static final Gson JSON = new Gson();

    /** Endpoints whose screens read the body even on failure: errors go out as HTTP 200 with the body's own statusCode. */
    private static final Set<String> ERRORS_IN_BODY = Set.of("check_mobile_number", "reset_password", "get_user_details",
            "user_posts", "delete_post", "get_home_news_feed_list", "get_post_details", "get_user_notifications");

    record Reply(int http, Object json) { }

    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Fail(int code, String message) { super(message, null, false, false); this.code = code; }
    }

    private static final class User {
        int id;
        long mobile;
        String name, password, email = "", dob = "", status = "", pic; // pic: image name or null
    }

    private record Comment(int userId, String text, long time) { }

    private static final class Post {
        int id, userId, categoryId;
        String title, image;
        long time;
        final Set<Integer> likes = new LinkedHashSet<>();
        final List<Comment> comments = new ArrayList<>();
    }

    private record Notice(int toUser, int fromUser, boolean forPost, int postId, String message, long time) { }

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);

    private final Supplier<String> base;
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, User> users = new TreeMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<Integer, Post> posts = new TreeMap<>();
    private final List<Notice> notices = new ArrayList<>();
    private final Map<Integer, Set<Integer>> following = new HashMap<>(); // user -> users they follow
    private final Map<Integer, Set<Integer>> friendsOf = new HashMap<>();
    private final Map<Integer, Set<Integer>> requestsSent = new HashMap<>(); // from -> to
    private final Map<String, byte[]> images = new HashMap<>();
    private final List<String> feedbacks = new ArrayList<>();
    private final Map<Integer, String> categories = new LinkedHashMap<>();
    private final JsonArray adminNotifications;
    private boolean adminHidden; // a test's "none"
    private final Map<String, Integer> failNext = new HashMap<>(); // endpoint -> HTTP status of its next reply
    private final Set<String> dropped = new HashSet<>(); // endpoints whose calls go unanswered
    private int nextUser = 1, nextPost = 1, nextImage = 1;

    Api(Supplier<String> base) {
        this.base = base;
        for (JsonElement e : loadArray("categories.json")) {
            JsonObject o = e.getAsJsonObject();
            int id = o.has("category_id") ? o.get("category_id").getAsInt() : categories.size() + 1;
            categories.put(id, o.get("category_name").getAsString());
        }
        adminNotifications = loadArray("admin_notifications.json");
        images.put("admin_welcome.png", samplePng());
    }

    /** A small picture drawn in code, shown by the first admin notification. */
    private static byte[] samplePng() {
        java.awt.image.BufferedImage im = new java.awt.image.BufferedImage(32, 32, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int[] colours = {0xFFC107, 0x4CAF50, 0x2196F3, 0xE91E63};
        for (int y = 0; y < 32; y++) for (int x = 0; x < 32; x++) im.setRGB(x, y, colours[x / 16 + (y / 16) * 2]);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try { javax.imageio.ImageIO.write(im, "png", out); } catch (java.io.IOException e) { throw new IllegalStateException(e); }
        return out.toByteArray();
    }

    private static JsonArray loadArray(String name) {
        String text = StubServer.readData(name);
        if (text == null) throw new IllegalStateException("stub server data file missing: " + name);
        JsonArray out = new JsonArray();
        for (JsonElement e : JSON.fromJson(text, JsonArray.class)) {
            if (!e.getAsJsonObject().has("_comment")) out.add(e); // the file's leading comment entry
        }
        return out;
    }

    // ---- dispatch ----

    synchronized Reply call(StubServer.Req r) {
        if (dropped.contains(r.endpoint)) return new Reply(0, null);
        Integer forced = failNext.remove(r.endpoint);
        if (forced != null) return new Reply(forced, msg(forced, "Service unavailable"));
        try {
            return new Reply(200, route(r));
        } catch (Fail f) {
            Map<String, Object> body = msg(f.code, f.getMessage());
            if (!ERRORS_IN_BODY.contains(r.endpoint)) return new Reply(f.code, body);
            if (r.endpoint.equals("get_home_news_feed_list")) body.put("results", new ArrayList<>());
            return new Reply(200, body);
        }
    }

    private Object route(StubServer.Req r) {
        switch (r.endpoint) {
            case "check_mobile_number": return checkMobile(r);
            case "user_registration": return register(r);
            case "user_login": return login(r);
            case "logout": return logout(r);
            case "reset_password": return resetPassword(r);
            case "change_password": return changePassword(r);
            case "profile_update": return profileUpdate(r);
            case "status_update": return statusUpdate(r);
            case "get_user_details": return userDetails(r);
            case "get_profile_edit_details": return profileEditDetails(r);
            case "update_profile_pic": return profilePic(r);
            case "get_all_categories": return categories();
            case "user_posts": return newPost(r);
            case "my_posts": return myPosts(r);
            case "delete_post": return deletePost(r);
            case "get_home_news_feed_list": return feed(r);
            case "post_likes": return like(r);
            case "post_comments": return comment(r);
            case "get_post_details": return postDetails(r);
            case "visitor_post_lists": return visitorPosts(r);
            case "get_reg_users_list": return allUsers();
            case "visitor_user_profile": return visitorProfile(r);
            case "make_user_following": return follow(r);
            case "make_user_unfollow": return unfollow(r);
            case "user_friendship_status": return friendship(r);
            case "following_details": return followingList(r);
            case "follower_details": return followerList(r);
            case "get_friends_details": return friendsList(r);
            case "get_user_notifications": return notifications(r);
            case "get_admin_notifications": return adminNotifications(r);
            case "get_notifications_count": return notificationCount(r);
            case "post_user_feedbacks": return feedback(r);
            default: throw new Fail(404, "Unknown endpoint: " + r.endpoint);
        }
    }

    // ---- accounts ----

    private Object checkMobile(StubServer.Req r) {
        long mobile = mobile(str(r, "mobile_number"));
        return userIdOf(mobile) == null ? msg(200, "MobileNumber Not Exists") : msg(409, "MobileNumber Exists");
    }

    private Object register(StubServer.Req r) {
        JsonObject o;
        try {
            o = JSON.fromJson(new String(r.body, StandardCharsets.UTF_8), JsonObject.class);
            if (o == null) throw new Fail(400, "Invalid registration data");
        } catch (com.google.gson.JsonParseException e) {
            throw new Fail(400, "Invalid registration data");
        }
        String name = jsonStr(o, "user_name"), password = jsonStr(o, "password");
        if (name.trim().isEmpty()) throw new Fail(400, "User name is required");
        if (password.isEmpty()) throw new Fail(400, "Password is required");
        long mobile = mobile(jsonStr(o, "mobile_number"));
        if (userIdOf(mobile) != null) throw new Fail(409, "MobileNumber Exists");
        int id = addUser(name.trim(), mobile, password);
        return msg(200, "Registration successful", "user_id", id);
    }

    private Object login(StubServer.Req r) {
        long mobile = mobile(str(r, "mobile_number"));
        String password = secret(r, "password");
        Integer id = userIdOf(mobile);
        if (id == null) throw new Fail(404, "MobileNumber Not Exists");
        User u = users.get(id);
        if (!u.password.equals(password)) throw new Fail(401, "Invalid password");
        Map<String, Object> d = map("user_id", String.valueOf(u.id), "user_name", u.name, "mobile_number", u.mobile, "token", issueToken(u.id));
        return msg(200, "Login successful", "results", List.of(d));
    }

    private Object logout(StubServer.Req r) {
        auth(r, "user_id");
        tokens.remove(r.query.get("token"));
        return msg(200, "Logged out successfully");
    }

    private Object resetPassword(StubServer.Req r) {
        long mobile = mobile(str(r, "mobile_number"));
        String password = secret(r, "password");
        if (password.trim().isEmpty()) throw new Fail(400, "Password is required");
        Integer id = userIdOf(mobile);
        if (id == null) throw new Fail(404, "MobileNumber Not Exists");
        users.get(id).password = password;
        tokens.values().removeIf(id::equals);
        return msg(200, "Password reset successfully");
    }

    private Object changePassword(StubServer.Req r) {
        User u = auth(r, "user_id");
        String old = secret(r, "old_password"), neu = secret(r, "new_password");
        if (!u.password.equals(old)) throw new Fail(400, "Old password is incorrect");
        if (neu.trim().isEmpty()) throw new Fail(400, "New password is required");
        u.password = neu;
        return msg(200, "Password changed successfully");
    }

    private Object profileUpdate(StubServer.Req r) {
        User u = auth(r, "user_id");
        String name = str(r, "user_name").trim();
        if (name.isEmpty()) throw new Fail(400, "User name is required");
        long mobile = mobile(str(r, "mobile_number"));
        Integer owner = userIdOf(mobile);
        if (owner != null && owner != u.id) throw new Fail(409, "MobileNumber Exists");
        u.name = name;
        u.mobile = mobile;
        u.email = r.query.getOrDefault("email_id", "").trim();
        u.dob = r.query.getOrDefault("date_of_birth", "").trim();
        return msg(200, "Profile updated successfully");
    }

    private Object statusUpdate(StubServer.Req r) {
        User u = auth(r, "user_id");
        String status = str(r, "status").trim();
        if (status.isEmpty()) throw new Fail(400, "Status is required");
        u.status = status;
        return msg(200, "Status updated successfully");
    }

    private Object userDetails(StubServer.Req r) {
        User u = auth(r, "user_id");
        return msg(200, "User details", "results", List.of(person(u)));
    }

    private Object profileEditDetails(StubServer.Req r) {
        User u = auth(r, "user_id");
        Map<String, Object> d = person(u);
        put(d, "email_id", u.email, "mobile_number", u.mobile, "date_of_birth", u.dob, "post_count", postCount(u.id));
        int likes = 0;
        for (Post p : posts.values()) if (p.userId == u.id) likes += p.likes.size();
        put(d, "likes_count", likes, "friends_count", set(friendsOf, u.id).size());
        return msg(200, "Profile details", "results", d);
    }

    private Object profilePic(StubServer.Req r) {
        User u = auth(r, "user_id");
        StubServer.Part part = filePart(r, "profile_pic");
        String old = u.pic;
        u.pic = storeImage("profile_" + u.id, part);
        if (old != null) images.remove(old);
        return msg(200, "Profile picture updated successfully", "profile_pic", imageUrl(u.pic));
    }

    // ---- posts ----

    private Object categories() {
        List<Object> list = new ArrayList<>();
        categories.forEach((id, name) -> list.add(map("category_id", id, "category_name", name)));
        return msg(200, "Categories", "results", list);
    }

    private Object newPost(StubServer.Req r) {
        User u = auth(r, "user_id");
        int category = intParam(r, "category_id");
        if (!categories.containsKey(category)) throw new Fail(400, "Unknown category");
        int id = addPost(u.id, category, r.query.getOrDefault("title", "").trim(), null, null, filePart(r, "post_image"));
        return msg(200, "Post uploaded successfully", "post_id", id, "post_image", imageUrl(posts.get(id).image));
    }

    private Object myPosts(StubServer.Req r) {
        User u = auth(r, "user_id");
        List<Object> list = new ArrayList<>();
        for (Post p : postsNewestFirst(u.id)) {
            list.add(map("post_id", p.id, "post_image", imageUrl(p.image), "title", p.title,
                    "likes_count", p.likes.size(), "comments_count", p.comments.size()));
        }
        return msg(200, list.isEmpty() ? "No posts yet" : "My posts", "data", list);
    }

    private Object deletePost(StubServer.Req r) {
        User u = auth(r, "user_id");
        Post p = post(intParam(r, "post_id"));
        if (p.userId != u.id) throw new Fail(403, "You can delete only your own posts");
        posts.remove(p.id);
        images.remove(p.image);
        notices.removeIf(n -> n.forPost() && n.postId() == p.id);
        return msg(200, "Post deleted successfully");
    }

    private Object feed(StubServer.Req r) {
        User u = auth(r, "user_id");
        int page = Math.max(1, r.query.containsKey("page") ? intParam(r, "page") : 1);
        List<Post> all = postsNewestFirst(null);
        int last = Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        List<Object> list = new ArrayList<>();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) {
            Post p = all.get(i);
            User a = users.get(p.userId);
            list.add(map("post_id", p.id, "user_id", a.id, "user_name", a.name, "status", a.status,
                    "profile_pic", imageUrl(a.pic), "title", p.title, "post_image", imageUrl(p.image),
                    "created_time", time(p.time), "is_liked", yesNo(p.likes.contains(u.id)),
                    "likes_count", p.likes.size(), "comments_count", p.comments.size(), "category_id", p.categoryId));
        }
        String pageUrl = base.get() + "get_home_news_feed_list.php?page=";
        return msg(200, all.isEmpty() ? "No posts yet" : "News feed", "results", list,
                "prev_page_number", page > 1 ? page - 1 : null, "next_page_number", page < last ? page + 1 : null,
                "prev_page_url", page > 1 ? pageUrl + (page - 1) : null, "next_page_url", page < last ? pageUrl + (page + 1) : null,
                "last_page_number", last);
    }

    private Object like(StubServer.Req r) {
        User u = auth(r, "liked_user_id");
        Post p = post(intParam(r, "post_id"));
        String status = str(r, "status").trim().toLowerCase();
        String message;
        if (status.equals("like")) {
            if (!p.likes.add(u.id)) throw new Fail(409, "You already liked this post");
            notice(p.userId, u.id, true, p.id, u.name + " liked your post");
            message = "Post liked";
        } else if (status.equals("unlike")) {
            if (!p.likes.remove(u.id)) throw new Fail(409, "You have not liked this post");
            message = "Post unliked";
        } else {
            throw new Fail(400, "Unknown like status: " + status);
        }
        return msg(200, message, "is_liked", yesNo(p.likes.contains(u.id)), "likes_count", p.likes.size());
    }

    private Object comment(StubServer.Req r) {
        User u = auth(r, "commented_user_id");
        Post p = post(intParam(r, "post_id"));
        String text = str(r, "comment").trim();
        if (text.isEmpty()) throw new Fail(400, "Comment is required");
        p.comments.add(new Comment(u.id, text, System.currentTimeMillis()));
        notice(p.userId, u.id, true, p.id, u.name + " commented on your post");
        return msg(200, "Comment added successfully", "comments_count", p.comments.size());
    }

    private Object postDetails(StubServer.Req r) {
        User u = auth(r, "user_id");
        Post p = post(intParam(r, "post_id"));
        User a = users.get(p.userId);
        Map<String, Object> d = map("post_id", p.id, "user_id", a.id, "user_name", a.name, "profile_pic", imageUrl(a.pic),
                "title", p.title, "post_image", imageUrl(p.image), "created_time", time(p.time),
                "likes_count", p.likes.size(), "comments_count", p.comments.size(), "is_liked", yesNo(p.likes.contains(u.id)));
        List<Object> comments = new ArrayList<>();
        for (Comment c : p.comments) {
            User cu = users.get(c.userId());
            comments.add(map("user_id", cu.id, "user_name", cu.name, "comment", c.text(),
                    "created_time", time(c.time()), "profile_pic", imageUrl(cu.pic)));
        }
        return msg(200, "Post details", "results", d, "comments", comments);
    }

    private Object visitorPosts(StubServer.Req r) {
        auth(r, "user_id");
        User v = user(intParam(r, "visitor_user_id"));
        List<Object> list = new ArrayList<>();
        for (Post p : postsNewestFirst(v.id)) list.add(map("post_id", p.id, "post_image", imageUrl(p.image)));
        return listReply("Posts", "No posts yet", list);
    }

    // ---- people ----

    private Object allUsers() {
        List<Object> list = new ArrayList<>();
        for (User u : users.values()) list.add(person(u));
        return msg(200, "Registered users", "results", list);
    }

    private Object visitorProfile(StubServer.Req r) {
        User me = auth(r, "user_id");
        User v = user(intParam(r, "visitor_user_id"));
        boolean own = me.id == v.id;
        Map<String, Object> d = person(v);
        put(d, "post_count", postCount(v.id), "followers_count", followersOf(v.id).size(),
                "following_count", set(following, v.id).size(), "friends_count", set(friendsOf, v.id).size(),
                "own_profile", yesNo(own), "is_follower", yesNo(follows(v.id, me.id)),
                "is_following", yesNo(follows(me.id, v.id)), "is_friend", own ? "" : friendLabel(me.id, v.id));
        List<Object> recent = new ArrayList<>();
        for (Post p : postsNewestFirst(v.id)) {
            if (recent.size() == 3) break;
            recent.add(map("post_id", p.id, "post_image", imageUrl(p.image)));
        }
        return msg(200, "User profile", "results", d, "recent_posts", recent);
    }

    /** The label UserIndivitualProfileActivity shows on its friend button and acts on. */
    private String friendLabel(int me, int other) {
        if (friends(me, other)) return "Friends";
        if (requested(me, other)) return "Request Sent";
        if (requested(other, me)) return "Accept Friend";
        return "Add Friend";
    }

    private Object follow(StubServer.Req r) {
        User me = auth(r, "user_id");
        User v = user(intParam(r, "follow_user_id"));
        if (v.id == me.id) throw new Fail(400, "You cannot follow yourself");
        if (!set(following, me.id).add(v.id)) throw new Fail(409, "You are already following " + v.name);
        notice(v.id, me.id, false, 0, me.name + " started following you");
        return msg(200, "You are now following " + v.name);
    }

    private Object unfollow(StubServer.Req r) {
        User me = auth(r, "user_id");
        User v = user(intParam(r, "unfollow_user_id"));
        if (!set(following, me.id).remove(v.id)) throw new Fail(404, "You are not following " + v.name);
        return msg(200, "You unfollowed " + v.name);
    }

    private Object friendship(StubServer.Req r) {
        User me = auth(r, "user_id");
        User f = user(intParam(r, "friend_id"));
        if (f.id == me.id) throw new Fail(400, "You cannot be your own friend");
        String status = str(r, "status").trim().toLowerCase();
        switch (status) {
            case "request":
                if (friends(me.id, f.id)) throw new Fail(409, "You are already friends with " + f.name);
                if (requested(f.id, me.id)) return acceptFriend(me, f); // they asked first: this makes you friends
                if (!set(requestsSent, me.id).add(f.id)) throw new Fail(409, "Friend request already sent to " + f.name);
                notice(f.id, me.id, false, 0, me.name + " sent you a friend request");
                return msg(200, "Friend request sent to " + f.name);
            case "accept":
                if (!requested(f.id, me.id)) throw new Fail(404, "No friend request from " + f.name);
                return acceptFriend(me, f);
            case "unfriend":
                if (set(friendsOf, me.id).remove(f.id)) {
                    set(friendsOf, f.id).remove(me.id);
                    return msg(200, "You unfriended " + f.name);
                }
                if (set(requestsSent, me.id).remove(f.id) | set(requestsSent, f.id).remove(me.id)) {
                    return msg(200, "Friend request cancelled");
                }
                throw new Fail(404, "You are not friends with " + f.name);
            default:
                throw new Fail(400, "Unknown friendship status: " + status);
        }
    }

    private Object acceptFriend(User me, User f) {
        set(requestsSent, f.id).remove(me.id);
        set(requestsSent, me.id).remove(f.id);
        set(friendsOf, me.id).add(f.id);
        set(friendsOf, f.id).add(me.id);
        notice(f.id, me.id, false, 0, me.name + " accepted your friend request");
        return msg(200, "You are now friends with " + f.name);
    }

    private Object followingList(StubServer.Req r) {
        User me = auth(r, "user_id");
        List<Object> list = new ArrayList<>();
        for (int id : sorted(set(following, me.id))) list.add(person(users.get(id)));
        return listReply("Following", "You are not following anyone yet", list, "following_count", list.size());
    }

    private Object followerList(StubServer.Req r) {
        User me = auth(r, "user_id");
        List<Object> list = new ArrayList<>();
        for (int id : sorted(followersOf(me.id))) {
            Map<String, Object> d = person(users.get(id));
            d.put("is_friend", yesNo(friends(me.id, id)));
            list.add(d);
        }
        return listReply("Followers", "No followers yet", list, "followers_count", list.size());
    }

    private Object friendsList(StubServer.Req r) {
        User me = auth(r, "user_id");
        List<Object> list = new ArrayList<>();
        for (int id : sorted(set(friendsOf, me.id))) list.add(person(users.get(id)));
        return listReply("Friends", "No friends yet", list, "friends_count", list.size());
    }

    // ---- notifications and feedback ----

    private Object notifications(StubServer.Req r) {
        User me = auth(r, "user_id");
        List<Object> list = new ArrayList<>();
        for (int i = notices.size() - 1; i >= 0; i--) {
            Notice n = notices.get(i);
            if (n.toUser() != me.id) continue;
            list.add(map("notification_message", n.message(), "is_for_post", n.forPost() ? "Yes" : "No",
                    "post_id", n.postId(), "user_id", n.fromUser(), "created_time", time(n.time())));
        }
        return listReply("Notifications", "No notifications yet", list);
    }

    private Object adminNotifications(StubServer.Req r) {
        auth(r, "user_id");
        List<Object> list = new ArrayList<>();
        for (JsonElement e : adminHidden ? new JsonArray() : adminNotifications) {
            Map<String, Object> d = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                d.put(f.getKey(), f.getValue().isJsonNull() ? null : f.getValue().getAsString().replace("{base}", base.get()));
            }
            list.add(d);
        }
        return listReply("Admin notifications", "No notifications yet", list);
    }

    private Object notificationCount(StubServer.Req r) {
        User me = auth(r, "user_id");
        int mine = 0;
        for (Notice n : notices) if (n.toUser() == me.id) mine++;
        return msg(200, "Notification count", "user_notification_count", mine, "admin_notification_count", adminHidden ? 0 : adminNotifications.size());
    }

    private Object feedback(StubServer.Req r) {
        auth(r, "user_id");
        String text = str(r, "feedback").trim();
        if (text.isEmpty()) throw new Fail(400, "Feedback is required");
        feedbacks.add(text);
        return msg(200, "Thank you for your feedback");
    }

    // ---- state helpers (also behind StubServer's accessors) ----

    synchronized List<String> feedbacks() { return List.copyOf(feedbacks); }

    synchronized void hideAdminNotifications(boolean hidden) { adminHidden = hidden; }

    synchronized void failNext(String endpoint, int http) { failNext.put(endpoint, http); }

    synchronized void drop(String endpoint, boolean dropped) {
        if (dropped) this.dropped.add(endpoint);
        else this.dropped.remove(endpoint);
    }

    synchronized boolean tokenValid(int userId, String token) {
        return token != null && Integer.valueOf(userId).equals(tokens.get(token));
    }

    synchronized Integer userIdOf(long mobile) {
        for (User u : users.values()) if (u.mobile == mobile) return u.id;
        return null;
    }

    synchronized boolean follows(int a, int b) { return set(following, a).contains(b); }
    synchronized boolean friends(int a, int b) { return set(friendsOf, a).contains(b); }
    synchronized boolean requested(int from, int to) { return set(requestsSent, from).contains(to); }

    synchronized int postCount(int userId) { return postsNewestFirst(userId).size(); }

    synchronized byte[] image(String name) { return images.get(name); }

    synchronized int addUser(String name, long mobile, String password) {
        if (userIdOf(mobile) != null) throw new IllegalArgumentException("mobile number already registered");
        User u = new User();
        u.id = nextUser++; u.name = name; u.mobile = mobile; u.password = password;
        users.put(u.id, u);
        return u.id;
    }

    synchronized String issueToken(int userId) {
        if (!users.containsKey(userId)) throw new IllegalArgumentException("no user " + userId);
        String token = String.format("%032x", new java.math.BigInteger(1, bytes16()));
        tokens.put(token, userId);
        return token;
    }

    private byte[] bytes16() { byte[] b = new byte[16]; random.nextBytes(b); return b; }

    synchronized int addPost(int userId, int categoryId, String title, byte[] image, String fileName) {
        return addPost(userId, categoryId, title, image, fileName, null);
    }

    private int addPost(int userId, int categoryId, String title, byte[] image, String fileName, StubServer.Part part) {
        if (part == null) { part = new StubServer.Part(); part.filename = fileName; part.data = image; }
        Post p = new Post();
        p.image = storeImage("post_" + userId, part);
        p.id = nextPost++; p.userId = userId; p.categoryId = categoryId; p.title = title == null ? "" : title;
        p.time = System.currentTimeMillis();
        posts.put(p.id, p);
        return p.id;
    }

    // ---- small helpers ----

    private String storeImage(String prefix, StubServer.Part part) {
        if (part == null || part.data == null || part.data.length == 0) throw new Fail(400, "Image is required");
        String type = contentType(part.filename == null ? "" : part.filename, part.data);
        if (!type.startsWith("image/")) throw new Fail(400, "The file is not an image");
        String name = prefix + "_" + (nextImage++) + "." + type.substring(6).replace("jpeg", "jpg");
        images.put(name, part.data);
        return name;
    }

    /** The named file part, or else the first part that carries a file name. */
    private static StubServer.Part filePart(StubServer.Req r, String name) {
        StubServer.Part p = r.parts.get(name);
        if (p != null) return p;
        for (StubServer.Part q : r.parts.values()) if (q.filename != null) return q;
        return null;
    }

    static String contentType(String name, byte[] d) {
        if (d.length >= 4 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') return "image/png";
        if (d.length >= 3 && (d[0] & 0xff) == 0xFF && (d[1] & 0xff) == 0xD8 && (d[2] & 0xff) == 0xFF) return "image/jpeg";
        if (d.length >= 4 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F' && d[3] == '8') return "image/gif";
        if (d.length >= 12 && d[0] == 'R' && d[1] == 'I' && d[8] == 'W' && d[9] == 'E' && d[10] == 'B' && d[11] == 'P') return "image/webp";
        String n = name.toLowerCase();
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        if (n.endsWith(".json")) return "application/json";
        return "application/octet-stream";
    }

    private User auth(StubServer.Req r, String idKey) {
        int id = intParam(r, idKey);
        if (!tokenValid(id, r.query.get("token"))) throw new Fail(401, "Invalid token");
        return users.get(id);
    }

    private User user(int id) {
        User u = users.get(id);
        if (u == null) throw new Fail(404, "User not found");
        return u;
    }

    private Post post(int id) {
        Post p = posts.get(id);
        if (p == null) throw new Fail(404, "Post not found");
        return p;
    }

    private List<Post> postsNewestFirst(Integer userId) {
        List<Post> list = new ArrayList<>();
        for (Post p : posts.values()) if (userId == null || p.userId == userId) list.add(0, p);
        return list;
    }

    private Set<Integer> followersOf(int id) {
        Set<Integer> s = new HashSet<>();
        following.forEach((who, set) -> { if (set.contains(id)) s.add(who); });
        return s;
    }

    private void notice(int to, int from, boolean forPost, int postId, String message) {
        if (to != from) notices.add(new Notice(to, from, forPost, postId, message, System.currentTimeMillis()));
    }

    private Map<String, Object> person(User u) {
        return map("user_id", u.id, "user_name", u.name, "status", u.status, "profile_pic", imageUrl(u.pic));
    }

    /** A list reply; the list key is left null when empty, which the screens show as their empty state. */
    private static Map<String, Object> listReply(String message, String emptyMessage, List<Object> list, Object... more) {
        return put(msg(200, list.isEmpty() ? emptyMessage : message, "results", list.isEmpty() ? null : list), more);
    }

    private String imageUrl(String name) { return name == null ? null : base.get() + "images/" + name; }

    private static String time(long ms) { return TIME.format(Instant.ofEpochMilli(ms)); }

    private static String yesNo(boolean b) { return b ? "yes" : "no"; }

    private static Set<Integer> set(Map<Integer, Set<Integer>> m, int id) { return m.computeIfAbsent(id, k -> new HashSet<>()); }

    private static List<Integer> sorted(Set<Integer> s) { List<Integer> l = new ArrayList<>(s); l.sort(null); return l; }

    static Map<String, Object> msg(int code, String message, Object... more) {
        return put(map("statusCode", code, "message", message), more);
    }

    private static Map<String, Object> map(Object... kv) {
        return put(new LinkedHashMap<>(), kv);
    }

    private static Map<String, Object> put(Map<String, Object> m, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String str(StubServer.Req r, String key) {
        String v = r.query.get(key);
        if (v == null) throw new Fail(400, "Missing parameter: " + key);
        return v;
    }

    /** A password: read from the form body only, never from the URL. */
    private static String secret(StubServer.Req r, String key) {
        String v = r.form.get(key);
        if (v == null) throw new Fail(400, "Missing parameter: " + key);
        return v;
    }

    private static int intParam(StubServer.Req r, String key) {
        try {
            return Integer.parseInt(str(r, key).trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, "Invalid parameter: " + key);
        }
    }

    private static long mobile(String s) {
        long m = s.trim().matches("\\d{1,18}") ? Long.parseLong(s.trim()) : 0;
        if (m <= 0) throw new Fail(400, "Invalid mobile number");
        return m;
    }

    private static String jsonStr(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }
}
