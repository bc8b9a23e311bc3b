/*
 * Hosts NewPostSubjectFragment full screen and keeps a Serializable Subject that carries a tile,
 * subject type and post id. Callers launch it through startActivity, which packs a Tile at zoom
 * L13, the type and the post id into intent extras. On first creation initData builds Subject from
 * those extras; after recreation it reads the copy that onSaveInstanceState stored under SUBJECT.
 * The fragment is added only when there is no saved state, because the fragment manager restores
 * it otherwise.
 */
package com.lorrarex.doraemon.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.api.model.request.ZoomType;
import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.fragment.NewPostSubjectFragment;
import com.lorrarex.doraemon.graphics.model.LatLong;

import java.io.Serializable;

public class PostSubjectActivity extends BaseActivity implements Serializable {

    public static final String SUBJECT = "subject";
    private static final String TILE = "tile";
    private static final String POST_ID = "post_id";
    public Subject subject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.container_activity);
        // After recreation the fragment manager restores the existing fragment, so adding another
        // here would put a second copy in the container.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new NewPostSubjectFragment())
                    .commit();
        }

        initData(savedInstanceState);
    }

    private void initData(Bundle savedInstanceState) {
        Bundle bundle;
        // A saved bundle takes priority: the Subject written in onSaveInstanceState is restored as
        // it was, and the intent extras are not read again.
        if (savedInstanceState != null) {
            subject = (Subject) savedInstanceState.getSerializable(SUBJECT);
        } else {
            // Expects the extras written by startActivity; the "tile" and "post_id" literals below
            // equal the TILE and POST_ID constants used there, and "subjectType" has no constant,
            // so renaming a key means changing both methods.
            bundle = getIntent().getExtras();
            subject = new Subject();
            subject.setTile((Tile) bundle.getSerializable("tile"));
            subject.setSubjectType(bundle.getString("subjectType"));
            subject.setPostId(bundle.getLong("post_id"));
        }
    }

    public static void startActivity(Context context, LatLong latLong, long postId, String subjectType) {
        Intent intent = new Intent(context, PostSubjectActivity.class);
        Bundle bundle = new Bundle();
        // The tile is built from the given coordinates at the fixed zoom level L13, so the
        // activity never receives the raw LatLong.
        bundle.putSerializable(TILE, new Tile(latLong, ZoomType.L13));
        bundle.putString("subjectType", subjectType);
        bundle.putLong(POST_ID, postId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Storing the Subject lets a recreated activity take the savedInstanceState branch of
        // initData and keep the same tile, type and post id.
        outState.putSerializable(SUBJECT, subject);
        super.onSaveInstanceState(outState);
    }

    public Subject getSubject() {
        return subject;
    }

    /**
     * Bundles the three values read in initData, and is Serializable so that the whole object can
     * be put into and read from a Bundle.
     */
    public class Subject implements Serializable {
        public Tile tile;
        public String subjectType;
        public long postId;

        public Tile getTile() {
            return tile;
        }

        public void setTile(Tile tile) {
            this.tile = tile;
        }

        public String getSubjectType() {
            return subjectType;
        }

        public void setSubjectType(String subjectType) {
            this.subjectType = subjectType;
        }

        public long getPostId() {
            return postId;
        }

        public void setPostId(long postId) {
            this.postId = postId;
        }
    }

}
