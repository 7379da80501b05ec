/*
 * Shows one housing topic. It takes a House passed in the intent, downloads the topic page with
 * Jsoup on a worker thread, and parses it into a header timestamp, alternating text and image
 * items, and the first page of comments. It then hands these to a LightAdapter on the UI thread.
 * Later comment pages are fetched when the list scrolls to its load-more footer. When the house
 * has no creation time yet, its metro tags and date are derived from the page, sent to the server
 * and posted on the EventBus. A persisted Prompt counter decides when to pop the share or rating
 * sheet.
 */
package com.taotao.doubanzhaofang;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.lanlerio.rr.tools.StartSystemActivityUtil;
import com.belnonor.lightadapter.LightAdapter;
import com.belnonor.lightadapter.LoadMoreFooterModel;
import com.belnonor.lightadapter.OnDataClickListener;
import com.belnonor.lightadapter.view.SuperRecyclerView;
import com.taotao.doubanzhaofang.adapter.CommentProvider;
import com.taotao.doubanzhaofang.adapter.ContentHeaderProvider;
import com.taotao.doubanzhaofang.adapter.ContentImgProvider;
import com.taotao.doubanzhaofang.adapter.ContentTextProvider;
import com.taotao.doubanzhaofang.api.Api;
import com.taotao.doubanzhaofang.api.RetrofitT;
import com.taotao.doubanzhaofang.data.CommentItem;
import com.taotao.doubanzhaofang.data.ContentItem;
import com.taotao.doubanzhaofang.data.House;
import com.taotao.doubanzhaofang.data.LineStationTag;
import com.taotao.doubanzhaofang.data.MetroLine;
import com.taotao.doubanzhaofang.data.Prompt;
import com.taotao.doubanzhaofang.data.S_EVENT;
import com.taotao.doubanzhaofang.data.TopicHeader;
import com.taotao.doubanzhaofang.data.User;
import com.taotao.doubanzhaofang.db.TableFavorite;
import com.taotao.doubanzhaofang.util.DouBanUtil;
import com.taotao.doubanzhaofang.util.GenerateShareImg;
import com.taotao.doubanzhaofang.util.MetroLineUtil;
import com.taotao.doubanzhaofang.util.PermissionUtil;
import com.taotao.doubanzhaofang.util.SPFUtil;
import com.taotao.doubanzhaofang.util.ShareUtil;
import com.taotao.logger.Logger;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.jsoup.Jsoup;
import org.jsoup.helper.StringUtil;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * getDataFromIntent must run first in onCreate, because every later step reads housing and
 * topicHeader.
 */
public class TopicActivity extends BaseActivity {

    /**
     * Parceled in from the intent; its URL keys the favorites table and the topic page, and
     * pareMetroTags may add tags and a creation time to it.
     */
    private House housing;
    private TopicHeader topicHeader;//主题头部
    private List<ContentItem> contentItemList; //内容 包括文字和图片等
    private List<CommentItem> commentList; //评论列表
    /**
     * Total number of comments, parsed from the page's n_comments element; further pages are
     * requested while commentList holds fewer than this.
     */
    private int commentCount; //评论数量
    /**
     * Reread from TableFavorite each time the menu is prepared, and flipped on each tap of the
     * collect action.
     */
    private boolean isFavorite;

    private SuperRecyclerView recyclerView;
    private LightAdapter adapter;
    private Prompt prompt;

    private BottomSheetBehavior<View> bottomSheetBehavior;
    /**
     * Stays false until the first comment page is in the adapter, so a load-more callback cannot
     * run loadComments while commentList is still null.
     */
    private boolean canLoadMoreComments;

    /**
     * Built as HOST plus the house's relative URL; getCommentUrl appends the comments path to it.
     */
    private String topicUrl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);
        getDataFromIntent();
        // With a blank URL the activity finishes before initView, so no views are wired and no
        // network request is made.
        if (StringUtil.isBlank(housing.getHousingUrl())) {
            Toast.makeText(this, "地址无效", Toast.LENGTH_LONG).show();
            finish();
        } else {
            topicUrl = MyApplication.HOST + housing.getHousingUrl();
            initView();
            initPrompt();
        }
    }


    /**
     * Counts topic openings across launches: each onCreate with a usable URL increments the stored
     * count once and writes it back.
     */
    private void initPrompt() {
        prompt = SPFUtil.getPrompt();
        prompt.count++;
        SPFUtil.putPrompt(prompt);
        Logger.d("prompt.count = " + prompt.count);
    }

    private void promptSheetComment() {
        // The TRUE schedule is used once the user has tapped rate, or once the count has passed
        // the last entry of the FALSE schedule. For example, if that last entry were 10, a count
        // of 11 switches to COMMENT_RANGE_TRUE.
        int[] range = (prompt.preCommented || prompt.count > prompt.COMMENT_RANGE_FALSE[prompt.COMMENT_RANGE_FALSE.length - 1]) ?
                prompt.COMMENT_RANGE_TRUE : prompt.COMMENT_RANGE_FALSE;

        // The sheet appears only when the count equals an entry exactly; counts falling between
        // entries show nothing.
        for (int i : range) {
            if (i == prompt.count) {
                showSheetComment();
                break;
            }
        }
    }

    private void promptSheetShare() {
        // Same choice as for the comment prompt, driven by preShared and the SHARE ranges.
        int[] range = (prompt.preShared || prompt.count > prompt.SHARE_RANGE_FALSE[prompt.SHARE_RANGE_FALSE.length - 1]) ?
                prompt.SHARE_RANGE_TRUE : prompt.SHARE_RANGE_FALSE;

        for (int i : range) {
            if (i == prompt.count) {
                showSheetShare();
                break;
            }
        }
    }


    private void initView() {
        initToolbar();
        initBottomSheet();

        recyclerView = (SuperRecyclerView) findViewById(R.id.list_topic);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Each provider renders the item class it is registered for, so the header, text, image
        // and comment objects added later each get their own row type.
        adapter = new LightAdapter(this, true);
        adapter.register(TopicHeader.class, new ContentHeaderProvider());
        adapter.register(ContentItem.TextContent.class, new ContentTextProvider());
        adapter.register(ContentItem.ImgContent.class, new ContentImgProvider());
        adapter.register(CommentItem.class, new CommentProvider());
        adapter.setLoadMoreListener(new LoadMoreFooterModel.LoadMoreListener() {
            @Override
            public void onLoadMore(int loadMoreCount, boolean isRepeat) {
                Logger.d("onLoadMore() called with: loadMoreCount = [" + loadMoreCount + "], isRepeat = [" + isRepeat + "] + canLoadMoreComments = " + canLoadMoreComments);
                // Repeat callbacks are ignored to avoid fetching the same page twice. Jsoup blocks
                // on the network, so the fetch runs on the work thread.
                if (!isRepeat && canLoadMoreComments) {
                    MyApplication.getApplication().runOnWorkThread(new Runnable() {
                        @Override
                        public void run() {
                            loadComments();
                        }
                    });
                }
            }
        });
        adapter.setOnDataClickListener(new OnDataClickListener() {
            @Override
            public void onDataClick(int position, Object data) {
                Logger.d("onDataClick() called with: position = [" + position + "], data = [" + data + "]");
                // Collects every image of the body in content order and opens the preview at the
                // clicked one's position in that list.
                if (data instanceof ContentItem.ImgContent) {
                    ArrayList<ContentItem.ImgContent> imgContents = new ArrayList<>();
                    for (ContentItem item : contentItemList) {
                        if (item instanceof ContentItem.ImgContent) {
                            imgContents.add((ContentItem.ImgContent) item);
                        }
                    }
                    PreviewActivity.launch(TopicActivity.this,
                            imgContents,
                            imgContents.indexOf(data));
                }
            }
        });
        recyclerView.setAdapter(adapter);

        // loadTopic does blocking network work, so it runs off the UI thread; it posts its own UI
        // updates back.
        MyApplication.getApplication().runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                loadTopic();
            }
        });
    }

    private void initBottomSheet() {
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.boom_sheet));
        // The sheet must be hideable before STATE_HIDDEN can be set; it starts hidden until a
        // prompt or the share action opens it.
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    private void showSheetShare() {
        // Showing the sheet clears the flag. Only a later share tap or a manual hide sets it
        // again, which changes the schedule promptSheetShare picks.
        prompt.preShared = false;
        SPFUtil.putPrompt(prompt);

        // The share and rate prompts share one bottom sheet; showing one panel and hiding the
        // other selects its content.
        findViewById(R.id.b_sheet_share).setVisibility(View.VISIBLE);
        findViewById(R.id.b_sheet_comment).setVisibility(View.GONE);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private void showSheetComment() {
        prompt.preCommented = false;
        SPFUtil.putPrompt(prompt);

        findViewById(R.id.b_sheet_comment).setVisibility(View.VISIBLE);
        findViewById(R.id.b_sheet_share).setVisibility(View.GONE);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Logger.d("onCreateOptionsMenu() called with: menu = [" + menu + "]");
        getMenuInflater().inflate(R.menu.menu_activity_topic, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Logger.d("onPrepareOptionsMenu() called with: menu = [" + menu + "]");
        MenuItem menuItem = menu.findItem(R.id.action_collect);
        // Reading the table here keeps the star icon in step with favorites changed on other
        // screens.
        isFavorite = TableFavorite.isFavorite(housing.getHousingUrl());
        setFavoriteMenuIcon(menuItem);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.d("onOptionsItemSelected() called with: item = [" + item + "]");
        boolean ret = true;
        switch (item.getItemId()) {
            case R.id.action_share:
                // The share action toggles the sheet: if it is expanded it is hidden, otherwise
                // the share panel is shown.
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                } else {
                    showSheetShare();
                }
                break;
            case R.id.action_collect:
                // Favorites are keyed by the housing URL: the row is deleted or inserted first,
                // then the flag and the icon are flipped to match.
                if (isFavorite) {
                    TableFavorite.delete(housing.getHousingUrl());
                } else {
                    TableFavorite.insertOrReplace(housing);
                }
                isFavorite = !isFavorite;
                setFavoriteMenuIcon(item);
                break;
            case R.id.action_open_in_douban:
                DouBanUtil.openTopicInDouban(housing.getHousingUrl(), this);
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    public void onClick_Share(View view) {
        // Sharing does nothing until loadTopic has produced the header, the content items and the
        // comment list.
        if(topicHeader == null || contentItemList == null || commentList == null){
            return;
        }
        // The flag is saved before the permission check, so it is recorded even when the image
        // cannot be written.
        prompt.preShared = true;
        SPFUtil.putPrompt(prompt);
        // The share image is rendered from the header and content only, and just when
        // write-storage permission is held. Its returned path and the topic title go to the chosen
        // channel, and the channel name is logged as a TCAgent event.
        if(PermissionUtil.CHECK_WRITE_EXTERNAL_STORAGE(this)) {
            String url = GenerateShareImg.generateShareImg(topicHeader, contentItemList, this);
            switch (view.getId()) {
                case R.id.share_wechat_moment:
                    TCAgent.onEvent(getApplicationContext(), S_EVENT.SHARE_CHANNEL, "wechat_moment");
                    ShareUtil.intentShareToWeichatMoment(url, topicHeader.title, this);
                    break;
                case R.id.share_wechat:
                    TCAgent.onEvent(getApplicationContext(), S_EVENT.SHARE_CHANNEL, "wechat");
                    ShareUtil.intentShareToWeichat(url, topicHeader.title, this);
                    break;
                case R.id.share_qq:
                    TCAgent.onEvent(getApplicationContext(), S_EVENT.SHARE_CHANNEL, "QQ");
                    ShareUtil.intentShareToQQ(url, topicHeader.title, this);
                    break;
                case R.id.share_more:
                    TCAgent.onEvent(getApplicationContext(), S_EVENT.SHARE_CHANNEL, "more");
                    ShareUtil.shareToMore(url, topicHeader.title, this);
                    break;
            }
        }
    }

    public void onClick_MarketComment(View view) {
        // Marks the user as having gone to rate, which moves promptSheetComment to the TRUE
        // schedule, then logs the event and opens the market.
        prompt.preCommented = true;
        SPFUtil.putPrompt(prompt);
        TCAgent.onEvent(getApplicationContext(), S_EVENT.MARKET_REVIEW, "topic_activity");
        StartSystemActivityUtil.openMarket(this);
    }

    public void onClick_HideSheet(View view) {
        // Dismissing the sheet by hand counts the same as sharing when the share schedule is
        // chosen.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        prompt.preShared = true;
        SPFUtil.putPrompt(prompt);
    }

    private void setFavoriteMenuIcon(MenuItem item) {
        item.setIcon(isFavorite ? R.drawable.ic_star_active_24dp : R.drawable.ic_star_white_24dp);
    }


    /**
     * Runs on the work thread. The next page starts at the number of comments already held, with a
     * 5000 ms timeout and redirects not followed.
     */
    private void loadComments() {
        Logger.d("loadComments() called");
        Document document;
        try {
            document = Jsoup.connect(getCommentUrl(commentList.size()))
                    .userAgent("Mozilla/5.0 (Linux; Android 6.0.1; MOTO Z2131 Build/MMB29M) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/53.0.2785.124 Mobile Safari/537.36")
                    .timeout(5000)
                    .followRedirects(false)
                    .get();

        } catch (IOException e) {
            e.printStackTrace();
            // A network failure is reported on the UI thread and marks the footer as errored
            // instead of finished.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MyApplication.getContext(), "加载评论失败", Toast.LENGTH_LONG).show();
                    adapter.loadMoreError();
                }
            });
            return;
        }

        final List<CommentItem> commentItems = parseTopicComment(document);
        Logger.d("loadComments : count = "+commentList.size()+"  commentCount = "+commentCount);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // New comments are appended only when the topic body produced at least one item;
                // the footer state is updated either way.
                if (contentItemList.size() > 0) {
                    commentList.addAll(commentItems);
                    adapter.addData(commentItems);
                }
                // Passes whether more pages remain. For example, with a commentCount of 250 and
                // 200 comments held it passes true; once 250 are held it passes false.
                adapter.loadMoreFinish(commentList.size() < commentCount);
            }
        });
    }

    private String getCommentUrl(int start) {
        // Offset 0 asks for the bare comments page; for example, offset 100 gives topicUrl +
        // "/comments?start=100", since the separator is "/" on Android.
        return start > 0 ? topicUrl + File.separator + "comments?start=" + start : topicUrl + File.separator + "comments";
    }

    /**
     * Runs on the work thread; it fetches and parses the whole topic, then builds the list on the
     * UI thread.
     */
    private void loadTopic() {
        if (contentItemList == null) {
            contentItemList = new ArrayList<>();
        }

        Document document;
        try {
            document = Jsoup.connect(topicUrl)
                    .userAgent("Mozilla/5.0 (Linux; Android 6.0.1; MOTO Z2131 Build/MMB29M) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/53.0.2785.124 Mobile Safari/537.36")
                    .timeout(5000)
                    .followRedirects(false)
                    .get();

        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(TopicActivity.this, "获取帖子失败", Toast.LENGTH_LONG).show();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recyclerView.showEmptyLayout();
                }
            });
            return;
        }

        // Parsing order matters: the content parse also triggers metro tagging, which reads the
        // header time set just before it, and the comment parse sets commentCount.
        parseTopicHeader(document);
        parseTopicContent(document);
        commentList = parseTopicComment(document);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The topic is loaded once, so pull-to-refresh is turned off.
                recyclerView.getSwipeToRefresh().setEnabled(false);
                Logger.d("--- add hear ---");
                // The header goes in at once, the content after 100 ms and the comments after 200
                // ms. Delays on the same view run in order, so rows end up as header, content,
                // comments, and load-more is enabled only after the comments are in.
                adapter.addHeader(topicHeader);
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d("--- add content list ---");
                        adapter.addData(contentItemList);
                    }
                },100);
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d("--- add comment list ---");
                        adapter.addData(commentList);
                        canLoadMoreComments = true;
                        adapter.loadMoreFinish(commentList.size() < commentCount);
                    }
                },200);

                // The prompt schedules are checked only after a successful topic load, using the
                // count saved in onCreate.
                promptSheetComment();
                promptSheetShare();
            }
        });
    }

    private void parseTopicHeader(Document document) {
        // Takes the text of the first timestamp inside the first user-title element; pareMetroTags
        // later parses it as yyyy-MM-dd.
        String time = document.getElementsByClass("user-title").first()
                .getElementsByClass("timestamp").first().text();
        topicHeader.time = time;
    }

    /**
     * Splits the inner HTML of #content into text and image items. It finds each content_img
     * element's serialized HTML in the remaining string, emits the text before it with its markup
     * kept, emits the image, then cuts both off. Whatever follows the last image becomes a final
     * text item.
     */
    private void parseTopicContent(Document document) {
        Element content = document.getElementById("content");
        String contentStr = content.html();
        Logger.d("==== content ==== \n"+contentStr);
        Elements imgElements = content.getElementsByClass("content_img");
        if (imgElements != null && imgElements.size() > 0) {
            for (Element e : imgElements) {
                String imgStr = e.toString();
                int index = contentStr.indexOf(imgStr);
                int length = imgStr.length();
                // index 0 means the image opens the remaining text, so only the image is added.
                // For example, with "<p>a</p>" before the image div, index is 8, "<p>a</p>"
                // becomes a text item, and the string is cut to what follows the div.
                if (index > 0) {
                    String textItem = contentStr.substring(0, index);
                    ContentItem.TextContent textContent = new ContentItem.TextContent();
                    textContent.text = textItem;
                    contentItemList.add(textContent);
                    // 增加图片
                    ContentItem.ImgContent imgContent = new ContentItem.ImgContent();
                    // Falls back to data-src when src is blank, covering images whose URL is only
                    // set in that attribute.
                    imgContent.url = e.getElementsByTag("img").attr("src");
                    if(StringUtil.isBlank(imgContent.url)){
                        imgContent.url = e.getElementsByTag("img").attr("data-src");
                    }
                    imgContent.desc = e.getElementsByClass("img_desc").text();
                    contentItemList.add(imgContent);
                } else {
                    ContentItem.ImgContent imgContent = new ContentItem.ImgContent();
                    imgContent.url = e.getElementsByTag("img").attr("src");
                    if(StringUtil.isBlank(imgContent.url)){
                        imgContent.url = e.getElementsByTag("img").attr("data-src");
                    }
                    imgContent.desc = e.getElementsByClass("img_desc").text();
                    contentItemList.add(imgContent);
                }
                // An image not found as such in the pretty-printed body (index -1) cuts nothing.
                if (index >= 0 && contentStr.length() >= index + length) {
                    contentStr = contentStr.substring(index + length, contentStr.length());
                }
            }
        }
        // Trailing text after the last image, or the whole body when it has no images; an empty
        // remainder adds nothing.
        if (contentStr.length() > 0) {
            ContentItem.TextContent textContent = new ContentItem.TextContent();
            textContent.text = contentStr;
            contentItemList.add(textContent);
        }

        //解析地铁线站从文本中
        pareMetroTags();
    }

    /**
     * Runs only while the house's createTime is 0. It concatenates the title and every non-blank
     * text item, derives metro tags from that text, sets the creation time from the header date,
     * then pushes the house to the server and the EventBus.
     */
    private void pareMetroTags() {
        if(housing.getCreateTime() == 0){
            StringBuffer sb = new StringBuffer(housing.getHousingTitle());
            for (ContentItem contentItem : contentItemList) {
                if(contentItem instanceof ContentItem.TextContent){
                    String text = ((ContentItem.TextContent) contentItem).text;
                    if(!StringUtil.isBlank(text)){
                        sb.append(text);
                    }
                }
            }
            setupMetroLineStation(housing, sb.toString());

            //format time
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                // parse reads yyyy-MM-dd from the start of the text and ignores what follows. On a
                // ParseException createTime stays 0, but the update and the event are still sent.
                Date d = sdf.parse(topicHeader.time);
                housing.setCreateTime(d.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            /*update*/
            updateHouse(housing);
           // Posted right after the update is queued, without waiting for the server's answer.
           EventBus.getDefault().post(housing);
        }
    }

    private void updateHouse(House housing) {
        Logger.d("updateHouse() called with: house = [" + housing + "]");

        // Asynchronous Retrofit call keyed by house id and city code; both callbacks are empty, so
        // success and failure are ignored.
        RetrofitT.create(Api.class)
                .updateHouse(housing.getId(), housing.getCityCode(), housing)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                    }

                });
    }

    /**
     * A station is tagged when its name is followed by either of the two suffix words in the
     * regex, or when its line was named in the text and the station name appears anywhere. A line
     * tag is removed once any of its stations matches.
     */
    private void setupMetroLineStation(House housing, String content) {
        List<MetroLine> metroLineList = MetroLineUtil.getMetroLineList(housing.getCityCode());
        List<LineStationTag> lineStationTags = new ArrayList<>();
        List<String> lineTags = MetroTagParser.parse(content, housing.getCityCode());

        for (MetroLine line : metroLineList) {
            boolean containInLines = lineTags.contains(line.getName());
            for (String station : line.getStations()) {
                // For a station name ending in 路 or 站, the "?" makes that last character optional,
                // so the name written without it, directly before a suffix word, still matches.
                if (Pattern.compile((station.endsWith("路") || station.endsWith("站")) ? ("(" + station + "?)(地铁|站)") : ("(" + station + ")(地铁|站)")).matcher(content).find()
                        || (containInLines && content.contains(station))) {
                    Logger.d(line.getName() + " --> " + station);
                    LineStationTag lineStationTag = new LineStationTag();
                    lineStationTag.line = line.getName();
                    lineStationTag.station = station;
                    lineStationTags.add(lineStationTag);
                    // containInLines was captured before the loop, so the remaining stations of a
                    // line still use the plain-substring test after its tag is removed.
                    if (containInLines) lineTags.remove(line.getName());
                }
            }
        }

        // Lines named in the text without any matched station still get a tag that carries only
        // the line name.
        for (String line : lineTags) {
            LineStationTag lineStationTag = new LineStationTag();
            lineStationTag.line = line;
            lineStationTags.add(lineStationTag);
        }
        Logger.d("lineStation tags = " + lineStationTags);
        housing.setLineStationTags(lineStationTags);
    }

    /**
     * Returns a new list and, as a side effect, sets commentCount. Without an n_comments element
     * the list is empty and the earlier count is kept; an unparsable count also leaves the earlier
     * value.
     */
    private List<CommentItem> parseTopicComment(Document document) {
        List<CommentItem> commentList = new ArrayList<>();
        Element eCommentCount = document.getElementById("n_comments");
        if (eCommentCount != null) {
            try {
                commentCount = Integer.parseInt(eCommentCount.text());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            Element replyList = document.getElementById("reply-list");
            if (replyList != null) {
                Logger.d("==== replyList ==== \n" + replyList.html());
                Elements replyItems = replyList.getElementsByClass("reply-item");
                for (Element item : replyItems) {
                    CommentItem commentItem = new CommentItem();
                    User user = new User();
                    Element replyMeta = item.getElementsByClass("reply-meta").first();
                    // Expects reply-meta's first child to be the user link wrapping the avatar
                    // image, and its second child to hold the name and then the time.
                    user.userMainPage = replyMeta.child(0).attr("href");
                    user.avatar = replyMeta.child(0).child(0).attr("src");
                    user.userName = replyMeta.child(1).child(0).text();
                    commentItem.user = user;
                    commentItem.time = replyMeta.child(1).child(1).text();
                    Element content = item.getElementsByClass("reply-content").first();
                    if (content.children().size() > 0) {
                        // For a quoted reply, the quoted user's name is read and removed before
                        // the quote text is read, so replyContent excludes the name. Removing the
                        // quote afterwards keeps it out of content.
                        Element reply = content.getElementsByClass("ref").first();
                        if (reply != null) {
                            Element reUser = reply.getElementsByClass("ref-user").first();
                            commentItem.replyUser = reUser.text();
                            reUser.remove();
                            commentItem.replyContent = reply.text();
                            reply.remove();
                        }
                    }
                    commentItem.content = content.text();
                    commentList.add(commentItem);
                }
            }
        }
        return commentList;
    }

    private void getDataFromIntent() {
        Intent intent = getIntent();
        housing = intent.getParcelableExtra("housing");

        // The header is prefilled from list data passed in the intent; its time is filled in only
        // after the page is parsed.
        topicHeader = new TopicHeader();
        topicHeader.title = housing.getHousingTitle();
        User user = new User();
        user.avatar = housing.getUserAvatar();
        user.userName = housing.getUserName();
        user.userMainPage = housing.getUserMainPage();
        topicHeader.user = user;

        Logger.d("getDataFromIntent() called topicUrl = " + housing);
    }

    public static void launch(Context context, House housing) {
        Intent intent = new Intent(context, TopicActivity.class);
        // The House travels as a parcelable extra under "housing", the key getDataFromIntent
        // reads.
        intent.putExtra("housing", housing);
        context.startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Request code 200 is only logged; a granted permission does not resume the share, so
            // the user must tap it again.
            case 200: {
                if (grantResults.length > 0 && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                    Logger.i("PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE PERMISSION_GRANTED");
                } else {
                    Logger.i("PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE PERMISSION_DENIED");
                }
                break;
            }
        }
    }
}
