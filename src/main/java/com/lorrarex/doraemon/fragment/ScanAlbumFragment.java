/*
 * Lists the album's images and lets the user pick one. onCreateView fills scanImages from the
 * media store before the adapter is created over that same list. A gesture detector watches the
 * RecyclerView's touch stream, finds the cell under a single tap and passes its picture's path to
 * the hosting ScanQRActivity. The list is the shared state, and adapter positions index it
 * directly.
 */
package com.lorrarex.doraemon.fragment;

import android.app.Fragment;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.ScanQRActivity;
import com.lorrarex.doraemon.adapter.ScanPhotoAdapter;
import com.lorrarex.doraemon.util.FontsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The album's pictures, newest first, four to a row. Tapping one hands it to ScanQRActivity to
 * read a QR code from it.
 */
public class ScanAlbumFragment extends Fragment {

    /**
     * One picture of the album, by its file path.
     */
    public static class ScanImageData {
        private final String path;

        public ScanImageData(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }

    final List<ScanImageData> scanImages = new ArrayList<>();
    RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.scan_album_fragment, container, false);
        ((TextView) rootView.findViewById(R.id.title_name)).setTypeface(FontsUtils.getRobotoSlabBoldFont());
        rootView.findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        // Runs before setAdapter, so the adapter sees the full list on its first layout. No change
        // is signalled to it afterwards.
        loadAlbum();
        recyclerView.setAdapter(new ScanPhotoAdapter(scanImages));

        // A single tap on a cell picks its picture; the touch is not consumed.
        final GestureDetector tapDetector = new GestureDetector(getActivity(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        // A tap between cells finds no child, and a child being removed can give
                        // NO_POSITION. Both cases fall through without a pick.
                        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                        int position = child != null ? recyclerView.getChildAdapterPosition(child) : RecyclerView.NO_POSITION;
                        if (position != RecyclerView.NO_POSITION) {
                            ((ScanQRActivity) getActivity()).readQrCode(scanImages.get(position).getPath());
                        }
                        // The tap is not consumed. onInterceptTouchEvent ignores the detector's
                        // result anyway.
                        return false;
                    }
                });
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                tapDetector.onTouchEvent(e);
                // Never intercepts, so scrolling and the cells' own touch handling go on as usual
                // while the detector only watches.
                return false;
            }
        });
        return rootView;
    }

    /**
     * Reads the paths of the pictures in the media store, newest first. A missing store leaves the
     * list empty.
     */
    private void loadAlbum() {
        scanImages.clear();
        // Asks only for the DATA column, the file path, sorted by DATE_ADDED descending.
        // getString(0) below relies on it being the only column.
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // query can return null, and the list then stays empty after the clear above.
        if (cursor == null) {
            return;
        }
        // The finally closes the cursor even if reading a row throws.
        try {
            while (cursor.moveToNext()) {
                scanImages.add(new ScanImageData(cursor.getString(0)));
            }
        } finally {
            cursor.close();
        }
    }
}
