/*
 * Renders one social post as a card from the first annotation of an Item, and opens more detail
 * when the card is tapped. The constructor inflates the card layout and wires the network icon,
 * which on phones opens the post's external URL. setData calls reset() and then fills the account
 * name, network icon, up to two post images, profile image, text, timestamp and a shared text
 * colour. The fields setData stores (images, network, postId, profileImgUrl, networkImgResource)
 * are read later by onItemClicked and openSocialPost, so setData must run before either one.
 * pushSocialAnalyticEvent is static, so it can be called without a card.
 */
package com.ixtedex.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtedex.analytics.events.SocialEvent;
import com.ixtedex.analytics.events.ViewEvent;
import com.ixtedex.api.model.Item;
import com.ixtedex.api.model.SocialImage;
import com.ixtedex.api.model.annotations.Annotation;
import com.ixtedex.tdm.R;
import com.ixtedex.ui.dialogs.SocialPostDialog;
import com.ixtedex.util.AndroidUtils;
import com.ixtedex.util.MakerUtils;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SocialViewItem extends FrameLayout {

    // overall layout item
    private View llSocialImgsContainer;
    private ImageView ivSocialProfileImg;
    private TextView tvSocialPostText;
    private TextView tvPostTimeStamp;
    private View separatorLine;

    // layout item for image
    private ImageView postImgFullBackground;
    private ImageView postImgLeftHalf;
    private ImageView postImgRightHalf;
    private View darkMaskLayer;

    // header
    private ImageView ivSocialNetworkIcon;
    private TextView tvAccountName;

    /**
     * Images of the current post, reassigned by each setData call that reaches the display values.
     * onItemClicked passes them to the dialog and to analytics. Null when the post has no images.
     */
    private List<SocialImage> images;
    private String profileImgUrl;
    private String network;
    private String postId;
    /**
     * Passed to AndroidUtils.expandTouchArea to enlarge the network icon's hit area on phones.
     */
    private final int touchExpandAmount = 20;

    /**
     * -1 means no drawable matched. setData shows the icon only when the value is above 0. reset()
     * clears it with network, so an item with no network shows none.
     */
    private int networkImgResource = -1;
    /**
     * Starts at -1, but setData always assigns white or black before applying it to the texts and
     * the separator.
     */
    private int textColor = -1;

    public SocialViewItem(Context context) {
        this(context, null);
    }

    public SocialViewItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SocialViewItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        View rootView = LayoutInflater.from(context).inflate(R.layout.item_social_card, this, true);

        // get views
        tvAccountName = (TextView) rootView.findViewById(R.id.tv_account_name);

        postImgLeftHalf = (ImageView) rootView.findViewById(R.id.iv_post_img_left);
        postImgRightHalf = (ImageView) rootView.findViewById(R.id.iv_post_img_right);
        postImgFullBackground = (ImageView) rootView.findViewById(R.id.iv_post_img_full);
        llSocialImgsContainer = rootView.findViewById(R.id.ll_social_imgs_container);

        ivSocialProfileImg = (ImageView) rootView.findViewById(R.id.iv_social_profile_img);
        tvSocialPostText = (TextView) rootView.findViewById(R.id.tv_social_post_text);
        tvPostTimeStamp = (TextView) rootView.findViewById(R.id.tv_post_time_stamp);
        separatorLine = rootView.findViewById(R.id.separator_line);
        darkMaskLayer = rootView.findViewById(R.id.dark_mask_layer);

        // handle network icon click events differently for tablet and phone
        ivSocialNetworkIcon = (ImageView) rootView.findViewById(R.id.iv_social_network_icon);
        // The listener is attached on every device but acts only on phones. It also needs a
        // non-empty account name and a non-null network, both set by setData, before a URL is
        // built.
        ivSocialNetworkIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // only allow this on phones, not tablets.  tap anywhere on card to load open up detail
                if ( !AndroidUtils.isTablet() ) {

                    // check to make sure post can be opened in external app
                    if (tvAccountName.getText() != null && tvAccountName.getText().length() > 0 && network != null) {
                        openSocialPost();
                    }
                }
            }
        });

        //expand click area around social network icon
        if (!AndroidUtils.isTablet()) {
            // Only phones get the wider hit area, matching the listener that ignores taps on
            // tablets.
            AndroidUtils.expandTouchArea(rootView, ivSocialNetworkIcon, touchExpandAmount);
        }
    }

    public void setData(Item data) {
        // A null item, or one without annotations, leaves the card untouched, so it keeps whatever
        // the previous setData showed.
        if (data != null && data.annotations != null && data.annotations.size() > 0) {

            // reset
            reset();

            // only the first annotation is used
            Annotation socialItem = data.annotations.get(0);

            // A null first annotation or missing display values stop here, after reset() has
            // already blanked the card.
            if (socialItem != null && socialItem.displayValues != null) {

                //get internal id from the annotation to construct the social post url.
                if (socialItem.internal != null) {
                    // When internal is null, postId stays cleared by reset().
                    postId = socialItem.internal;
                }

                // get account name
                if (socialItem.displayValues.accountName != null) {
                    tvAccountName.setText(socialItem.displayValues.accountName);
                }

                // get network image
                if (socialItem.displayValues.network != null) {
                    network = socialItem.displayValues.network;
                    // The match ignores case, so "Twitter" yields the twitter icon. An unknown
                    // network yields -1 and no icon is set, but network itself is still stored.
                    networkImgResource = getSocialNetworkImgResource(network);
                    // Tablets never get the icon here, even when a drawable matched.
                    if (networkImgResource > 0 && !AndroidUtils.isTablet()) {
                        ivSocialNetworkIcon.setImageResource(networkImgResource);
                    }
                }

                // get image url and metadata
                images = socialItem.displayValues.post != null ? socialItem.displayValues.post.images : null;

                if (images != null && images.size() > 0) {
                    // Posts with images get white text and a visible dark mask.
                    textColor = getResources().getColor(R.color.white);
                    if (darkMaskLayer != null) {
                        darkMaskLayer.setVisibility(VISIBLE);
                    }
                    // One image fills the whole background, and the half views stay inside the
                    // invisible container. If neither size has a URL, the full view stays hidden
                    // from reset(), while the mask and white text still apply.
                    if (images.size() == 1) {

                        String url = getDesiredImageSizeUrl("small", images.get(0));
                        if (url != null) {
                            Picasso.with(getContext()).load(url).into(postImgFullBackground);
                            postImgFullBackground.setVisibility(VISIBLE);
                            llSocialImgsContainer.setVisibility(INVISIBLE);
                        }
                    } else if (images.size() > 1) {

                        // With two or more images, only the first two are shown, side by side.
                        // Both need a URL; otherwise neither is loaded and the container stays
                        // hidden.
                        String url1 = getDesiredImageSizeUrl("small", images.get(0));
                        if (url1 != null){
                            String url2 = getDesiredImageSizeUrl("small", images.get(1));
                            if (url2 != null){
                                Picasso.with(getContext()).load(url1).into(postImgLeftHalf);
                                Picasso.with(getContext()).load(url2).into(postImgRightHalf);
                                postImgFullBackground.setVisibility(INVISIBLE);
                                llSocialImgsContainer.setVisibility(VISIBLE);
                            }
                        }

                    }
                } else {
                    // no images
                    textColor = getResources().getColor(R.color.black);
                }

                // get profile image
                if (socialItem.displayValues.accountImgUrl != null) {
                    // Stored so onItemClicked can hand the same URL to the dialog.
                    profileImgUrl = socialItem.displayValues.accountImgUrl;
                    Picasso.with(getContext()).load(profileImgUrl).into(ivSocialProfileImg);
                }

                // get post text and time stamp
                if (socialItem.displayValues.post != null) {
                    if (socialItem.displayValues.post.text != null &&
                            socialItem.displayValues.post.text.length() > 0) {
                        tvSocialPostText.setText(socialItem.displayValues.post.text);
                        // The separator shows only when the post text is non-empty.
                        separatorLine.setVisibility(VISIBLE);
                    }

                    // A timestamp of 0 or less, or no network, leaves the text empty from reset().
                    // Otherwise postedOn and the current time go to AndroidUtils.ago in
                    // milliseconds. Its result fills the first placeholder of
                    // posted_on_network_verbage, and the network name fills the second.
                    if (socialItem.displayValues.post.postedOn > 0 && socialItem.displayValues.network != null) {
                        String ago = AndroidUtils.ago(new Date().getTime(), socialItem.displayValues.post.postedOn, TimeUnit.MILLISECONDS);
                        String agoOnNetwork = String.format(getContext().getString(R.string.posted_on_network_verbage), ago, socialItem.displayValues.network);
                        tvPostTimeStamp.setText(agoOnNetwork);
                    }
                }

                // Tablets always use white text, overriding the black chosen for posts without
                // images.
                if (AndroidUtils.isTablet()) {
                    textColor = getResources().getColor(R.color.white);
                }

                // The same colour goes to all three texts and to the separator background.
                tvSocialPostText.setTextColor(textColor);
                tvAccountName.setTextColor(textColor);
                tvPostTimeStamp.setTextColor(textColor);
                separatorLine.setBackgroundColor(textColor);

            }
        }
    }

    /**
     * Matches three network names, ignoring case. Any other value, including an empty string,
     * gives -1, which setData treats as no icon. The caller must pass a non-null network.
     */
    private int getSocialNetworkImgResource(String network) {
        if (network.equalsIgnoreCase("facebook")) {
            return R.drawable.fb_social_icon;
        } else if (network.equalsIgnoreCase("twitter")) {
            return R.drawable.tw_social_icon;
        } else if (network.equalsIgnoreCase("instagram")){
            return R.drawable.ig_social_icon;
        }
        return -1;
    }

    /**
     * Hides the image views and mask, empties the texts and clears network, its icon and postId.
     * It does not clear images, profileImgUrl or the profile image view.
     */
    public void reset() {
        // setData calls this first, so any view a new post does not set stays hidden or empty
        // instead of showing the previous post's values.
        postImgFullBackground.setVisibility(INVISIBLE);
        llSocialImgsContainer.setVisibility(INVISIBLE);
        separatorLine.setVisibility(INVISIBLE);
        darkMaskLayer.setVisibility(INVISIBLE);

        tvPostTimeStamp.setText("");
        tvSocialPostText.setText("");
        tvAccountName.setText("");

        postId = null;
        network = null;
        networkImgResource = -1;
        ivSocialNetworkIcon.setImageDrawable(null);
    }

    /**
     * Opens the detail dialog only when the text overflows the line limit or the post has images;
     * a short text-only post does nothing on tap. index is the adapter position sent to analytics,
     * where it is shifted to count from 1.
     */
    public void onItemClicked(View view, int index) {
        // determine if text or image is too long, based on that, determine if we should show clicked
        // detail dialog for this social item
        int maxTextLinesAllowedOnCard = getResources().getInteger(R.integer.social_post_max_text_lines);
        boolean postHasText =  (tvSocialPostText != null && tvSocialPostText.getText() != null &&
                tvSocialPostText.getText().length() > 0);

        // Overflow is measured against the integer resource social_post_max_text_lines, so
        // changing that resource changes which text-only posts open the dialog.
        boolean textOverflows = AndroidUtils.textviewHasEllipsized(tvSocialPostText, maxTextLinesAllowedOnCard);
        boolean postHasImages = ( images != null && images.size() > 0);

        if ( textOverflows || postHasImages) {
            SocialPostDialog socialDetailDialog = new SocialPostDialog(getContext());

            // The dialog gets images only when the list is non-empty and its first entry is not
            // null.
            if (images != null && !images.isEmpty() && images.get(0) != null) {
                socialDetailDialog.setImages(images);
            }

            // The dialog is filled from the card's current views and fields rather than from the
            // Item, so it mirrors what setData displayed.
            socialDetailDialog.setNetworkImgResourceId(networkImgResource);
            socialDetailDialog.setAccountName(tvAccountName.getText().toString());
            socialDetailDialog.setProfileImgUrl(profileImgUrl);
            socialDetailDialog.setSocialPostText(tvSocialPostText.getText().toString());
            socialDetailDialog.setTimeStamp(tvPostTimeStamp.getText().toString());
            socialDetailDialog.setNetwork(network);
            socialDetailDialog.setPostId(postId);
            socialDetailDialog.show();

            // push event that social cell was tapped.  this is independent of tapping on the
            // network icon or the post text in the cell
            pushSocialAnalyticEvent(SocialEvent.Type.CardTapped, "fullscreen", images, network, index, null, postHasImages, postHasText);

            EventBus.getDefault().post(new ViewEvent(ViewEvent.Type.ScreenView, SocialEvent.Type.ModalScreenView.eventName));
        }
    }

    /**
     * Builds one SocialEvent and posts it on the default EventBus. images must be non-null
     * whenever postHasImages is true, because its size is read. media stays unset when both flags
     * are false. For example, position 0 with three images and text gives position 1, media
     * "gallery+text" and numImages 3.
     */
    public static void pushSocialAnalyticEvent(SocialEvent.Type eventType, String viewType,
                                               List<SocialImage> images, String network, int position,
                                               String externalLinkUrl, boolean postHasImages, boolean postHasText) {
        SocialEvent event = new SocialEvent(eventType);

        // Negative positions, such as the -1 from openSocialPost, leave position unset.
        if (position >= 0) {
            // position indexes from 0 so we'll up it by 1 to count positions from 1
            event.position = position + 1;
        }

        event.viewType = viewType;

        if (externalLinkUrl != null) {
            event.externalLinkUrl = externalLinkUrl;
        }

        if (postHasImages  && postHasText) {
            if (images.size() > 1) {
                event.media = "gallery+text";
            } else {
                event.media = "image+text";
            }

        } else if (postHasImages) {
            if (images.size() > 1) {
                event.media = "gallery";
            } else {
                event.media = "image";
            }
        } else if (postHasText) {
            event.media = "text";
        }

        if (network != null) {
            event.network = network;
        }

        if (postHasImages) {
            event.numImages = images.size();
        }

        EventBus.getDefault().post(event);
    }

    /**
     * network must be non-null, which the icon listener checks before calling openSocialPost. Any
     * network other than the three names gives null. postId may be null if the annotation had no
     * internal id.
     */
    public String getSocialPostUrl() {
        String accountName = tvAccountName.getText().toString();

        if (network.equalsIgnoreCase("facebook")) {
            return AndroidUtils.getFacebookUrl(accountName, postId);
        } else if (network.equalsIgnoreCase("twitter")) {
            return AndroidUtils.getTwitterUrl(accountName, postId);
        } else if (network.equalsIgnoreCase("instagram")) {
            return AndroidUtils.getInstagramUrl(accountName, postId);
        }
        return null;
    }

    /**
     * Nothing happens when no URL can be built. Otherwise an ExternalLink event carrying the URL
     * and the "feed" view type is pushed, then MakerUtils.goToURL is called. Both flags are false,
     * so no media or image count is set on the event.
     */
    private void openSocialPost() {
        String url = getSocialPostUrl();
        if (url != null) {
            pushSocialAnalyticEvent(SocialEvent.Type.ExternalLink, "feed", images, network, -1, url, false, false);
            MakerUtils.goToURL(getContext(), url);
        }
    }

    /**
     * Returns the requested size if present, else the other size, else null. Any size name other
     * than small or large gives null. For example, asking for small on an image with only a large
     * URL returns the large URL.
     */
    private String getDesiredImageSizeUrl(String imageSize, SocialImage image) {
        if (imageSize == null || image == null) {
            return null;
        }

        boolean smallImgIsAvailable = (image.small != null && image.small.url != null);
        boolean largeImgIsAvailable = (image.large != null && image.large.url != null);

        if (imageSize.equals("small")) {
            if (smallImgIsAvailable){
                return image.small.url;
            } else if (largeImgIsAvailable) {
                // return something if possible, even if it's not the desired size
                return image.large.url;
            }
        }

        if (imageSize.equals("large")) {
            if (largeImgIsAvailable) {
                return image.large.url;
            } else if (smallImgIsAvailable) {
                // return something if possible, even if it's not the desired size
                return image.small.url;
            }
        }
        return null;
    }
}
