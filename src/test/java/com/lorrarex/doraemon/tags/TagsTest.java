/*
 * Robolectric tests of the tag screens against AppTest's server: the tag list with its paged list
 * of expired tags, a tag's page opened by link or by a Tag extra, posting with the tag filled in,
 * and sharing by SMS. Each test starts an activity through setup, waits with until for the
 * server's data to reach the screen, and then compares what is shown with what server() reads
 * back.
 */
package com.lorrarex.doraemon.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorrarex.doraemon.AppTest;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.TagActivity;
import com.lorrarex.doraemon.activity.TagDetailActivity;
import com.lorrarex.doraemon.api.DataClient;
import com.lorrarex.doraemon.api.model.request.ZoomType;
import com.lorrarex.doraemon.api.model.response.Tag;
import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.graphics.model.LatLong;
import com.lorrarex.doraemon.util.DataUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Topics: the tag list, a tag's page, posting into a tag, sharing it. */
public class TagsTest extends AppTest {

    @Test
    public void tagsAreListedFromTheSeedAndPaged() throws Exception {
        TagActivity activity = Robolectric.buildActivity(TagActivity.class).setup().get();
        ViewGroup pager = activity.findViewById(R.id.topics_viewpager);
        // The pager holds two pages, the current tags and the expired ones, and its first page
        // must already show the seeded tag.
        until(() -> pager.getChildCount() == 2 && shows(pager.getChildAt(0), "Lunch spots"));
        JsonObject summary = server("/tag/description").getAsJsonObject().getAsJsonObject("summary");
        // The post counter shows the server summary's threadCount as plain text, so the comparison
        // is between two strings.
        assertEquals(summary.get("threadCount").getAsString(), ((TextView) activity.findViewById(R.id.posts_num)).getText().toString());

        activity.findViewById(R.id.expired_topics).performClick();
        RecyclerView expired = pager.getChildAt(1).findViewById(R.id.recyclerview);
        until(() -> shows(expired, "Rainy days"));
        // The adapter holds one row more than the ten expired tags the test expects on the first
        // page. The same extra row remains after the next load.
        assertEquals(10 + 1, expired.getAdapter().getItemCount());
        expired.smoothScrollToPosition(10);
        // Scrolling to position 10 reaches the last row. The test then expects 11 tags plus the
        // extra row, with "Snow day" among them.
        until(() -> expired.getAdapter().getItemCount() == 11 + 1 && shows(expired, "Snow day"));

        ((RecyclerView) pager.getChildAt(0).findViewById(R.id.recyclerview)).getChildAt(0).performClick();
        // getNextStartedActivity returns the intent that the row click started.
        Intent open = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(TagDetailActivity.class.getName(), open.getComponent().getClassName());
        // The tag travels to the detail page as a Serializable extra named "tag".
        assertEquals("Lunch spots", ((Tag) open.getSerializableExtra("tag")).getTitle());
    }

    @Test
    public void aTagPageListsItsThreadsAndAPostWithTheTagLandsInIt() throws Exception {
        // Another udid posts the thread, tagged with id 1, before the page opens, so it must be in
        // the first fetch of tag 1's threads.
        send("POST", "/topic",
                "{\"udid\":\"other-tags-a\",\"point\":\"31.81_121.31\",\"text\":\"noodles here\",\"tagIds\":[1]}");
        fix(31.2304, 121.4737);
        // The tag id comes only from the link's last path segment, here 1.
        TagDetailActivity activity = Robolectric.buildActivity(TagDetailActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://share.example/facade/tag/1"))).setup().get();
        ViewGroup pager = activity.findViewById(R.id.topic_type_viewpager);
        until(() -> shows(activity.findViewById(R.id.title_name), "Lunch spots") && shows(pager, "noodles here"));

        activity.findViewById(R.id.post).performClick();
        until(() -> activity.findViewById(R.id.editText) != null);
        EditText text = activity.findViewById(R.id.editText);
        // The editor opens with the tag's title between two # marks, and the typed text is
        // appended after it.
        assertEquals("#Lunch spots#", text.getText().toString());
        text.append("dumplings by the lake");
        activity.findViewById(R.id.post_btn).performClick();
        until(() -> shows(pager.getChildAt(0), "dumplings by the lake"));
        // The server must also hold the new thread under tagId=1, not only the screen.
        assertTrue(server("/thread/recent?tagId=1&limit=20&udid=x").toString().contains("dumplings by the lake"));

        activity.findViewById(R.id.share_social).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.share_sms_icon).performClick();
        until(() -> Shadows.shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        Intent sms = Shadows.shadowOf(activity.getApplication()).getNextStartedActivity();
        // The SMS body ends with the tag's static page link, which carries the same id 1.
        assertTrue(sms.getStringExtra("sms_body").endsWith("/static/tag.html?id=1"));
    }

    @Test
    public void anotherTagsPageLeavesThisPagesCardAlone() throws Exception {
        TagDetailActivity lunch = Robolectric.buildActivity(TagDetailActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://share.example/facade/tag/1"))).setup().get();
        until(() -> shows(lunch.findViewById(R.id.title_name), "Lunch spots"));
        TextView posts = lunch.findViewById(R.id.posts_num);
        String count = posts.getText().toString();

        // Tag 2 is read before the post below, so its summary still has the old thread count. The
        // second page is then expected to show that count plus one.
        Tag rainy = AppTest.<List<Tag>>call(a -> DataClient.getTagsById(2, a)).get(0);
        send("POST", "/topic", "{\"udid\":\"other-tags-b\",\"point\":\"31.81_121.31\",\"text\":\"wet\",\"tagIds\":[2]}");
        TagDetailActivity rain = Robolectric.buildActivity(TagDetailActivity.class,
                new Intent(app(), TagDetailActivity.class).putExtra("tag", rainy)).setup().get();
        // the second page's refresh brings the new count
        until(() -> shows(rain.findViewById(R.id.posts_num), String.valueOf(rainy.getSummary().getThreadCount() + 1)));
        // The first page's counter keeps its text. If it showed "3" before, it still shows "3"
        // after the second page refreshed.
        assertEquals(count, posts.getText().toString());
    }

    @Test
    public void aPostsToastOpensItsTagAlthoughItCarriesTheSquaresLink() throws Exception {
        Intent intent = new Intent(app(), TagDetailActivity.class);
        // The tag_id extra names tag 2, while the data URI is a square's link built by
        // buildTileUrl.
        intent.putExtra("tag_id", 2L);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(DataUtils.buildTileUrl(new Tile(new LatLong(31.23, 121.47), ZoomType.L13), 1)));
        TagDetailActivity activity = Robolectric.buildActivity(TagDetailActivity.class, intent).setup().get();
        // The title "Rainy days" shows that the page followed the tag_id extra and not the
        // square's link.
        until(() -> shows(activity.findViewById(R.id.title_name), "Rainy days"));
    }

    @Test
    public void aTagLinkWithoutAnIdOpensAnEmptyTagPage() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://share.example/facade/tag/"));
        // The package manager resolves the link without an id to TagDetailActivity, so the
        // manifest's filter accepts it.
        assertEquals(TagDetailActivity.class.getName(), app().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        TagDetailActivity activity = Robolectric.buildActivity(TagDetailActivity.class, link).setup().get();
        assertTrue(activity.findViewById(R.id.title_back).isShown());
        // With no id there is no tag to load: the back button shows and the title stays empty.
        assertEquals("", ((TextView) activity.findViewById(R.id.title_name)).getText().toString());
    }
}
