/*
 * Shows a sheet of share icons; tapping one requests share info for that target, hands the result
 * to ShareUtils, and closes the dialog. The constructor used sets which ids are present and the
 * shareFrom label, and share() reads those ids to pick the tag, topic, app or tile request. The
 * pending request is kept in request so that dismissing the dialog cancels it. The loading flag
 * blocks further taps until that request fails. In onCreate, icons whose receiving package is not
 * installed are disabled, except SMS.
 */
package com.lorrarex.doraemon.customview;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.lorrarex.doraemon.DoraemonApplication;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.api.DataCallback;
import com.lorrarex.doraemon.api.DataClient;
import com.lorrarex.doraemon.api.model.request.ShareAppRequest;
import com.lorrarex.doraemon.api.model.request.ShareTagRequest;
import com.lorrarex.doraemon.api.model.request.ShareTarget;
import com.lorrarex.doraemon.api.model.request.ShareThreadRequest;
import com.lorrarex.doraemon.api.model.request.ShareTileRequest;
import com.lorrarex.doraemon.api.model.response.FailResponse;
import com.lorrarex.doraemon.api.model.response.ShareInfo;
import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.util.ShareUtils;
import com.lorrarex.doraemon.util.SystemUtils;

/**
 * Offers share targets for a tile, a topic, a tag or the app. share() picks the request by id: a
 * positive tagId wins, then a positive threadId, then the tile; without a tile the app is shared.
 */
public class ShareDialog extends DoraemonDialog {

	/**
	 * Used to load the show animations and, in the failure callbacks, to show toasts.
	 */
	final Context context;
	private final long tileId;
	private final Tile tile;
	private final long threadId;
	private final long tagId;
	/**
	 * Set by showProgress() and cleared by hideProgress(); while it is true, share() ignores taps.
	 * A successful share dismisses the dialog instead of clearing it.
	 */
	private boolean loading;
	private View menuBody;
	/**
	 * Holds the request most recently started by share(), so the dismiss listener can cancel it
	 * and a pending call does not outlive the dialog.
	 */
	Request<?> request;
	View contentView;
    /**
     * Label passed to ShareUtils.shareInfoToTarget with every result; each constructor sets its
     * own value.
     */
    String shareFrom;

	public ShareDialog(Context context, Tile tile, long tileId) {
        super(context);
        // Cancels the pending share request, if there is one, whenever the dialog closes, whether
        // by the close button, an outside touch or a successful share.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (request != null) {
                    request.cancel();
                }
            }
        });
        this.context = context;
		this.tile = tile;
		this.tileId = tileId;
		// With threadId and tagId both zero, share() takes the tile branch if tile is not null and
		// the app branch if it is.
		this.threadId = 0;
		this.tagId = 0;
        shareFrom = "share_tile";
	}

    /*
     * Used for sharing a topic (thread).
     */
    public ShareDialog(Context context, long threadId, Tile tile, long tileId) {
        super(context);
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (request != null) {
                    request.cancel();
                }
            }
        });
        this.context = context;
        // A positive threadId sends share() to the topic request, and tile and tileId are not read
        // in that branch.
        this.threadId = threadId;
        this.tile = tile;
        this.tileId = tileId;
        this.tagId = 0;
        shareFrom = "share_topic";
    }

	public ShareDialog(Context context, long tagId) {
        super(context);
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (request != null) {
                    request.cancel();
                }
            }
        });
        this.context = context;
		this.threadId = 0;
		// Here tile is null and tileId is 0: with tagId > 0 share() takes the tag branch; the app
		// constructor below passes 0, and share() takes the app branch.
		this.tile = null;
		this.tileId = 0;
		this.tagId = tagId;
        shareFrom = "share_tag";
	}

	/*
	 * Used for sharing the app itself: no tag, topic or tile, so share() takes the app branch.
	 */
	public ShareDialog(Context context) {
		// Delegates with tagId 0, so tile is null and threadId is 0; shareFrom is first set to
		// share_tag there and then replaced here.
		this(context, 0L);
		shareFrom = "share_app";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The views are looked up here rather than in a constructor because they exist only after
		// setContentView.
		setContentView(R.layout.share_dialog);

		contentView = findViewById(R.id.content_dialog);
		menuBody = findViewById(R.id.menu_body);
		// A touch on menuBody that lands outside the bounds of contentView dismisses the dialog.
		// Returning false leaves the event unconsumed.
		menuBody.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getX() < contentView.getLeft()
						|| event.getX() > contentView.getRight()
						|| event.getY() > contentView.getBottom()
						|| event.getY() < contentView.getTop()) {
					dismiss();
				}
				return false;
			}
		});
		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		findViewById(R.id.share_wechat_icon).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						share(ShareTarget.WEIXIN,
								findViewById(R.id.share_wechat_icon_container));
					}
				});
        // Each icon is disabled when isPackageInstalled reports its package missing; its click
        // listener stays attached.
        if(!SystemUtils.isPackageInstalled(DoraemonApplication.getContext(), "com.tencent.mm")) {
            findViewById(R.id.share_wechat_icon).setEnabled(false);
        }

		findViewById(R.id.share_moments_icon).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						share(ShareTarget.MOMENTS,
								findViewById(R.id.share_moments_icon_container));
					}
				});
        if(!SystemUtils.isPackageInstalled(DoraemonApplication.getContext(), "com.tencent.mm")) {
            findViewById(R.id.share_moments_icon).setEnabled(false);
        }

		findViewById(R.id.share_weibo_icon).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						share(ShareTarget.WEIBO,
								findViewById(R.id.share_weibo_icon_container));
					}
				});
        if(!SystemUtils.isPackageInstalled(DoraemonApplication.getContext(), "com.sina.weibo")) {
            findViewById(R.id.share_weibo_icon).setEnabled(false);
        }

		findViewById(R.id.share_qq_icon).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						share(ShareTarget.QQ,
								findViewById(R.id.share_qq_icon_container));
					}
				});
        if(!SystemUtils.isPackageInstalled(DoraemonApplication.getContext(), "com.tencent.mobileqq")) {
            findViewById(R.id.share_qq_icon).setEnabled(false);
        }

		findViewById(R.id.share_qzone_icon).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						share(ShareTarget.QZONE,
								findViewById(R.id.share_qzone_icon_container));
					}
				});
        // QZONE stays enabled if either of the two packages is installed and is disabled only when
        // both are missing.
        if(!SystemUtils.isPackageInstalled(DoraemonApplication.getContext(), "com.tencent.mobileqq") && !SystemUtils.isPackageInstalled(DoraemonApplication.getContext(), "com.qzone")) {
            findViewById(R.id.share_qzone_icon).setEnabled(false);
        }

		findViewById(R.id.share_sms_icon).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						share(ShareTarget.SMS,
								findViewById(R.id.share_sms_icon_container));
					}
				});
        //sms is always available
	}

	@Override
	public void show() {
		// super.show() runs onCreate on the first show, so contentView and menuBody are set before
		// the animations start on them.
		super.show();
		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.dialog_main_show_amination);
		contentView.startAnimation(animation);
		Animation animation2 = AnimationUtils.loadAnimation(context,
				R.anim.dialog_root_show_amin);
		menuBody.startAnimation(animation2);
	}

	/**
	 * parent is the container around the tapped icon, so the progress spinner and mask appear over
	 * that icon only.
	 */
	private void showProgress(View parent) {
		loading = true;
		ButterKnife.findById(parent, R.id.progress).setVisibility(View.VISIBLE);
		ButterKnife.findById(parent, R.id.mask).setVisibility(View.VISIBLE);
	}

	final void hideProgress(View parent) {
		loading = false;
		ButterKnife.findById(parent, R.id.progress).setVisibility(View.GONE);
		ButterKnife.findById(parent, R.id.mask).setVisibility(View.GONE);
	}

	final void share(final ShareTarget target, final View parent) {
		// Ignores taps while a previous request is still pending; the flag is set by showProgress
		// just below.
		if(loading) return;
		showProgress(parent);
		// The branches are checked in this order: tagId > 0, then threadId > 0, then a null tile
		// means the app, and otherwise the tile. For example, the topic constructor with threadId
		// 12 and tagId 0 fails the first test and builds a ShareThreadRequest.
		if(tagId > 0) {
			ShareTagRequest shareTagRequest = new ShareTagRequest(target, tagId);
            request = DataClient.getTagShareInfo(shareTagRequest, new DataCallback<ShareInfo>() {
                @Override
                public void onSuccess(ShareInfo result) {
                    // The isShowing() check skips the hand-off and any view changes if the dialog
                    // closed before the reply arrived.
                    if(isShowing()) {
                        ShareUtils.shareInfoToTarget(target, result, shareFrom);
                        dismiss();
                    }
                }

                @Override
                public void onFailure(FailResponse error) {
                    if(isShowing()) {
                        hideProgress(parent);
                    }
                }
            });
		} else {
            if(threadId > 0) {
                ShareThreadRequest shareThreadRequest = new ShareThreadRequest(target, threadId);
                request = DataClient.getThreadShareInfo(shareThreadRequest, new DataCallback<ShareInfo>() {
                    @Override
                    public void onSuccess(ShareInfo result) {
                        if(isShowing()) {
                            ShareUtils.shareInfoToTarget(target, result, shareFrom);
                            dismiss();
                        }
                    }

                    @Override
                    public void onFailure(FailResponse error) {
                        if(isShowing()) {
                            hideProgress(parent);
                            VolleyError volleyError = error.getVolleyError();
                            // A 451 status selects the fail_to_share_deleted message. A failure
                            // with no network response, or with any other status, selects
                            // fail_to_share.
                            if(volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 451) {
                                Toast.show(context, R.string.fail_to_share_deleted, 0);
                            } else {
                                Toast.show(context, R.string.fail_to_share, 0);
                            }
                        }
                    }
                });
            } else if (tile == null) {
                // Reached when no tag, topic or tile is set, as with the constructor that takes
                // only a Context.
                request = DataClient.getAppShareInfo(new ShareAppRequest(target), new DataCallback<ShareInfo>() {
                    @Override
                    public void onSuccess(ShareInfo result) {
                        if(isShowing()) {
                            ShareUtils.shareInfoToTarget(target, result, shareFrom);
                            dismiss();
                        }
                    }

                    @Override
                    public void onFailure(FailResponse error) {
                        if(isShowing()) {
                            hideProgress(parent);
                            Toast.show(context, R.string.fail_to_share, 0);
                        }
                    }
                });
            } else {
                // Both the tile object and tileId go into the request.
                ShareTileRequest shareTileRequest = new ShareTileRequest(target, tile, tileId);
                request = DataClient.getTileShareInfo(shareTileRequest, new DataCallback<ShareInfo>() {
                    @Override
                    public void onSuccess(ShareInfo result) {
                        if(isShowing()) {
                            ShareUtils.shareInfoToTarget(target, result, shareFrom);
                            dismiss();
                        }
                    }

                    @Override
                    public void onFailure(FailResponse error) {
                        if(isShowing()) {
                            hideProgress(parent);
                            VolleyError volleyError = error.getVolleyError();
                            if(volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 451) {
                                Toast.show(context, R.string.fail_to_share_deleted, 0);
                            } else {
                                Toast.show(context, R.string.fail_to_share, 0);
                            }
                        }
                    }
                });
            }
        }
	}
}
