/*
 * Displays one social post in a title-less dialog: account name, timestamp, profile image,
 * optional text, and an image gallery made of a swipeable pager plus, when there are several
 * images, a horizontal preview strip. Callers construct it, supply data through the setters, then
 * call show(), which copies the stored values into the views; only setImages passes data to the
 * adapters straight away. Listeners keep the pager and the strip in step, and a one-shot layout
 * listener sizes the container to fit the first image. Taps, swipes and external-link opens are
 * posted as analytics events on the default EventBus.
 */
package com.ixtedex.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtedex.adapters.ImageGalleryListAdapter;
import com.ixtedex.adapters.ImageGalleryViewPagerAdapter;
import com.ixtedex.analytics.events.SocialEvent;
import com.ixtedex.api.model.SocialImage;
import com.ixtedex.interfaces.ListItemClickListener;
import com.ixtedex.tdm.R;
import com.ixtedex.ui.widgets.SocialViewItem;
import com.ixtedex.util.AndroidUtils;
import com.ixtedex.util.MakerUtils;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SocialPostDialog extends Dialog {

    private TextView postTextContent;
    private TextView tvDialogAccountName;
    private TextView tvDialogPostTimeStamp;
    private ImageView ivDialogSocialProfileImg;
    private RecyclerView recyclerView;
    private ViewPager galleryPager;
    private View social_dialog_container;
    private View sv_dialog_post_text_content;
    /**
     * Running horizontal offset of the preview strip, kept by adding up each dx the scroll
     * listener reports; viewUpdated compares it with the target offset to work out how far to
     * scroll.
     */
    private int scrollDistanceFromLeftEdge = 0;
    /**
     * Fraction of the screen width used on phones; tablets keep the window's default width.
     */
    private float DIALOG_WIDTH_RATIO = 0.9f;
    /**
     * -1 means no network icon; show() only sets up the icon for a value above zero.
     */
    private int networkImgResource = -1;
    private final int expandAmount = 20;

    private ImageGalleryListAdapter imageGalleryListAdapter;
    private ImageGalleryViewPagerAdapter viewpagerGalleryAdapter;

    private List<SocialImage> images;
    private String timeStamp;
    private String accountName;
    private String profileImgUrl;
    private String socialPostText;
    private String network;
    private String postId;

    public SocialPostDialog(Context context) {
        super(context);
        setup();
    }

    private void setup() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.social_dialog_layout);
        getWindow().getAttributes().windowAnimations = R.style.socialDialogAnimation;

        // On a phone whose screen is 1080 pixels wide, the dialog becomes 972 pixels wide.
        if (!AndroidUtils.isTablet()) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width = (int) (AndroidUtils.getScreenPixels().x * DIALOG_WIDTH_RATIO);
            getWindow().setAttributes(params);
        }

        social_dialog_container = findViewById(R.id.social_dialog_container);
        sv_dialog_post_text_content = findViewById(R.id.sv_dialog_post_text_content);
        postTextContent = (TextView) findViewById(R.id.tv_dialog_post_text_content);
        tvDialogAccountName = (TextView) findViewById(R.id.tv_dialog_account_name);
        tvDialogPostTimeStamp = (TextView) findViewById(R.id.tv_dialog_post_time_stamp);
        ivDialogSocialProfileImg = (ImageView) findViewById(R.id.iv_dialog_social_profile_img);
        recyclerView = (RecyclerView) findViewById(R.id.rv_dialog_img_gallery_preview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        galleryPager = (ViewPager) findViewById(R.id.dialog_gallery_pager);
        imageGalleryListAdapter = new ImageGalleryListAdapter();
        viewpagerGalleryAdapter = new ImageGalleryViewPagerAdapter();
        galleryPager.setAdapter(viewpagerGalleryAdapter);

        // Tapping a preview moves the pager to that index and logs a list-tap event.
        imageGalleryListAdapter.setItemClickListener(new ListItemClickListener() {
            @Override
            public void onItemClicked(View view, int index) {
                galleryPager.setCurrentItem(index);
                pushSocialEvent(SocialEvent.Type.ModalListTap, index);
            }
        });

        recyclerView.setAdapter(imageGalleryListAdapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollDistanceFromLeftEdge += dx;
            }
        });

        viewpagerGalleryAdapter.setChangeListener(new OnChangeListener() {
            @Override
            public void viewUpdated(final int newIndex, boolean firstEvent) {
                // Syncing only applies when the strip is in use, that is, with more than one
                // image. The target puts item newIndex at the left edge: with a 100 px item, 10 px
                // spacing and newIndex 3 the target is 330, so a strip already scrolled 110 px
                // moves by 220, and by a negative amount when going back.
                if (images != null && images.size() > 1) {
                    int listItemSize = getContext().getResources().getDimensionPixelSize(R.dimen.social_img_gallery_list_size);
                    int desiredleftDistance = newIndex * (listItemSize + getContext().getResources().getDimensionPixelSize(R.dimen.dialog_image_list_preview_spacing));
                    int scrollHorizontallyBy = desiredleftDistance - scrollDistanceFromLeftEdge;
                    recyclerView.smoothScrollBy(scrollHorizontallyBy, 0);

                    // The highlight is posted to the main looper so it runs after the current
                    // callback returns rather than inside it.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            imageGalleryListAdapter.highlightItem(newIndex);
                        }
                    });

                    // firstEvent marks an update that is not a user swipe, so it is not logged.
                    if (!firstEvent) {
                        pushSocialEvent(SocialEvent.Type.ModalSwipe, newIndex);
                    }
                }
            }
        });

        social_dialog_container.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Acts only once the view has a real width and there are images, then removes
                // itself, so the minimum height is set only once. The base is one padding, or
                // three paddings plus the strip height when the strip is shown, plus the header
                // sizes.
                if (v != null && v.getWidth() > 0 && images != null && !images.isEmpty()) {
                    Resources res = getContext().getResources();
                    int minHeight = res.getDimensionPixelSize(R.dimen.social_dialog_padding);

                    if (images.size() > 1) {
                        minHeight = 3 * minHeight + res.getDimensionPixelSize(R.dimen.social_img_gallery_list_size);
                    }

                    minHeight += res.getDimensionPixelSize(R.dimen.social_profile_img_size) +
                            2 * res.getDimensionPixelSize(R.dimen.dialog_social_profile_img_margin) +
                            res.getDimensionPixelSize(R.dimen.line_separator_margin) +
                            res.getDimensionPixelSize(R.dimen.dialog_image_list_preview_spacing);

                    // Image height follows the first image's aspect ratio at the container width,
                    // capped at half the screen height. A 1200x800 image in a 900 px container
                    // gives 600, under a 960 cap on a 1920 px screen, while 800x1600 would give
                    // 1800 and be cut to 960. A zero image width leaves it at 0 instead of
                    // dividing by zero.
                    int imageHeightCapacity = (int) (AndroidUtils.getScreenPixels().y * 0.5f);
                    int usableWidth = v.getWidth();
                    int aspectHeight = 0;
                    if (images.get(0).large.width > 0)
                        aspectHeight = usableWidth * images.get(0).large.height / images.get(0).large.width;
                    // The text block's current height counts only when text has been set.
                    if (postTextContent.getText() != null && postTextContent.getText().length() > 0) {
                        minHeight += sv_dialog_post_text_content.getHeight();
                    }
                    if (aspectHeight > imageHeightCapacity) {
                        minHeight += imageHeightCapacity;
                    } else {
                        minHeight += aspectHeight;
                    }

                    social_dialog_container.setMinimumHeight(minHeight);
                    social_dialog_container.removeOnLayoutChangeListener(this);
                }
            }
        });
    }

    /**
     * Builds the analytics event. Position is 1-based, and media names the mix of gallery or
     * single image with text; it stays unset when the post has neither. numImages is filled only
     * when images exist.
     */
    private void pushSocialEvent(SocialEvent.Type type, int position) {
        boolean postHasImages = images != null && images.size() > 0;
        boolean postHasText = postTextContent != null && postTextContent.getText() != null && postTextContent.getText().length() > 0;
        SocialEvent socialEvent = new SocialEvent(type);
        socialEvent.position = position + 1;
        socialEvent.viewType = "fullscreen";

        if (postHasImages && postHasText) {
            if (images.size() > 1)
                socialEvent.media = "gallery+text";
            else
                socialEvent.media = "image+text";
        } else if (postHasImages) {
            if (images.size() > 1)
                socialEvent.media = "gallery";
            else
                socialEvent.media = "image";
        } else if (postHasText) {
            socialEvent.media = "text";
        }

        if (network != null)
            socialEvent.network = network;
        if (postHasImages)
            socialEvent.numImages = images.size();

        EventBus.getDefault().post(socialEvent);
    }

    public void setNetworkImgResourceId(int id) {
        this.networkImgResource = id;
    }

    /**
     * Unlike the other setters, this updates both adapters immediately; the stored list is also
     * read later by sizing, visibility and analytics code.
     */
    public void setImages(List<SocialImage> images) {
        this.images = images;

        imageGalleryListAdapter.setData(images);
        viewpagerGalleryAdapter.setData(images);
    }

    /**
     * These setters only store values, which show() applies, so they must be called before show()
     * to appear.
     */
    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setProfileImgUrl(String profileImgUrl) {
        this.profileImgUrl = profileImgUrl;
    }

    public void setSocialPostText(String socialPostText) {
        this.socialPostText = socialPostText;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    /**
     * Matches network case-insensitively against three names and returns null for any other.
     * network must not be null; the icon click handler checks this before calling.
     */
    public String getSocialPostUrl() {
        return network.equalsIgnoreCase("facebook") ?
                AndroidUtils.getFacebookUrl(accountName, postId) :
                network.equalsIgnoreCase("twitter") ?
                        AndroidUtils.getTwitterUrl(accountName, postId) :
                        network.equalsIgnoreCase("instagram") ?
                                AndroidUtils.getInstagramUrl(accountName, postId) :
                                null;
    }

    @Override
    public void show() {
        super.show();
        // The icon is set up only when a resource was given. A click opens the post only if both
        // the account name and the network are set, and the icon's touch area is enlarged by
        // expandAmount.
        if (networkImgResource > 0) {
            ImageView iv_dialog_social_network_icon = (ImageView) findViewById(R.id.iv_dialog_social_network_icon);
            iv_dialog_social_network_icon.setImageResource(networkImgResource);
            iv_dialog_social_network_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (accountName != null && network != null) {
                        openSocialPost();
                    }
                }
            });

            AndroidUtils.expandTouchArea(social_dialog_container, iv_dialog_social_network_icon, expandAmount);
        }
        // The pager shows for any images and the preview strip only for two or more, matching the
        // sizing and sync logic.
        if (images != null && !images.isEmpty()) {
            galleryPager.setVisibility(View.VISIBLE);
            if (images.size() > 1) {
                recyclerView.setVisibility(View.VISIBLE);
            }
        }

        if (socialPostText != null && socialPostText.length() > 0) {
            postTextContent.setText(socialPostText);
            sv_dialog_post_text_content.setVisibility(View.VISIBLE);
        }

        tvDialogAccountName.setText(accountName);
        tvDialogPostTimeStamp.setText(timeStamp);

        // Picasso loads the profile image asynchronously each time the dialog is shown.
        Picasso.with(getContext()).load(profileImgUrl).into(ivDialogSocialProfileImg);
    }

    /**
     * Does nothing when no URL matches the network; otherwise logs an external-link event with
     * position -1 and opens the URL.
     */
    private void openSocialPost() {
        String url = getSocialPostUrl();
        if (url != null) {
            SocialViewItem.pushSocialAnalyticEvent(SocialEvent.Type.ExternalLink, "fullscreen",
                    images, network, -1, url, false, false);
            MakerUtils.goToURL(getContext(), url);
        }
    }

    /**
     * Callback the pager adapter uses to report the visible index; a firstEvent of true is not
     * logged as a swipe here.
     */
    public interface OnChangeListener {
        public void viewUpdated(int index, boolean firstEvent);
    }
}
