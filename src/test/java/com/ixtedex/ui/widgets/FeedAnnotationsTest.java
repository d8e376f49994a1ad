/*
 * Opens MainActivity's feed, scrolls to the first row of one annotation type and checks that row.
 * A link card starts ACTION_VIEW for its URL. A social list opens a SocialPostDialog whose pager
 * and thumbnail strip load their images, with the red border following the selected image. A
 * featured-object row lays out and shows its ad unit path. The row helper keeps the started
 * activity in mHome so tests can read what it started, and closeAll runs after each test.
 */
package com.ixtedex.ui.widgets;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.ixtedex.activities.MainActivity;
import com.ixtedex.adapters.ItemListAdapter;
import com.ixtedex.enums.SUPPORTED_VIEW_TYPES;
import com.ixtedex.stubs.StandInHost;
import com.ixtedex.tdm.R;
import com.ixtedex.ui.dialogs.SocialPostDialog;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.ixtedex.AppScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The feed's annotation rows: link card, social list and its dialog, featured-object ad slot. */
@RunWith(RobolectricTestRunner.class)
public class FeedAnnotationsTest {

    /**
     * Set by row(); null until a test calls it.
     */
    private MainActivity mHome;

    @BeforeClass
    public static void startServer() {
        StandInHost.start();
    }

    @After
    public void closeHome() {
        // Runs after each test, whether it passed or failed.
        closeAll();
    }

    @Test
    public void linkCardOpensItsUrl() {
        // row() also starts the app, so each test calls it once.
        View card = row(SUPPORTED_VIEW_TYPES.EXTERNAL_LINK);
        ActionView link = find(card, ActionView.class);
        assertEquals("Visit the show store", link.getText());
        // The tap on the link starts an ACTION_VIEW intent carrying the card's URL.
        tap(link);
        Intent opened = shadowOf(mHome).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://shop.example/tdm", opened.getDataString());
    }

    @Test
    public void socialCardOpensDialogWithImagesAndThumbnails() {
        View list = row(SUPPORTED_VIEW_TYPES.SOCIAL_LIST_VIEW);
        RecyclerView cards = (RecyclerView) list.findViewById(R.id.rv_social_items);
        // Three social posts; the first is bound as child 0.
        assertEquals(3, cards.getAdapter().getItemCount());
        View first = cards.getChildAt(0);
        assertEquals("Tonight: the band plays the classics.",
                ((TextView) first.findViewById(R.id.tv_social_post_text)).getText().toString());
        tap(first);

        // The latest dialog shown must be the social post dialog the tap opened.
        SocialPostDialog dialog = (SocialPostDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("tdm_show", ((TextView) dialog.findViewById(R.id.tv_dialog_account_name)).getText().toString());
        ViewPager pager = (ViewPager) dialog.findViewById(R.id.dialog_gallery_pager);
        RecyclerView thumbs = (RecyclerView) dialog.findViewById(R.id.rv_dialog_img_gallery_preview);
        assertTrue(pager.isShown());
        assertTrue(thumbs.isShown());
        // The first post has two images, so the pager holds two pages.
        assertEquals(2, pager.getAdapter().getCount());
        // Polls until both thumbnails and the first pager page have drawables set.
        assertTrue(await(() -> thumbs.getChildCount() == 2 && loaded(thumbs.getChildAt(0)) && loaded(thumbs.getChildAt(1))
                && pager.getChildCount() > 0 && loaded(pager.getChildAt(0))));

        // the second image picked: only its thumbnail keeps the red border
        pager.setCurrentItem(1);
        // The border follows the pager: after moving to page 1, only thumbnail 1 keeps the red
        // border.
        assertTrue(await(() -> thumbs.getChildCount() == 2 && bordered(thumbs.getChildAt(1)) && !bordered(thumbs.getChildAt(0))));
    }

    private static boolean bordered(View thumb) {
        // Compares the resource id that the background drawable was inflated from.
        return shadowOf(thumb.getBackground()).getCreatedFromResId() == R.drawable.border_gallery_img_red;
    }

    @Test
    public void featuredObjectLoadsItsAdSlot() {
        FeaturedObjectView slot = (FeaturedObjectView) row(SUPPORTED_VIEW_TYPES.FEATURED_OBJECT);
        // Waits for layout to give the slot a height before reading its ad view.
        assertTrue(await(() -> slot.isShown() && slot.getHeight() > 0));
        PublisherAdView ad = find(slot, PublisherAdView.class);
        // The ad view's first child is a TextView holding the ad unit path.
        assertEquals("/6499/example/featured_tdm", ((TextView) ad.getChildAt(0)).getText().toString());
    }

    /** Starts the app, waits for the feed and scrolls to the first row of the given type. */
    private View row(SUPPORTED_VIEW_TYPES type) {
        mHome = start(MainActivity.class, null);
        RecyclerView list = (RecyclerView) mHome.findViewById(android.R.id.list);
        ItemListAdapter adapter = (ItemListAdapter) list.getAdapter();
        // A non-null item 1 means the feed has loaded rows past the first.
        await(() -> adapter.getItem(1) != null);
        // Scans from position 0 for the first item of the type, which the feed must contain.
        int at = 0;
        while (adapter.getItem(at).itemType != type) {
            at++;
        }
        // Scrolls as a finger does until the row is wholly on screen.
        RecyclerView.ViewHolder holder;
        // Scrolls 40 px at a time and idles the main looper after each step so layout binds new
        // rows, until the row is bound and its bottom lies within the list. A row with its bottom
        // at 1000 in an 800 px list needs five steps.
        while ((holder = list.findViewHolderForAdapterPosition(at)) == null || holder.itemView.getBottom() > list.getHeight()) {
            list.scrollBy(0, 40);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return holder.itemView;
    }

    private static boolean loaded(View image) {
        // Accepts either a bare ImageView, as a pager page is, or a thumbnail row that holds one.
        ImageView view = image instanceof ImageView ? (ImageView) image : (ImageView) image.findViewById(R.id.gallary_list_img);
        return view.getDrawable() != null;
    }
}
