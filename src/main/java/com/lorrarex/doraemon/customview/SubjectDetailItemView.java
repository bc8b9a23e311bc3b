/*
 * Shows one post of a subject either as an image with a note or as plain text, each layout with
 * its own applaud row and its own meta area for view counts, location and map. bindData lets
 * setScoreState choose the layout from the post's first media URL, then fills in the content. When
 * a map view has been handed in through setMapView and meta is given, it moves that shared map
 * into the chosen layout's container and starts a reverse geocode of the tile's coordinates. The
 * geocode answer fills the location label, guarded by a token so only the latest request counts.
 */
package com.lorrarex.doraemon.customview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.lorrarex.doraemon.DoraemonApplication;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.api.model.response.Meta;
import com.lorrarex.doraemon.api.model.response.Overview;
import com.lorrarex.doraemon.api.model.response.Post;
import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.graphics.model.LatLong;
import com.lorrarex.doraemon.image.cache.DoraemonImageLoader;
import com.lorrarex.doraemon.util.FontsUtils;
import com.lorrarex.doraemon.util.SystemUtils;

public class SubjectDetailItemView extends RelativeLayout {
    private View imageContent;
    private View textContent;
    private View spitLine;
    private NetworkImageView replyImage;
    private LogoGifLoadingView loadingView;
    private View textMetaView;
    private View detailSpit;
    private View textApplaudView;
    private TextView textApplaudNum;
    private View textApplaud;
    private View textDemote;
    private TextView repliesText;
    private View textMetaLayout;
    String squareName;
    private TextView textLocalViewsText;
    private TextView textForeignerViewsText;
    private RelativeLayout textMapContainer;
    private TextView textPostLocation;
    private View imageMetaView;
    private TextView imageNote;
    private View imageViewsLayout;
    private View textViewsLayout;
    private TextView imageLocalViewsText;
    private TextView imageForeignerViewsText;
    private TextView imagePostLocation;
    private RelativeLayout imageMapContainer;
    private TextView imageApplaudNum;
    private View imageApplaud;
    private View imageApplaudView;
    private View imageDemote;
    private MapView mapView;
    private View imageShadowLayout;
    /**
     * Source of the coordinates for the reverse geocode; it is set by setupHeader and bindData.
     */
    private Tile tile;
    private boolean loaded = false;
    private boolean touched = false;
    /**
     * Identity of the newest geocode request; answers that carry an older token are ignored.
     */
    private Object geocodeToken;


    public interface OverviewHolder {
        Overview getOverview();
    }

    public SubjectDetailItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SubjectDetailItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Inflates subject_detail_item into this view and caches the children that the bind methods
     * use; those methods read these fields with no null checks.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.subject_detail_item, this, true);
        imageContent = view.findViewById(R.id.subject_replies_image_content);
        detailSpit = view.findViewById(R.id.detail_spit);
        textContent = view.findViewById(R.id.subject_replies_text_content);
        imageApplaudView = view.findViewById(R.id.image_applaud_view);
        spitLine = view.findViewById(R.id.subject_detail_item_spit_line);
        textApplaudView = view.findViewById(R.id.text_applaud_view);
        replyImage = (NetworkImageView) view.findViewById(R.id.subject_replies_image_view);
        loadingView = (LogoGifLoadingView) view.findViewById(R.id.gif_loadingview);
        replyImage.setDefaultImageResId(R.color.subject_item_image_default);
        replyImage.setErrorImageResId(R.color.subject_item_image_default);
        imageNote = (TextView) view.findViewById(R.id.subject_replies_image_note);
        repliesText = (TextView) view.findViewById(R.id.subject_replies_text);


        textMetaView = view.findViewById(R.id.text_subject_detail_meta_view);
        textMetaView = view.findViewById(R.id.text_subject_detail_meta_view);
        imageShadowLayout = view.findViewById(R.id.image_shadow_layout);
        textMetaLayout = view.findViewById(R.id.text_subject_detail_meta_view);
        // Both meta views carry the same child ids, so each lookup is scoped to its own meta view
        // to get that layout's instance.
        textViewsLayout = textMetaLayout.findViewById(R.id.subject_views_layout);
        textLocalViewsText = (TextView) textMetaLayout.findViewById(R.id.local_views_text_view);
        textForeignerViewsText = (TextView) textMetaLayout.findViewById(R.id.foreigner_views_text_view);
        textPostLocation = (TextView) textMetaLayout.findViewById(R.id.post_location);
        textMapContainer = (RelativeLayout) textMetaLayout.findViewById(R.id.map_container);
        imageMetaView = view.findViewById(R.id.image_subject_detail_meta_view);
        imageViewsLayout = imageMetaView.findViewById(R.id.subject_views_layout);
        imageLocalViewsText = (TextView) imageMetaView.findViewById(R.id.local_views_text_view);
        imageForeignerViewsText = (TextView) imageMetaView.findViewById(R.id.foreigner_views_text_view);
        imagePostLocation = (TextView) imageMetaView.findViewById(R.id.post_location);
        imageMapContainer = (RelativeLayout) imageMetaView.findViewById(R.id.map_container);
        //初始化image_applaud_view
        imageApplaud = imageApplaudView.findViewById(R.id.applaud);
        imageApplaudNum = (TextView) imageApplaudView.findViewById(R.id.applaud_num);
        imageDemote = imageApplaudView.findViewById(R.id.demote);

        //初始化text_applaud_view
        textApplaud = textApplaudView.findViewById(R.id.applaud);
        textApplaudNum = (TextView) textApplaudView.findViewById(R.id.applaud_num);
        textDemote = textApplaudView.findViewById(R.id.demote);

        // Counts use the number typeface and prose uses the text typeface; only the text layout's
        // location label gets the location typeface.
        textApplaudNum.setTypeface(FontsUtils.getNumberTypeface());
        imageApplaudNum.setTypeface(FontsUtils.getNumberTypeface());

        textLocalViewsText.setTypeface(FontsUtils.getNumberTypeface());
        textForeignerViewsText.setTypeface(FontsUtils.getNumberTypeface());
        imageLocalViewsText.setTypeface(FontsUtils.getNumberTypeface());
        imageForeignerViewsText.setTypeface(FontsUtils.getNumberTypeface());

        repliesText.setTypeface(FontsUtils.getTextTypeface());
        imageNote.setTypeface(FontsUtils.getTextTypeface());

        // These are looked up from the root, so the first match for each id anywhere in the tree
        // gets the text typeface.
        TextView localViewsTv = (TextView) view.findViewById(R.id.local_views_tv);
        TextView foreignerViewsTv = (TextView) view.findViewById(R.id.foreigner_views_tv);

        localViewsTv.setTypeface(FontsUtils.getTextTypeface());
        foreignerViewsTv.setTypeface(FontsUtils.getTextTypeface());

        textPostLocation.setTypeface(FontsUtils.getLocationTypeface());
    }


    private void setScoreState(final Post post) {
        // The image layout is chosen only when the first media item has a non-empty URL. No media,
        // an empty list or an empty URL all fall through to the text layout.
        if (post.getMedias() != null && !post.getMedias().isEmpty() && !TextUtils.isEmpty(post.getMedias().get(0).getMediaUrl())) {
            imageContent.setVisibility(VISIBLE);
            textContent.setVisibility(GONE);
            imageApplaudNum.setText(String.valueOf(post.getScore()));
            // UP lights the applaud icon, DOWN lights the demote icon, and NONE grays both.
            switch (post.getScoreActionType()) {
                case UP:
                    imageApplaud.setBackgroundResource(R.drawable.up);
                    imageDemote.setBackgroundResource(R.drawable.down_gray);
                    break;
                case DOWN:
                    imageApplaud.setBackgroundResource(R.drawable.up_gray);
                    imageDemote.setBackgroundResource(R.drawable.down);
                    break;
                case NONE:
                    imageApplaud.setBackgroundResource(R.drawable.up_gray);
                    imageDemote.setBackgroundResource(R.drawable.down_gray);
                    break;
            }


        } else {
            imageContent.setVisibility(GONE);
            textContent.setVisibility(VISIBLE);
            //初始化text_applaud_view
            textApplaudNum.setText(String.valueOf(post.getScore()));
            switch (post.getScoreActionType()) {
                case UP:
                    textApplaud.setBackgroundResource(R.drawable.up);
                    textDemote.setBackgroundResource(R.drawable.down_gray);
                    break;
                case DOWN:
                    textApplaud.setBackgroundResource(R.drawable.up_gray);
                    textDemote.setBackgroundResource(R.drawable.down);
                    break;
                case NONE:
                    textApplaud.setBackgroundResource(R.drawable.up_gray);
                    textDemote.setBackgroundResource(R.drawable.down_gray);
                    break;
            }
        }

    }


    /**
     * The header row is the one that holds the map; its square name is looked up from the tile.
     */
    public void setupHeader(String subjectType, Tile tile) {
        // Only the tile is kept; setSquareName later reads its coordinates.
        this.tile = tile;
    }

    /**
     * Binds one post into the layout setScoreState picks. Only the header (the row with a map)
     * shows the meta: views, location and map.
     */
    public void bindData(Post post, Meta meta, long postId, boolean isMine, Tile tile, boolean commentByMe) {
        this.tile = tile;
        setScoreState(post);
        // The layout choice is read back from the visibility that setScoreState just set, so
        // setScoreState must run first.
        boolean image = imageContent.getVisibility() == VISIBLE;
        if (image) {
            imageNote.setText(post.getContentText());
            // The loader is shown on every image bind and is hidden only by onImageLoaded.
            loadingView.setVisibility(VISIBLE);
            // The image is requested at screen width by screen width, with the default colour as
            // placeholder.
            DoraemonImageLoader.getInstance().display(post.getMedias().get(0).getMediaUrl(), replyImage,
                    R.color.subject_item_image_default, SystemUtils.getScreenWidth(),
                    SystemUtils.getScreenWidth(), new DoraemonImageLoader.LoadImageCallback() {
                        @Override
                        public void onImageLoaded() {
                            loadingView.setVisibility(GONE);
                        }
                    });
        } else {
            repliesText.setText(post.getContentText());
        }
        View metaView = image ? imageMetaView : textMetaView;
        // The meta area needs both a map view and meta data; without either it is hidden and
        // nothing else in it is updated.
        metaView.setVisibility(mapView != null && meta != null ? VISIBLE : GONE);
        if (mapView == null || meta == null) {
            return;
        }
        (image ? imageLocalViewsText : textLocalViewsText).setText(String.valueOf(meta.getLocalViews()));
        (image ? imageForeignerViewsText : textForeignerViewsText).setText(String.valueOf(meta.getForeignViews()));
        RelativeLayout mapContainer = image ? imageMapContainer : textMapContainer;
        RelativeLayout otherMapContainer = image ? textMapContainer : imageMapContainer;
        // One MapView moves between the two containers. A view may have only one parent, so it is
        // detached from the other layout's container before being added here.
        if (mapView.getParent() == otherMapContainer) {
            otherMapContainer.removeView(mapView);
        }
        // Skips the add when the map already sits in the right container; a map held by any other
        // parent stays where it is.
        if (mapView.getParent() == null) {
            mapContainer.addView(mapView);
        }
        squareName = meta.getTitle();
        // Uses the location label of whichever layout is showing.
        setSquareName(image ? imagePostLocation : textPostLocation);
    }

    /**
     * This must be set before bindData for the meta area, map and location to appear.
     */
    public void setMapView(MapView mapView) {
        this.mapView = mapView;
    }

    private void setSquareName(final TextView locationTextView) {
        // A fresh token is stored even when the lookup below is skipped, so an empty square name
        // also voids any pending answer.
        final Object token = new Object();
        geocodeToken = token;
        if (TextUtils.isEmpty(squareName) || tile == null) {
            return;
        }
        LatLong latLng = tile.getLatLong();
        GeocodeSearch geocoderSearch = new GeocodeSearch(DoraemonApplication.getInstance());
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                // Only result code 0 is handled, and only while no newer request has replaced this
                // token; otherwise the label is left untouched.
                if (i == 0 && token == geocodeToken) {
                    String formatAddress = new String();
                    // Without a formatted address the label is set to an empty string, but it is
                    // still made visible.
                    if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null && !TextUtils.isEmpty(regeocodeResult.getRegeocodeAddress().getFormatAddress())) {

                        String province = regeocodeResult.getRegeocodeAddress().getProvince();
                        String city = regeocodeResult.getRegeocodeAddress().getCity();
                        String district = regeocodeResult.getRegeocodeAddress().getDistrict();
                        // City falls back to district when it is empty: province "P", empty city,
                        // district "D" and square name "S" give "P D S".
                        formatAddress = province + " " + (TextUtils.isEmpty(city) ? district : city) + " " + squareName;
                    }

                    locationTextView.setText(formatAddress);
                    locationTextView.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });

        LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        // 第一个参数表示一个Latlng(经纬度)，第二个参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        RegeocodeQuery regeocodeQuery = new RegeocodeQuery(latLonPoint, 10, GeocodeSearch.AMAP);
        // The answer arrives later through the listener above, possibly after this view has been
        // bound to another post, which is why the token check is there.
        geocoderSearch.getFromLocationAsyn(regeocodeQuery);

    }
}
