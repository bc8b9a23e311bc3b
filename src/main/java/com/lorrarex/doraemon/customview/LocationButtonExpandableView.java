/*
 * Builds a map overlay that expands from a floating location button into a dimmed background, a
 * hot-tile button and up to seven favorite buttons, then collapses back. expand() records this
 * view's index in its parent, brings it to the front, requests a fresh hot tile and plays enter
 * animations, and collapse() puts the view back at that index and hides everything. Clicks,
 * background touches and back presses do nothing while animationCount is above zero. While
 * attached, the view gets favorites from sticky EventBus events, and hot-tile requests use the
 * location held in the sticky GetCurrentLocationEvent.
 */
package com.lorrarex.doraemon.customview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorrarex.doraemon.DoraemonApplication;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.BaseActivity;
import com.lorrarex.doraemon.api.DataCallback;
import com.lorrarex.doraemon.api.DataClient;
import com.lorrarex.doraemon.api.model.request.HotTilesRequest;
import com.lorrarex.doraemon.api.model.request.ZoomType;
import com.lorrarex.doraemon.api.model.response.FailResponse;
import com.lorrarex.doraemon.api.model.response.Overview;
import com.lorrarex.doraemon.api.model.response.RandomHotTile;
import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.event.GetCurrentLocationEvent;
import com.lorrarex.doraemon.event.GetFavoritesEvent;
import com.lorrarex.doraemon.event.RenameSquareEvent;
import com.lorrarex.doraemon.listener.OnBackPressedListener;
import com.lorrarex.doraemon.util.FavoriteUtils;
import com.lorrarex.doraemon.util.FontsUtils;
import com.lorrarex.doraemon.util.UDIDUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class LocationButtonExpandableView extends RelativeLayout {
	/**
	 * Picks which collapsed look the local button returns to: LEAVE restores COLLAPSE_LOCAL and
	 * LOCAL restores PIN.
	 */
	public enum FloatButtonLocationState {
		LEAVE, LOCAL
	}

	/**
	 * Field initializers run after the superclass constructor, so getContext() is already set when
	 * this runs.
	 */
	private LayoutInflater inflater = LayoutInflater.from(getContext());
	FloatLocalButton localButton;
	FloatHotViewButton hotViewButton;
	TextView currentLocationView;
	View background;
	OnFloatButtonClickListener clickListener;
	OnFloatButtonSubViewClickListener subViewClickListener;
	private LinearLayout container;
	// number of enter animations still running; clicks are ignored while it is above zero
	int animationCount;
	/**
	 * Latest hot-tile result, or null while a request is pending, after a failure, or when the
	 * server returned none; a null value makes a tap on the hot button request again instead of
	 * opening a tile.
	 */
	RandomHotTile hotTile;
	/**
	 * Handles back only while the overlay is shown and idle: it collapses, restores the button
	 * look from locationState and returns true; otherwise it returns false so other handlers get
	 * the press.
	 */
	private final OnBackPressedListener backPressedListener = new OnBackPressedListener() {

		@Override
		public boolean onBackPressed() {
			boolean result = false;

			if (animationCount <= 0 && background.isShown()) {
				collapse();
				if(locationState == FloatButtonLocationState.LEAVE){
					localButton.setState(FloatLocalButton.State.COLLAPSE_LOCAL);
				}
				else{
					localButton.setState(FloatLocalButton.State.PIN);
				}
				result = true;
			}

			return result;
		}
	};
	/**
	 * Favorite buttons currently in container; each view's tag holds its Overview, which the
	 * rename handler reads back.
	 */
	private List<View> favorViews = new ArrayList<View>();
	/**
	 * Last favorites event applied, compared by identity so a re-delivered sticky event does not
	 * rebuild the buttons.
	 */
	private GetFavoritesEvent favoritesEvent;
	/**
	 * Index in the parent before expand(); -1 means there is nothing to restore, so collapse()
	 * without a prior expand() leaves the child order alone.
	 */
	private int savedParentIndex = -1;
	/**
	 * Zoom level used to filter favorites; at L13 the filter also admits favorites that have a
	 * region.
	 */
	private ZoomType zoomType = ZoomType.L13;
    FloatButtonLocationState locationState = FloatButtonLocationState.LOCAL;

	/**
	 * Inflates the overlay layout, looks up its parts and wires the hot button, the background and
	 * the float button; the other two constructors repeat this setup, so changes must be made in
	 * all three.
	 */
	public LocationButtonExpandableView(Context context) {
		super(context);

		inflater.inflate(R.layout.mapview_background_view, this, true);
		container = (LinearLayout) findViewById(R.id.container);
		background = findViewById(R.id.background);
		localButton = (FloatLocalButton) ButterKnife.findById(this, R.id.float_local_button);
		currentLocationView = (TextView) findViewById(R.id.current_location);
		currentLocationView.setTypeface(FontsUtils.getGeorgiaBoldFont());
		hotViewButton = (FloatHotViewButton) ButterKnife.findById(this, R.id.float_hot_view_container);
		// With no hot tile, a tap retries the request; with one, it collapses and hands the tile
		// and its region id to the sub-view listener.
		hotViewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (animationCount <= 0) {
					if (hotTile == null) {
						reloadHotTile();
					} else {
						MobclickAgent.onEvent(DoraemonApplication.getInstance(), "hottile_click");
						collapse();
						if (subViewClickListener != null) {
							subViewClickListener.onSubViewClick(hotViewButton, hotTile.getTile(), hotTile.getRegionId());
						}
					}
				}
			}
		});
		// Returning true for non-UP events such as ACTION_DOWN keeps the gesture coming to the
		// background, so the UP arrives and collapses the overlay; while it is animating or
		// hidden, the touch is not consumed.
		background.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				boolean result = false;

				if (animationCount <= 0 && view.isShown()) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						collapse();
						if(locationState == FloatButtonLocationState.LEAVE){
							localButton.setState(FloatLocalButton.State.COLLAPSE_LOCAL);
						}
						else{
							localButton.setState(FloatLocalButton.State.PIN);
						}
						// The background is GONE after collapse(), so the UP is not consumed.
						result = false;
					} else {
						result = true;
					}
				}

				return result;
			}
		});
		// Toggles the overlay: when hidden it expands and sets EXPAND_LOCAL after expand(); when
		// shown it collapses and notifies the click listener.
		ButterKnife.findById(this, R.id.float_button_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (animationCount <= 0) {
                    if(!background.isShown()){
                        MobclickAgent.onEvent(getContext(), "location_button_click");
                        expand();
                        localButton.setState(FloatLocalButton.State.EXPAND_LOCAL);
                    }
                    else{
                        collapse();
                        if (clickListener != null) {
							clickListener.onFloatClick();
						}
                    }

				}
			}
		});
	}

	/**
	 * Same setup as the single-argument constructor.
	 */
	public LocationButtonExpandableView(Context context, AttributeSet attrs) {
		super(context, attrs);

		inflater.inflate(R.layout.mapview_background_view, this, true);
		container = (LinearLayout) findViewById(R.id.container);
		background = findViewById(R.id.background);
		localButton = (FloatLocalButton) ButterKnife.findById(this, R.id.float_local_button);
		currentLocationView = (TextView) findViewById(R.id.current_location);
		currentLocationView.setTypeface(FontsUtils.getGeorgiaBoldFont());
		hotViewButton = (FloatHotViewButton) ButterKnife.findById(this, R.id.float_hot_view_container);
		hotViewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (animationCount <= 0) {
					if (hotTile == null) {
						reloadHotTile();
					} else {
						MobclickAgent.onEvent(DoraemonApplication.getInstance(), "hottile_click");
						collapse();
						if (subViewClickListener != null) {
							subViewClickListener.onSubViewClick(hotViewButton, hotTile.getTile(), hotTile.getRegionId());
						}
					}
				}
			}
		});
		background.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				boolean result = false;

				if (animationCount <= 0 && view.isShown()) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						collapse();
						if(locationState == FloatButtonLocationState.LEAVE){
							localButton.setState(FloatLocalButton.State.COLLAPSE_LOCAL);
						}
						else{
							localButton.setState(FloatLocalButton.State.PIN);
						}
						result = false;
					} else {
						result = true;
					}
				}

				return result;
			}
		});
		ButterKnife.findById(this, R.id.float_button_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (animationCount <= 0) {
					if(!background.isShown()){
                        MobclickAgent.onEvent(getContext(), "location_button_click");
                        expand();
                        localButton.setState(FloatLocalButton.State.EXPAND_LOCAL);
                    }
                    else{
                        collapse();
                        if (clickListener != null) {
                            clickListener.onFloatClick();
                        }
                    }
				}
			}
		});
	}

	/**
	 * Same setup as the single-argument constructor.
	 */
	public LocationButtonExpandableView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		inflater.inflate(R.layout.mapview_background_view, this, true);
		container = (LinearLayout) findViewById(R.id.container);
		background = findViewById(R.id.background);
		localButton = (FloatLocalButton) ButterKnife.findById(this, R.id.float_local_button);
		currentLocationView = (TextView) findViewById(R.id.current_location);
		currentLocationView.setTypeface(FontsUtils.getGeorgiaBoldFont());
		hotViewButton = (FloatHotViewButton) ButterKnife.findById(this, R.id.float_hot_view_container);
		hotViewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (animationCount <= 0) {
					if (hotTile == null) {
						reloadHotTile();
					} else {
						MobclickAgent.onEvent(DoraemonApplication.getInstance(), "hottile_click");
						collapse();
						if (subViewClickListener != null) {
							subViewClickListener.onSubViewClick(hotViewButton, hotTile.getTile(), hotTile.getRegionId());
						}
					}
				}
			}
		});
		background.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				boolean result = false;

				if (animationCount <= 0 && view.isShown()) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						collapse();
						if(locationState == FloatButtonLocationState.LEAVE){
							localButton.setState(FloatLocalButton.State.COLLAPSE_LOCAL);
						}
						else{
							localButton.setState(FloatLocalButton.State.PIN);
						}
						result = false;
					} else {
						result = true;
					}
				}

				return result;
			}
		});
		ButterKnife.findById(this, R.id.float_button_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (animationCount <= 0) {
					if(!background.isShown()){
                        MobclickAgent.onEvent(getContext(), "location_button_click");
                        expand();
                        localButton.setState(FloatLocalButton.State.EXPAND_LOCAL);
                    }
                    else{
                        collapse();
                        if (clickListener != null) {
                            clickListener.onFloatClick();
                        }
                    }
				}
			}
		});
	}

	public void setOnFloatButtonClickListener(OnFloatButtonClickListener l) {
		clickListener = l;
	}

	public void setOnFloatButtonSubViewClickListener(OnFloatButtonSubViewClickListener l) {
		subViewClickListener = l;
	}

	/**
	 * Clears the cached tile and shows LOADING before requesting, so a tap during loading takes
	 * the retry path rather than opening a stale tile.
	 */
	final void reloadHotTile() {
		hotTile = null;
		hotViewButton.setState(FloatHotViewButton.State.LOADING);
		requestHotTile();
	}

	/**
	 * Sends a request only when a sticky location event exists; without one, the button stays in
	 * LOADING and hotTile stays null.
	 */
	private void requestHotTile() {
		GetCurrentLocationEvent event = EventBus.getDefault().getStickyEvent(GetCurrentLocationEvent.class);

		if (event != null) {
			DataClient.getRandomHotTile(new HotTilesRequest(UDIDUtils.getUDID(), event.getCurrentLocation()), new DataCallback<RandomHotTile>() {
				@Override
				public void onSuccess(RandomHotTile randomHotTile) {
					// A null result is stored too, which keeps the retry-on-tap path active after
					// an empty answer.
					hotTile = randomHotTile;

					if (randomHotTile == null) {
						MobclickAgent.onEvent(DoraemonApplication.getInstance(), "hottile_nodata");
						hotViewButton.setState(FloatHotViewButton.State.EMPTY);
					}
					else{
						hotViewButton.setState(FloatHotViewButton.State.HOT);
					}
				}

				@Override
				public void onFailure(FailResponse fail) {
					// hotTile is still null from reloadHotTile(), so the next tap on the hot
					// button requests again.
					hotViewButton.setState(FloatHotViewButton.State.FAIL);
				}
			});
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Sticky registration delivers the latest favorites event at once, so the buttons are
		// built on attach; the cast requires the context to be a BaseActivity.
		EventBus.getDefault().registerSticky(this);
		((BaseActivity) getContext()).addBackPressedListener(backPressedListener);
	}

	private void setFavorViewsVisibility(int visibility) {
		for (View v : favorViews) {
			v.setVisibility(visibility);
		}
	}

	/**
	 * Removes the previous buttons first so repeated events do not stack them. It then adds at
	 * most seven filtered favorites; for example, ten matches give seven buttons, and the rest of
	 * the loop adds nothing.
	 */
	private void addFavorButtons(List<Overview> favorites, ZoomType type) {
		for (View v : favorViews) {
			container.removeView(v);
		}
		favorViews.clear();

		int index = 0;

		for (Overview o : filterOverviews(favorites, type)) {
			if (index < 7) {
				addFavorButton(o);
				index++;
			}
		}
	}

	/**
	 * Inflates one favorite button, colors and labels it from the Overview, and on tap collapses
	 * and reports the tile with region id 0 when the favorite has no region.
	 */
	private void addFavorButton(final Overview overview) {
		View v = inflater.inflate(R.layout.mapview_favor_button, container, false);
		v.setTag(overview);

		ImageView open_BG = (ImageView) v.findViewById(R.id.open_bg);
		ImageView open_ICON = (ImageView) v.findViewById(R.id.open_icon);
		TextView favorName = (TextView) v.findViewById(R.id.float_text);
		favorName.setTypeface(FontsUtils.getGeorgiaBoldFont());
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (animationCount <= 0) {
					collapse();

					if (subViewClickListener != null) {
						subViewClickListener.onSubViewClick(view, overview.getTile(), overview.getRegion() == null ? 0 : overview.getRegion().getId());
					}
				}
			}
		});
		open_BG.setBackgroundDrawable(createBackgroundDrawable(overview));
		open_ICON.setImageDrawable(createIconDrawable(overview));
		favorName.setTypeface(FontsUtils.getGeorgiaBoldFont());
		favorName.setText(overview.getDisplayName());

		// Each button is inserted at index 0, so the container shows them in reverse list order,
		// with the last one added on top.
		container.addView(v, 0);
		favorViews.add(v);
	}

	/**
	 * Scales the view from zero, slides it up from its own height and fades it in, all over the
	 * given duration. The listener is optional.
	 */
	private void playEnterAnimation(View view, long duration, final Animator.AnimatorListener listener) {
		AnimatorSet set = new AnimatorSet();
		ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", 0f, 1f);
		ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", 0f, 1f);
		ObjectAnimator translationYAnim = ObjectAnimator.ofFloat(view, "translationY", view.getHeight(), 0);
		ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(view, "alpha", 0, 1);

		set.playTogether(scaleXAnim, scaleYAnim, translationYAnim, alphaAnim);
		set.setDuration(duration);
		set.setInterpolator(new AccelerateDecelerateInterpolator());

		if (listener != null) {
			set.addListener(listener);
		}

		set.start();
	}

	/**
	 * Builds a circle filled with the color resource that FavoriteUtils chooses for this favorite.
	 */
	private Drawable createBackgroundDrawable(Overview overview) {
		ShapeDrawable circle = new ShapeDrawable(new OvalShape());
		circle.getPaint().setColor(getResources().getColor(FavoriteUtils.getButtonColor(overview)));

		return circle;
	}

	private Drawable createIconDrawable(Overview overview) {
		int iconId = FavoriteUtils.getFavoriteIcon(overview);

		return getResources().getDrawable(iconId);
	}

	/**
	 * Rebuilds the favorite buttons only when a different event object arrives.
	 */
	public void onEventMainThread(final GetFavoritesEvent event) {
		if (favoritesEvent != event) {
			favoritesEvent = event;
			addFavorButtons(event.getFavorites(), zoomType);
		}
	}

	/**
	 * Only favorites without a region, or with a region id of 0 or less, can match. They are
	 * matched by tile equality, and the Overview stored in the tag is renamed in place before the
	 * label is refreshed.
	 */
	public void onEventMainThread(final RenameSquareEvent event) {
		for (View v : favorViews) {
			Overview overview = (Overview) v.getTag();

			if (overview.getRegion() == null || overview.getRegion().getId() <= 0) {
				if (event.getOverview().getTile().equals(overview.getTile())) {
					overview.setCustomName(event.getCustomName());

					TextView favorName = (TextView) v.findViewById(R.id.float_text);
					favorName.setText(overview.getDisplayName());
				}
			}
		}
	}
	/**
	 * When collapsed, the button look changes now; when expanded, only the state is stored, and
	 * the next collapse by back press or background touch applies it.
	 */
	public void setFloatButtonLocationState(FloatButtonLocationState state){
		if(!background.isShown()){
			if(state == FloatButtonLocationState.LOCAL){
				localButton.setState(FloatLocalButton.State.PIN);
			}
			else{
				localButton.setState(FloatLocalButton.State.COLLAPSE_LOCAL);
			}

		}
		locationState = state;
	}
	/**
	 * Removing the view and adding it back at the saved index undoes bringToFront(). The parent
	 * must be a ViewGroup.
	 */
	final void collapse() {
		if (savedParentIndex >= 0) {
			ViewGroup owner = (ViewGroup) getParent();
			owner.removeView(this);
			owner.addView(this, savedParentIndex);
			savedParentIndex = -1;
		}

		background.setVisibility(View.GONE);
		hotViewButton.setVisibility(View.GONE);
		setFavorViewsVisibility(View.GONE);
		setCurrentLocationViewVisible(false);
	}

	/**
	 * The index must be read before bringToFront(), which moves this view to the end of its
	 * parent's children.
	 */
	final void expand() {
		savedParentIndex = ((ViewGroup) getParent()).indexOfChild(this);

		bringToFront();
		background.setVisibility(View.VISIBLE);
		setFavorViewsVisibility(View.VISIBLE);
		hotViewButton.setVisibility(View.VISIBLE);
		setCurrentLocationViewVisible(true);

		reloadHotTile();

		long offset = 0;

		// Each animation starts at once, but its duration grows by 80 ms: 80 for the hot button,
		// then 160, 240 and so on for the favorites. With three favorites, the last one ends at
		// 320 ms.
		playEnterAnimation(hotViewButton, offset += 80, new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				// Counting starts and ends keeps clicks blocked until every enter animation has
				// finished.
				animationCount++;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				animationCount--;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});

		for (View v : favorViews) {
			playEnterAnimation(v, offset += 80, new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					animationCount++;
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					animationCount--;
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		EventBus.getDefault().unregister(this);
		((BaseActivity) getContext()).removeBackPressedListener(backPressedListener);
	}

	/**
	 * Showing runs a 50 ms alpha animation and sets VISIBLE only when it ends; hiding is
	 * immediate.
	 */
	private void setCurrentLocationViewVisible(boolean visible){
		if(visible){
			ObjectAnimator alpha = ObjectAnimator.ofFloat(currentLocationView, "alpha", 0f,1f);
			alpha.setDuration(50);
			alpha.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					currentLocationView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});
			alpha.start();
		}
		else{
			currentLocationView.setVisibility(GONE);
		}
	}
	/**
	 * Keeps favorites whose tile zoom equals the given type; at L13 it also keeps any favorite
	 * with a region, whatever its tile zoom. For example, at L13 a region favorite on another zoom
	 * passes, while at any other level it is dropped.
	 */
	private List<Overview> filterOverviews(List<Overview> overviews, ZoomType type) {
		List<Overview> result = new ArrayList<>();

		for (Overview o : overviews) {
			if (o.getTile().getZoomType() == type) {
				result.add(o);
			}
			else if (type == ZoomType.L13 && o.getRegion() != null) {
				result.add(o);
			}
		}

		return result;
	}

	/**
	 * Called when the float button collapses the overlay.
	 */
	public interface OnFloatButtonClickListener {
		void onFloatClick();
	}

	/**
	 * Receives the tapped view, its tile and a region id, which is 0 for favorites without a
	 * region.
	 */
	public interface OnFloatButtonSubViewClickListener {
		void onSubViewClick(View v, Tile tile, long regionId);
	}
}
