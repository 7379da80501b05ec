/*
 * Drives TopicActivity, FavoritesActivity, MainActivity and PreviewActivity under Robolectric
 * against StandInServer, checking what rows show through their TextView texts and what leaves the
 * app through recorded requests and started intents. Each test begins with TestBackend.start(), so
 * server data changed in one test is back to the sample in the next. Screens are built through
 * Robolectric and waited on with TestBackend.await, which also runs the main looper.
 */
package com.taotao.doubanzhaofang;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belnonor.lightadapter.LightAdapter;
import com.google.gson.Gson;
import com.taotao.doubanzhaofang.data.CommentItem;
import com.taotao.doubanzhaofang.data.ContentItem;
import com.taotao.doubanzhaofang.data.House;
import com.taotao.doubanzhaofang.data.LineStationTag;
import com.taotao.doubanzhaofang.data.Prompt;
import com.taotao.doubanzhaofang.db.TableFavorite;
import com.taotao.doubanzhaofang.util.SPFUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import stub.StandInServer;
import uk.co.senab.photoview.PhotoView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 9 to 15: the topic screen, favorites, sharing, prompts and preview, against the stand-in
 * post site.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicJobsTest {
    /**
     * Reset by setUp; tests edit server.data before opening a screen to shape what it loads.
     */
    private StandInServer server;
    /**
     * The activity last built by start(); list, menu, started, sheetState and tap all act on it,
     * so each new start() moves them to that screen.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
    }

    /** A house of the sample data as the feed hands it over. */
    private House house(String city, int index) {
        // The Gson round trip turns the server's record into the app's House type as a new object,
        // so editing the result never touches server.data; the city code is set from the key it
        // was looked up under.
        Gson gson = new Gson();
        House house = gson.fromJson(gson.toJson(server.data.houses.get(city).get(index)), House.class);
        house.setCityCode(city);
        return house;
    }

    private Activity start(Class<? extends Activity> type, Intent intent) {
        return activity = Robolectric.buildActivity(type, intent).setup().get();
    }

    /** TopicActivity.launch from a screen of the app. */
    private void launchTopic(House house) {
        // A plain Activity acts as the caller so launch() builds its intent as the app does; that
        // started intent is then read back to build the topic screen.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        TopicActivity.launch(from, house);
        start(TopicActivity.class, shadowOf(from).getNextStartedActivity());
    }

    /** Opens the topic and waits for its header, body and first comments. */
    private RecyclerView openTopic(House house) throws Exception {
        launchTopic(house);
        RecyclerView list = list(R.id.list_topic);
        List data = ((LightAdapter) list.getAdapter()).getData();
        // Data holds the body and comment items only, since the header row and footer are extra
        // adapter positions; the wait ends once its last item is a CommentItem.
        assertTrue(TestBackend.await(() -> !data.isEmpty() && data.get(data.size() - 1) instanceof CommentItem));
        return list;
    }

    private RecyclerView list(int id) {
        return (RecyclerView) activity.findViewById(id).findViewById(R.id.super_recycler_list);
    }

    /** The texts that the row at position shows. */
    private static String row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Builds and binds a fresh holder rather than reading a laid-out row, so any position can
        // be read without scrolling; it shows what binding produces, not what is on screen.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return TestBackend.texts(holder.itemView);
    }

    /** The row at position as laid out in the list, to be tapped. */
    private static View attached(RecyclerView list, int position) throws Exception {
        // Rows off screen have no holder, and layout runs on the looper, so the holder is awaited
        // after scrolling.
        list.scrollToPosition(position);
        assertTrue(TestBackend.await(() -> list.findViewHolderForAdapterPosition(position) != null));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void menu(int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private int sheetState() {
        return BottomSheetBehavior.from(activity.findViewById(R.id.boom_sheet)).getState();
    }

    /** Taps the control in the panel that shows the text. */
    private void tap(int panel, String text) {
        // Takes the first match, so the text must appear in the panel, and once.
        ArrayList<View> found = new ArrayList<>();
        activity.findViewById(panel).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static void install(String packageName) {
        // Registers a bare package with the shadow package manager so the app's checks for that
        // package find it.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void topicLoadsHeaderBodyAndCommentsPageByPage() throws Exception {
        RecyclerView list = openTopic(house("021", 0));
        // Position 0 is the header row; body items start at 1, and with this post's five body
        // items the first comment is at 1 + 5 = 6.
        assertEquals("1号线莘庄站 整租一室户 3200元|lemon|2017-06-07 11:20:00|", row(list, 0));
        assertTrue(row(list, 1).startsWith("莘庄地铁站北广场步行8分钟"));
        assertEquals("房间|", row(list, 2));
        assertEquals("卫生间|", row(list, 4));
        assertTrue(row(list, 5).startsWith("房东人很好"));
        assertEquals("吃货小王|2017-06-08 08:00:00|顶一下|", row(list, 6));
        assertEquals("老周|2017-06-08 11:21:39|安静的树|有没有独立卫生间|还在的，欢迎私信|", row(list, 9));
        // 25 comments at 10 a page: the footer loads the two more pages, then there is no more
        LightAdapter adapter = (LightAdapter) list.getAdapter();
        // Each turn scrolls to the end so the footer is bound; the wait ends when data holds the 5
        // body items plus all 25 comments and the footer shows its end text.
        assertTrue(TestBackend.await(() -> {
            list.scrollToPosition(adapter.getItemCount() - 1);
            return adapter.getData().size() == 5 + 25 && row(list, adapter.getItemCount() - 1).equals("没有更多了|");
        }));
        // The first 10 comments came with the post, so two page requests follow, at start=10 and
        // start=20; the double slash comes from appending "/comments" to a housing URL that ends
        // with a slash.
        assertEquals(2, server.requests("GET", "/group/topic/100832//comments?start=").size());
        StandInServer.Comment last = server.data.houses.get("021").get(0).post.comments.get(24);
        // Comment index 24 sits at 1 header + 5 body + 24 = position 30.
        assertEquals(last.userName + "|" + last.time + "|" + last.text + "|", row(list, 1 + 5 + 24));
        // the house already had its create time: nothing is sent
        assertTrue(server.requests("PUT", "/houses").isEmpty());
    }

    @Test
    public void bodyKeepsItsTextAroundNestedImagesAndReadsLazyOnes() throws Exception {
        House house = house("021", 0);
        // Replacing the post's parts before opening sets the HTML the topic screen parses.
        List<StandInServer.Part> parts = server.data.houses.get("021").get(0).post.content;
        parts.clear();
        for (String html : new String[]{"<div class=\"content_img\"><img data-src=\"/img/a.png\"><div class=\"img_desc\">门厅</div></div>",
                "<div class=\"topic-richtext\"><p>朝南一室</p><div class=\"content_img\"><img src=\"/img/b.png\"></div><p>近地铁</p></div>"}) {
            StandInServer.Part part = new StandInServer.Part();
            part.html = html;
            parts.add(part);
        }
        RecyclerView list = openTopic(house);
        List data = ((LightAdapter) list.getAdapter()).getData();
        // The image with only data-src is still read, and its row at position 1 shows the img_desc
        // caption.
        assertEquals("/img/a.png", ((ContentItem.ImgContent) data.get(0)).url);
        assertEquals("门厅|", row(list, 1));
        // the nested image, not found as such in the body, comes first and the text stays whole
        assertEquals("/img/b.png", ((ContentItem.ImgContent) data.get(1)).url);
        // Position 3 holds data index 2, the text item that follows both images.
        assertTrue(row(list, 3).matches("(?s).*朝南一室.*近地铁.*"));
    }

    @Test
    public void reboundCommentRowDropsThePreviousAvatar() throws Exception {
        RecyclerView list = openTopic(house("021", 0));
        ((CommentItem) ((LightAdapter) list.getAdapter()).getData().get(6)).user.avatar = null;
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(7));
        ImageView avatar = (ImageView) holder.itemView.findViewById(R.id.img_comment_avatar);
        avatar.setImageDrawable(new ColorDrawable(Color.RED)); // the avatar of the row it showed before
        adapter.bindViewHolder(holder, 7);
        // Binding has to clear the earlier drawable even with no avatar, or a reused row would
        // keep another user's picture.
        assertNull(avatar.getDrawable());
    }

    @Test
    public void topicWithoutAddressClosesAndMissingPostShowsEmptyView() throws Exception {
        House house = house("021", 0);
        // Without a housing URL the screen finishes while being created and toasts, so create()
        // alone shows it.
        house.setHousingUrl(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicActivity.class).putExtra("housing", house);
        assertTrue(Robolectric.buildActivity(TopicActivity.class, intent).create().get().isFinishing());
        assertEquals("地址无效", ShadowToast.getTextOfLatestToast());

        // A topic the sample data has no post for: the list ends on its empty view.
        house.setHousingUrl("/group/topic/1/");
        launchTopic(house);
        View empty = activity.findViewById(R.id.super_recycler_empty);
        assertTrue(TestBackend.await(() -> empty.getVisibility() == View.VISIBLE));
    }

    @Test
    public void firstOpenTagsTheHouseSendsItAndRedrawsItsFeedRow() throws Exception {
        // The launcher intent starts MainActivity as a user would, so its feed loads from the
        // server.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity main = (MainActivity) start(MainActivity.class, launch);
        RecyclerView feed = list(R.id.list_feed);
        // the fourth newest house of 021 has no create time and no tags yet
        assertTrue(TestBackend.await(() -> feed.getAdapter().getItemCount() > 4));
        assertTrue(row(feed, 3).endsWith("个人房源 人民广场附近 次卧转租|2|"));
        attached(feed, 3).performClick();
        start(TopicActivity.class, shadowOf(main).getNextStartedActivity());
        // Waits for the PUT to this house's path with its city code; the body of the first PUT
        // under /houses is then read back as a House.
        assertTrue(TestBackend.await(() -> !server.requests("PUT", "/houses/h101517?city_code=021").isEmpty()));
        House sent = new Gson().fromJson(server.requests("PUT", "/houses").get(0).body, House.class);
        // SimpleDateFormat parses to midnight in the JVM's default time zone, so the sent create
        // time must match that.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2017-06-11").getTime(), sent.getCreateTime());
        String tags = "1号线-人民广场|2号线-人民广场|8号线-人民广场|";
        assertEquals(tags, tagsOf(sent));
        // Checked again to show the feed row was redrawn with the new tags while the feed screen
        // stayed open.
        assertTrue(TestBackend.await(() -> row(feed, 3).contains(tags)));
    }

    /**
     * The drawable resource the star item was last given, which tells the filled star from the
     * empty one.
     */
    private int starIcon() {
        return shadowOf(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_collect).getIcon()).getCreatedFromResId();
    }

    @Test
    public void starAddsAndRemovesFavoritesListedNewestFirst() throws Exception {
        start(FavoritesActivity.class, null);
        View empty = activity.findViewById(R.id.super_recycler_empty);
        // An empty list first shows no favorite is left from an earlier test.
        assertTrue(TestBackend.await(() -> empty.getVisibility() == View.VISIBLE));

        House older = house("021", 1);
        openTopic(older);
        assertEquals(R.drawable.ic_star_white_24dp, starIcon());
        menu(R.id.action_collect);
        assertTrue(TableFavorite.isFavorite(older.getHousingUrl()));
        assertEquals(R.drawable.ic_star_active_24dp, starIcon());
        menu(R.id.action_collect);
        assertFalse(TableFavorite.isFavorite(older.getHousingUrl()));
        assertEquals(R.drawable.ic_star_white_24dp, starIcon());
        menu(R.id.action_collect);
        Thread.sleep(1100); // the saved time counts in seconds
        House newer = house("010", 2);
        openTopic(newer);
        menu(R.id.action_collect);

        FavoritesActivity.launch(activity);
        start(FavoritesActivity.class, started());
        RecyclerView list = list(R.id.list_favorites);
        assertTrue(TestBackend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2));
        assertTrue(row(list, 0).contains(newer.getHousingTitle()));
        assertTrue(row(list, 1).contains(older.getHousingTitle()));
        attached(list, 1).performClick();
        Intent topic = started();
        assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
        // The favorite row passes the house to TopicActivity under the "housing" extra.
        assertEquals(older.getHousingUrl(), ((House) topic.getParcelableExtra("housing")).getHousingUrl());
        // TestBackend.start() does not touch favorites, so they are removed here.
        TableFavorite.delete(older.getHousingUrl());
        TableFavorite.delete(newer.getHousingUrl());
    }

    @Test
    public void openOnSiteAndAvatarsStartTheirPages() throws Exception {
        RecyclerView list = openTopic(house("021", 0));
        menu(R.id.action_open_in_douban);
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The site link is HOST plus the housing URL; with no package set, any app that handles
        // the link may take it.
        assertEquals(Uri.parse(MyApplication.HOST + "/group/topic/100832/"), view.getData());
        assertNull(view.getPackage());
        attached(list, 0).findViewById(R.id.img_content_avatar).performClick();
        assertEquals(Uri.parse(MyApplication.HOST + "/people/u1832/"), started().getData());
        // with the site's app installed, it takes the link
        install("com.douban.frodo");
        attached(list, 6).findViewById(R.id.img_comment_avatar).performClick();
        view = started();
        assertEquals(Uri.parse(MyApplication.HOST + "/people/u1008/"), view.getData());
        assertEquals("com.douban.frodo", view.getPackage());
    }

    @Test
    public void shareSheetTogglesAsksPermissionThenSendsPicture() throws Exception {
        openTopic(house("021", 0));
        menu(R.id.action_share);
        assertTrue(TestBackend.await(() -> sheetState() == BottomSheetBehavior.STATE_EXPANDED));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.b_sheet_share).getVisibility());
        menu(R.id.action_share);
        assertTrue(TestBackend.await(() -> sheetState() == BottomSheetBehavior.STATE_HIDDEN));

        activity.findViewById(R.id.share_wechat).performClick();
        // Without storage permission the tap only asks for it, with request code 200, and the
        // permission request is the only activity started.
        assertEquals(200, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started().getAction());
        assertNull(started());

        // With the permission granted and the target package installed, the share goes straight to
        // that app's share screens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        install("com.tencent.mm");
        activity.findViewById(R.id.share_wechat_moment).performClick();
        Intent send = started();
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", send.getComponent().getClassName());
        // The stream extra is a file URI read by path; its first four bytes must be the PNG
        // signature.
        File png = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(png)) {
            in.read(head);
        }
        assertEquals("\u0089PNG", new String(head, "ISO-8859-1"));
        activity.findViewById(R.id.share_wechat).performClick();
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", started().getComponent().getClassName());
        activity.findViewById(R.id.share_qq).performClick();
        // That target's package isn't installed here, so nothing starts and a toast says so.
        assertNull(started());
        assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.share_more).performClick();
        assertEquals(Intent.ACTION_CHOOSER, started().getAction());
    }

    @Test
    public void promptsShowAtTheirCounts() throws Exception {
        // One open leaves the counter at 1, and no sheet shows at that count.
        openTopic(house("021", 0));
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheetState());
        Prompt prompt = SPFUtil.getPrompt();
        assertEquals(1, prompt.count);

        // Set one below the prompting counts: the next open brings it to 5, where the rate panel
        // shows, and later to 20, where the share panel shows.
        prompt.count = 4;
        SPFUtil.putPrompt(prompt);
        openTopic(house("021", 0));
        assertTrue(TestBackend.await(() -> sheetState() == BottomSheetBehavior.STATE_EXPANDED));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.b_sheet_comment).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.b_sheet_share).getVisibility());
        tap(R.id.b_sheet_comment, "去评价");
        // The rate button opens the app's own store page and records that the prompt was acted on.
        assertEquals("market://details?id=com.taotao.doubanzhaofang", started().getDataString());
        assertTrue(SPFUtil.getPrompt().preCommented);

        prompt = SPFUtil.getPrompt();
        // Read again before editing, so the preCommented flag just saved isn't lost by writing
        // back the older copy.
        prompt.count = 19;
        SPFUtil.putPrompt(prompt);
        openTopic(house("021", 0));
        assertTrue(TestBackend.await(() -> sheetState() == BottomSheetBehavior.STATE_EXPANDED));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.b_sheet_share).getVisibility());
        assertFalse(SPFUtil.getPrompt().preShared);
        // Closing still counts as handling the share prompt: preShared turns true only after this
        // tap.
        tap(R.id.b_sheet_share, "关闭");
        assertTrue(TestBackend.await(() -> sheetState() == BottomSheetBehavior.STATE_HIDDEN));
        assertTrue(SPFUtil.getPrompt().preShared);
    }

    @Test
    public void tappedImageOpensPreviewAtItsIndex() throws Exception {
        RecyclerView list = openTopic(house("021", 0));
        attached(list, 4).performClick(); // the post's second image
        Intent intent = started();
        // Position 4 is data index 3; the intent carries this image's index among the post's
        // images, 1, and the list of both.
        assertEquals(1, intent.getIntExtra("position", -1));
        assertEquals(2, intent.getParcelableArrayListExtra("img_list").size());
        start(PreviewActivity.class, intent);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.tab_layout)).getChildCount());
        // Child order needn't match page order, so the page for index 1 is found by its caption.
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (TestBackend.texts(pager.getChildAt(i)).equals("卫生间|")) {
                page = pager.getChildAt(i);
            }
        }
        PhotoView photo = (PhotoView) page.findViewById(R.id.img_preview);
        photo.getOnViewTapListener().onViewTap(photo, 1, 1);
        assertTrue(activity.isFinishing());
    }

    private static String tagsOf(House house) {
        // Builds the same line-station form, each followed by |, as the expected tag string.
        StringBuilder sb = new StringBuilder();
        for (LineStationTag tag : house.getLineStationTags()) {
            sb.append(tag.line).append("-").append(tag.station).append("|");
        }
        return sb.toString();
    }
}
