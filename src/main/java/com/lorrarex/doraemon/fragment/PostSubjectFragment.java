/*
 * Lets the user compose a topic or a comment by picking a gallery image or taking a photo, typing
 * text and, for topics, a title, then sending it. onActivityCreated runs the setup steps in a
 * fixed order, and loadImages fills the thumbnail grid from MediaStore in the background. A
 * content observer repeats that query whenever device images change. Picking an image runs
 * loadImage, which decodes and re-saves the file on a pool thread, then posts back to the main
 * thread to set mediaPath and restyle the text box. The text watcher keeps contentText current,
 * updateSendButton enables posting when either field is present, and sendPost publishes an
 * EventBus event on success and closes the activity.
 */
package com.lorrarex.doraemon.fragment;

import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrarex.doraemon.DoraemonApplication;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.PostSubjectActivity;
import com.lorrarex.doraemon.adapter.ThumbnailAdapter;
import com.lorrarex.doraemon.api.DataCallback;
import com.lorrarex.doraemon.api.DataClient;
import com.lorrarex.doraemon.api.model.ScoreActionType;
import com.lorrarex.doraemon.api.model.request.SendAndDeleteSubjectType;
import com.lorrarex.doraemon.api.model.request.SendSubjectRequest;
import com.lorrarex.doraemon.api.model.request.UploadMediaType;
import com.lorrarex.doraemon.api.model.response.FailResponse;
import com.lorrarex.doraemon.api.model.response.Media;
import com.lorrarex.doraemon.api.model.response.MediaType;
import com.lorrarex.doraemon.api.model.response.Meta;
import com.lorrarex.doraemon.api.model.response.Post;
import com.lorrarex.doraemon.api.model.response.SendSubjectResponse;
import com.lorrarex.doraemon.api.model.response.Subject;
import com.lorrarex.doraemon.customview.LoadingProgressDialog;
import com.lorrarex.doraemon.customview.ScrollDownLayout;
import com.lorrarex.doraemon.event.PostCommentEvent;
import com.lorrarex.doraemon.event.PostTopicEvent;
import com.lorrarex.doraemon.util.Config;
import com.lorrarex.doraemon.util.FileUtils;
import com.lorrarex.doraemon.util.SoundHelper;
import com.lorrarex.doraemon.util.SystemUtils;
import com.lorrarex.doraemon.util.ThreadPool;
import com.lorrarex.doraemon.util.UDIDUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class PostSubjectFragment extends Fragment {
	private ScrollDownLayout scrollLayout;
	GridView thumbnailGridView;
	EditText inputEditText, titleEditText;
    private TextView titleView;
	TextView postTitleView, subtitleView, imageStrokeView;
	RelativeLayout contentLayout;
	ImageView selectedImageView, deleteImageView;
	private ImageView backImageView;
	private View rootView;
	/**
	 * Created on the thread that builds the fragment (the main thread), so runnables posted from
	 * pool threads update views on the UI thread.
	 */
	final Handler handler = new Handler();
	ThumbnailAdapter thumbnailAdapter;
	ContentResolver contentResolver;
	String mediaPath, contentText;
	private String title;
	/**
	 * inputDefaultParams is the layout's own placement of the text box, and inputParams pins it to
	 * the bottom of the selected image; the two are swapped when an image is picked or removed.
	 */
	RelativeLayout.LayoutParams inputDefaultParams, inputParams;
	/**
	 * Supplied by the host activity; its subject type decides topic or comment mode, and its tile
	 * and post id feed the request.
	 */
	PostSubjectActivity.Subject subject;
	private boolean hasContent = false;
	private Button postButton;
	/**
	 * loadImage increments loadToken each time, and a decoded result is applied only if its
	 * captured token still equals loadToken, so a slower earlier pick cannot overwrite a later
	 * one.
	 */
	private Future<Bitmap> bitmapFuture;
	private int loadToken;
	private LocalPictureObserver mediaObserver;
	/**
	 * Stops repeated taps on the camera cell from starting several captures; it is cleared when
	 * request 1 returns.
	 */
	boolean cameraPending = false;
	/**
	 * Timestamp file name chosen in openCamera and read back in onActivityResult to find the
	 * captured photo.
	 */
	private String photoName;
	/**
	 * True unless the subject type is exactly "TOPIC"; topic mode shows and sends the title
	 * fields.
	 */
	private boolean isComment = true;
	private boolean isMine = true;
	private LoadingProgressDialog loadingDialog;
	/**
	 * Set on the first progress event of a drag and cleared on the next status change, so the
	 * keyboard and title resets run once per scroll gesture rather than on every frame.
	 */
	boolean scrolling = false;
	/**
	 * Zero means the dialog offset has not been computed yet; showLoading computes it once and
	 * reuses it.
	 */
	private int dialogTop = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.thumbnail_fragment, container, false);
        return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Order matters: initSubject sets isComment before initViews reads it, initViews creates
		// the adapter and contentResolver that loadImages and registerMediaObserver use, and
		// initLayoutParams captures the box's default params before any pick replaces them.
		super.onActivityCreated(savedInstanceState);
		initSubject();
		initViews();
		initLayoutParams();
		loadImages();
		registerMediaObserver();
		bindListeners();
	}

	@Override
	public void onDestroyView() {
		// For topics, the typed title is stored in Config so initSubject and initViews can restore
		// it the next time the screen opens.
		if (!isComment){
			title = titleEditText.getText().toString().trim();
			Config.setPostTitle(title);
		}
		// Unregistering stops media changes from re-querying and touching the adapter after the
		// views are gone; nulling the field keeps this from running twice.
		if (mediaObserver != null) {
			contentResolver.unregisterContentObserver(mediaObserver);
			mediaObserver = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Detaches the adapter's cursor once the fragment is finished.
		thumbnailAdapter.changeCursor(null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		// Request code 1 is the one openCamera uses; the photo is expected at cacheDir plus
		// photoName, and loadImage returns without changes if no file exists there.
		case 1:
			cameraPending = false;
			loadImage(FileUtils.cacheDir + photoName);
			break;

		default:
			break;
		}
	}

	private void initSubject() {
		subject = ((PostSubjectActivity) getActivity()).getSubject();
		// Any subject type other than "TOPIC" keeps comment mode.
		if (subject.getSubjectType().equals("TOPIC")) {
			isComment = false;
		}
        title = Config.getPostTitle();
	}

	private void initViews() {
        thumbnailGridView = (GridView)rootView.findViewById(R.id.thumbnail_gridview);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.post_content_layout);
        selectedImageView = (ImageView) rootView.findViewById(R.id.selected_imageview);
        deleteImageView = (ImageView) rootView.findViewById(R.id.delete_imageview);
        backImageView = (ImageView) rootView.findViewById(R.id.back);
        titleEditText = (EditText)rootView.findViewById(R.id.title_edit);
        scrollLayout = (ScrollDownLayout) rootView.findViewById(R.id.scroll_down_layout);
        inputEditText = (EditText)rootView.findViewById(R.id.input_text);
        postButton = (Button) rootView.findViewById(R.id.post_text);
        titleView = (TextView)rootView.findViewById(R.id.title);
        subtitleView = (TextView) rootView.findViewById(R.id.subtitle);
		postTitleView = (TextView) rootView.findViewById(R.id.post_title);
		imageStrokeView = (TextView) rootView.findViewById(R.id.image_stroke);

		// The adapter starts with no cursor; loadImages supplies one once the background query
		// finishes.
		thumbnailAdapter = new ThumbnailAdapter(getActivity(), null, true);
		thumbnailGridView.setAdapter(thumbnailAdapter);
		contentResolver = getActivity().getContentResolver();
		scrollLayout.setAssociatedListView(thumbnailGridView);

		// Comment mode shows the fixed title and hides both the title editor and the tappable post
		// title.
		if (isComment){
            titleView.setVisibility(View.VISIBLE);
			titleEditText.setVisibility(View.GONE);
			subtitleView.setText("");
			postTitleView.setVisibility(View.GONE);
		}
		else {
			// Topic mode fills both the read-only label and the editor with the saved title, so
			// whichever is visible shows the same text.
			if (!TextUtils.isEmpty(title)){
				postTitleView.setText(title);
				titleEditText.setText(title);
			}
		}
	}

	private void initLayoutParams() {
		// Captured before any image pick so the delete handler can put the text box back exactly
		// where the layout placed it.
		inputDefaultParams = (RelativeLayout.LayoutParams) inputEditText
				.getLayoutParams();
		inputParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		inputParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.selected_imageview);

		ViewGroup.LayoutParams contentParams = contentLayout.getLayoutParams();
		// Content height is set to the screen width, making the preview area square.
		contentParams.height = SystemUtils.getScreenWidth();
		contentLayout.setLayoutParams(contentParams);

		LinearLayout.LayoutParams gridLayoutParams = (LinearLayout.LayoutParams) thumbnailGridView
				.getLayoutParams();
		// The grid is made wider than the screen by thumbnail_space, e.g. 1080 px plus 8 px of
		// spacing gives 1088 px.
		gridLayoutParams.width = SystemUtils.getScreenWidth()
				+ getResources().getDimensionPixelOffset(
						R.dimen.thumbnail_space);
		thumbnailGridView.setLayoutParams(gridLayoutParams);

	}

	private void loadImage(final String path) {
		File file = new File(path);
		// A missing file leaves the current selection, mediaPath and button state untouched.
		if (!file.exists()) {
			return;
		}
		// Scrolls the grid back to the first row after the current layout pass, and resetPosition
		// returns the scroll-down panel to its resting position.
		thumbnailGridView.post(new Runnable() {
			@Override
			public void run() {
				thumbnailGridView.setSelection(0);
			}
		});
		scrollLayout.resetPosition();

		// Cancelling the previous task only interrupts it; the token check below is what keeps its
		// result from being applied.
		if (bitmapFuture != null) {
			bitmapFuture.cancel(true);
		}
		final int token = ++loadToken;

		bitmapFuture = ThreadPool.submit(new Callable<Bitmap>() {

			@Override
			public Bitmap call() {
				// The preview view's current size is the target size for decoding the bitmap.
				int width = selectedImageView.getWidth();
				int height = selectedImageView.getHeight();
				final Bitmap bitmap = FileUtils.loadBitmap(path, width, height);
				// This runs on a pool thread; the saved path is handed to the main thread through
				// the handler post below, which applies it only for the latest pick.
				final String savedPath = FileUtils.saveJpegToPostDir(bitmap, 100);

				handler.post(new Runnable() {

					@Override
					public void run() {
						// Example: pick A (token 1), then B (token 2); if A's decode finishes
						// last, 1 != 2 so A is dropped and B stays shown.
						if (token != loadToken) {
							return;
						}
						mediaPath = savedPath;
						selectedImageView.setVisibility(View.VISIBLE);
						selectedImageView.setImageBitmap(bitmap);

						// 如果转换失败，则使用原路径
						if (TextUtils.isEmpty(mediaPath)) {
							mediaPath = path;
						}
                        // Runs after mediaPath is set so the post button sees the new image.
                        updateSendButton();

                        // With an image shown, the text box moves over the image's bottom edge and
                        // is restyled as a caption strip.
                        inputEditText.setLayoutParams(inputParams);
                        deleteImageView.setVisibility(View.VISIBLE);

						int margin = getResources().getDimensionPixelOffset(
								R.dimen.input_margin_bottom);
						int left = getResources().getDimensionPixelOffset(R.dimen.bottom_comment_padding_left);
						inputEditText
								.setPadding(left, 40, 0, margin);
						inputEditText.setTextColor(getResources().getColor(
								R.color.bottom_comment_color));
						inputEditText.setHintTextColor(getResources().getColor(
								R.color.bottom_comment_color));
						inputEditText
								.setBackgroundResource(R.drawable.comment_bottom);
						inputEditText.setGravity(Gravity.LEFT);

						// An empty box shows the prompt hint with the cursor hidden until the user
						// touches it.
						if (TextUtils.isEmpty(inputEditText.getText()
								.toString())) {
							inputEditText.setHint(R.string.say_something);
							inputEditText.setCursorVisible(false);
						}
					}

				});

				// The bitmap returned through the future is not read here; the future is kept only
				// so the next pick can cancel it.
				return bitmap;
			}

		});

	}

	final void updateSendButton() {
		// Posting is allowed when an image or trimmed text is present, e.g. mediaPath null and
		// contentText "hi" gives true, and both empty gives false.
		hasContent = !(TextUtils.isEmpty(mediaPath) && TextUtils
				.isEmpty(contentText));
		postButton.setEnabled(hasContent);
    }

    private void bindListeners() {
        postButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: a stored post time of t and a click at t + 9000 ms is under 10000 ms,
				// so a toast is shown and nothing is sent; only topic successes update that time.
				long time = Config.getPostTime();
				if (System.currentTimeMillis() - time < 10000) {
					com.lorrarex.doraemon.customview.Toast.show(
							DoraemonApplication.getContext(),
							R.string.post_frequent, Toast.LENGTH_SHORT);
					return;
				}

				SystemUtils.hideSoftInput(inputEditText);
				SystemUtils.hideSoftInput(titleEditText);
				// The request goes out before the loading dialog appears; hideLoading in either
				// callback dismisses it.
				sendPost();
				showLoading();
			}
		});

		thumbnailGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
				// Position 0 is the camera cell; every other position yields a file path from the
				// adapter.
				if (position == 0) {
					if (!cameraPending) {
						cameraPending = true;
						openCamera();
					}
				} else {
					String path = (String) parent.getAdapter().getItem(position);
					if (path != null) {
						thumbnailAdapter.setSelectedPosition(position);
						loadImage(path);
					}
				}
			}

		});

		deleteImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removing the image clears the grid selection, restores the box's default
				// placement and styling, clears mediaPath and hides the delete icon itself.
				thumbnailAdapter.setSelectedPosition(-1);
				selectedImageView.setVisibility(View.INVISIBLE);
				inputEditText.setLayoutParams(inputDefaultParams);
				inputEditText.setPadding(0, 0, 0, 0);
				inputEditText.setGravity(Gravity.CENTER);
                inputEditText.setBackgroundColor(Color.TRANSPARENT);
				inputEditText.setTextColor(getResources().getColor(R.color.title_3));
				inputEditText.setHintTextColor(getResources().getColor(R.color.title_3));
				mediaPath = null;
				updateSendButton();
				v.setVisibility(View.GONE);
			}
		});

		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SystemUtils.hideSoftInput(inputEditText);
				SystemUtils.hideSoftInput(titleEditText);
				getActivity().finish();
			}
		});

		inputEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Whitespace-only input counts as empty, e.g. "   " sets contentText to null and
				// can disable the button.
				if (s != null && !TextUtils.isEmpty(s.toString().trim())) {
                    contentText = s.toString().trim();
				} else {
                    contentText = null;
				}
				updateSendButton();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int after,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

        // Tracks the content area's height, and whenever it changes, the panel's scroll range is
        // reset to run from 0 to that height; lastHeight starts at 0, so the first nonzero layout
        // always applies.
        if (null != scrollLayout.getViewTreeObserver() && scrollLayout.getViewTreeObserver().isAlive()) {
            scrollLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                private int lastHeight = 0;

                @Override
                public void onGlobalLayout() {
                    int currentHeight = contentLayout.getHeight();
                    if (lastHeight != currentHeight) {
                        lastHeight = currentHeight;
                        setScrollRange(lastHeight, 0);
                    }
                }
            });
        }

		inputEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// On touch release the keyboard is shown, and cursor and hint changes are posted
				// to run after the touch is handled; returning false lets the EditText process the
				// touch normally.
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					SystemUtils.showSoftInput(view);
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							inputEditText.setCursorVisible(true);
							inputEditText.setHint("");
							restoreTitleView();
						}
					});
				}
				return false;
			}
		});

		// Touching the title shows the keyboard and puts the body prompt back if the body is
		// empty.
		titleEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					SystemUtils.showSoftInput(view);
					resetInputHint();
				}

				return false;
			}
		});

		// Tapping the read-only title swaps it for the focused editor with the keyboard open and
		// hides the subtitle.
		postTitleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				postTitleView.setVisibility(View.GONE);
				titleEditText.setVisibility(View.VISIBLE);
				titleEditText.requestFocus();
				SystemUtils.showSoftInput(titleEditText);
				titleEditText.setCursorVisible(true);
				resetInputHint();
				subtitleView.setVisibility(View.GONE);
			}
		});
        
        scrollLayout.setOnScrollChangedListener(new ScrollDownLayout.OnScrollChangedListener() {
            
            @Override
            public void onScrollProgressChanged(float progress) {
                // Dragging the panel hides both keyboards and returns empty fields to their idle
                // look.
                if (!scrolling) {
                    scrolling = true;
                    SystemUtils.hideSoftInput(inputEditText);
                    SystemUtils.hideSoftInput(titleEditText);
                    restoreTitleView();
                    resetInputHint();
                }
            }
            
            @Override
            public void onStatusChanged(ScrollDownLayout.Status status) {
                scrolling = false;
            }
        });
    }

	final void restoreTitleView(){
		// Only a topic with an empty title goes back to the read-only label; a typed title keeps
		// the editor visible.
		if (!isComment && TextUtils.isEmpty(titleEditText.getText().toString().trim())){
			titleEditText.setVisibility(View.GONE);
			postTitleView.setVisibility(View.VISIBLE);
			subtitleView.setVisibility(View.VISIBLE);
			titleEditText.setCursorVisible(false);
		}
	}

	final void resetInputHint(){
		if (TextUtils.isEmpty(inputEditText.getText().toString())) {
			inputEditText.setHint(R.string.say_something);
			inputEditText.setCursorVisible(false);
		}
	}

	/**
	 * Both offsets are set before the panel is enabled and applyOffset is called, so the new range
	 * is in place when the offset is applied.
	 */
	protected void setScrollRange(int max, int min) {
		scrollLayout.setMaxOffset(max);
		scrollLayout.setMinOffset(min);
		scrollLayout.setEnable(true);
		scrollLayout.applyOffset();
	}

	final void openCamera() {
		// The camera starts only if the cache directory exists or can be made; the photo is
		// written there by the camera app through EXTRA_OUTPUT.
		if (FileUtils.ensureDirectory(FileUtils.cacheDir)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			photoName = System.currentTimeMillis() + ".jpg";
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(FileUtils.cacheDir, photoName)));
			startActivityForResult(intent, 1);
		}
	}

	/**
	 * Any change under the external images URI triggers a full re-query of the thumbnail list.
	 */
	private class LocalPictureObserver extends ContentObserver {

		public LocalPictureObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			loadImages();
		}

	}

	/**
	 * Runs the MediaStore query on AsyncTask's parallel pool and hands the cursor to the adapter
	 * in onPostExecute on the main thread.
	 */
	private void loadImages() {
		new AsyncTask<Void, Void, Cursor>() {

			@Override
			protected Cursor doInBackground(Void... params) {
				return queryImages();
			}

			@Override
			protected void onPostExecute(Cursor cursor) {
				applyCursor(cursor);
			}

			protected Cursor queryImages(Void... params) {
				// Selects id and file path for jpg, jpeg and png images, newest modified first.
				Cursor cursor = contentResolver
						.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								new String[] {
										MediaStore.Images.Media._ID,
										MediaStore.Images.Media.DATA },
								MediaStore.MediaColumns.MIME_TYPE + "=? or "
										+ MediaStore.MediaColumns.MIME_TYPE
										+ "=? or "
										+ MediaStore.MediaColumns.MIME_TYPE
										+ "=?",
								new String[] { "image/jpg", "image/jpeg",
										"image/png" },
								MediaStore.MediaColumns.DATE_MODIFIED + " desc");
				return cursor;
			}

			protected void applyCursor(Cursor result) {
				thumbnailAdapter.changeCursor(result);
				super.onPostExecute(result);
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void registerMediaObserver() {
		// The observer's handler is created here on the main thread, and descendant notifications
		// are on, so changes to individual image rows also reload the grid.
		mediaObserver = new LocalPictureObserver(new Handler());
		contentResolver.registerContentObserver(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true,
				mediaObserver);
	}

	final void sendPost() {
		// Image, text and title are added only when non-empty, and the title only in topic mode;
		// the thread id is the subject's post id.
		SendSubjectRequest.Builder builder = new SendSubjectRequest.Builder();
		builder.setLatLong(subject.getTile().getLatLong());
		if (!TextUtils.isEmpty(mediaPath)) {
			builder.setMediaPath(mediaPath);
			builder.setUploadMediaType(UploadMediaType.PIC);
		}

		if (!TextUtils.isEmpty(contentText)) {
			builder.setText(contentText);
		}

		if (!isComment){
			title = titleEditText.getText().toString().trim();
			if (!TextUtils.isEmpty(title)){
				builder.setTitle(title);
			}
		}

		builder.setUdid(UDIDUtils.getUDID());
		builder.setSendAndDeleteSubjectType(SendAndDeleteSubjectType
				.sendAndDeleteSubjectTypeValueOf(subject.getSubjectType()));
		builder.setThreadId(subject.getPostId());
		DataClient.sendSubject(builder.build(), new DataCallback<SendSubjectResponse>() {

			@Override
			public void onSuccess(SendSubjectResponse response) {
				// A topic success builds the new subject locally for listeners and records the
				// post time for the 10-second limit.
				if (SendAndDeleteSubjectType.TOPIC == SendAndDeleteSubjectType
						.sendAndDeleteSubjectTypeValueOf(subject
								.getSubjectType())) {
					Subject newSubject = buildSubject(response);
					PostTopicEvent event = new PostTopicEvent(newSubject, null);
					EventBus.getDefault().post(event);
					Config.setPostTime(System.currentTimeMillis());
				} else {
					// A comment success publishes a local post marked as mine with score 0, tied
					// to the parent post id.
					List<Media> medias = new ArrayList<>();
					if (!TextUtils.isEmpty(mediaPath)) {
						medias.add(new Media(mediaPath, MediaType.PIC));
					}
					Post post = new Post.Builder()
							.setContentText(contentText)
							.setId(response.getPost().getId()).setMedias(medias)
							.setScoreActionType(ScoreActionType.NONE)
							.setMine(true).setScore(0).setComment(true).build();
					PostCommentEvent event = new PostCommentEvent(
							post, subject.getPostId());
					EventBus.getDefault().post(event);
				}
				SoundHelper.getInstance().playSound(R.raw.creat_done);
				hideLoading();
				// The callback can arrive after the fragment has left its activity, so the toast
				// and finish run only while an activity is attached.
				if (getActivity() != null) {
					Toast.makeText(DoraemonApplication.getContext(),
							R.string.send_success, Toast.LENGTH_SHORT).show();
					getActivity().finish();
				}
			}

			@Override
			public void onFailure(FailResponse response) {
				// On failure the screen stays open with its contents kept, so the user can send
				// again.
				Log.e("send",
						response.getVolleyError()
								.toString());
				imageStrokeView.setVisibility(View.GONE);
				hideLoading();
				Toast.makeText(DoraemonApplication.getContext(), R.string.send_failed,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Builds the topic locally from the server id, the current time, zero counters and the
	 * subject's location, holding a single post with the chosen image and text.
	 */
	private Subject buildSubject(SendSubjectResponse response) {
		Meta meta = new Meta.Builder().setId(response.getPost().getId())
				.setTitle(title).setComments(0)
				.setCreateTime(System.currentTimeMillis()).setForeignViews(0)
				.setLocalViews(0).setLocation(subject.getTile().getLatLong())
				.build();
		List<Media> medias = new ArrayList<>();
		if (!TextUtils.isEmpty(mediaPath)) {
			medias.add(new Media(mediaPath, MediaType.PIC));
		}
		Post post = new Post.Builder().setId(response.getPost().getId())
				.setComment(isComment).setContentText(contentText)
				.setMedias(medias).setMine(isMine).setScore(0)
				.setScoreActionType(ScoreActionType.NONE).build();
		List<Post> posts = new ArrayList<>();
		posts.add(post);
		Subject newSubject = new Subject.Builder().setMeta(meta)
				.setPosts(posts).build();
		return newSubject;
	}

	/**
	 * The dialog is created lazily and its offset is computed once as the title bar height plus
	 * half the spare height of the square area, e.g. 100 + (1080 - 200) / 2 = 540.
	 */
	final void showLoading() {
		if (getActivity() != null) {
			if (loadingDialog == null) {
				loadingDialog = new LoadingProgressDialog(getActivity(),
						R.style.progressDialog, LoadingProgressDialog.ProgressStyle.BOUNCE);
			}
			if (dialogTop == 0){
				dialogTop = getResources().getDimensionPixelOffset(R.dimen.post_title_height)
						+ (SystemUtils.getScreenWidth() - getResources().getDimensionPixelOffset(R.dimen.loading_dialog_height)) / 2;
			}
			loadingDialog.showAtYOffset(dialogTop);
			imageStrokeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The dialog is dropped after dismissal, so the next showLoading creates a new one.
	 */
	final void hideLoading() {
		if (getActivity() != null && loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
}
