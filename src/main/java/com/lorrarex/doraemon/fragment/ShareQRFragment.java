package com.lorrarex.doraemon.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.BaseActivity;
import com.lorrarex.doraemon.activity.RegionNewsActivity;
import com.lorrarex.doraemon.api.model.request.ShareTarget;
import com.lorrarex.doraemon.api.model.response.Overview;
import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.listener.OnBackPressedListener;
import com.lorrarex.doraemon.util.BitmapUtils;
import com.lorrarex.doraemon.util.DataUtils;
import com.lorrarex.doraemon.util.FileUtils;
import com.lorrarex.doraemon.util.FontsUtils;
import com.lorrarex.doraemon.util.ShareUtils;
import com.lorrarex.doraemon.util.SoundHelper;
import com.lorrarex.doraemon.util.SystemUtils;

/**
 * Shows a square as a card with its name and a QR code of its share link, and shares a picture of
 * that card. The arguments carry the "tile" and, when known, the "overview". It is added on the
 * back stack, so back or close pops it.
 */
public class ShareQRFragment extends Fragment {

    private View contentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Asked before the square's own listener, which would leave the square.
        ((BaseActivity) getActivity()).addBackPressedListener(backPressedListener);
        View rootView = inflater.inflate(R.layout.share_qr_fragment, container, false);
        Overview overview = (Overview) getArguments().getSerializable("overview");
        Tile tile = (Tile) getArguments().getSerializable("tile");
        long regionId = overview != null && overview.getRegion() != null ? overview.getRegion().getId() : 0;

        contentView = rootView.findViewById(R.id.content_dialog);
        TextView titleName = (TextView) rootView.findViewById(R.id.title_name);
        titleName.setTypeface(FontsUtils.getRobotoSlabBoldFont());
        titleName.setText(overview != null ? overview.getDisplayName() : DataUtils.formatLatLong(tile.getLatLong()));
        // The code holds the same link the square's share uses, so a scan opens this square.
        int size = SystemUtils.getScreenWidth() / 2;
        ((ImageView) rootView.findViewById(R.id.qr_code)).setImageBitmap(
                BitmapUtils.createQrCodeBitmap(DataUtils.buildTileUrl(tile, regionId), size, size));

        // Taps outside the card close it; the card itself swallows its taps.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        rootView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        bindShareButton(rootView, R.id.share_wechat_icon, ShareTarget.WEIXIN);
        bindShareButton(rootView, R.id.share_moments_icon, ShareTarget.MOMENTS);
        bindShareButton(rootView, R.id.share_weibo_icon, ShareTarget.WEIBO);
        bindShareButton(rootView, R.id.share_qq_icon, ShareTarget.QQ);
        bindShareButton(rootView, R.id.share_qzone_icon, ShareTarget.QZONE);
        bindShareButton(rootView, R.id.share_sms_icon, ShareTarget.SMS);
        return rootView;
    }

    private void bindShareButton(View rootView, int id, final ShareTarget target) {
        rootView.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundHelper.getInstance().playSound(R.raw.click);
                String imagePath = saveCard();
                if (imagePath != null) {
                    ShareUtils.shareContentToTarget(target, imagePath, "share_qr");
                }
            }
        });
    }

    /**
     * Draws the card as it is on screen into a JPEG in the cache directory and returns its path,
     * or null while the card has no size yet or the file could not be written.
     */
    final String saveCard() {
        if (contentView.getWidth() <= 0 || contentView.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(contentView.getWidth(), contentView.getHeight(), Bitmap.Config.ARGB_8888);
        contentView.draw(new Canvas(bitmap));
        String fileName = System.currentTimeMillis() + "qr.jpg";
        boolean saved = FileUtils.saveBitmap(bitmap, FileUtils.cacheDir, fileName, 100);
        bitmap.recycle();
        return saved ? FileUtils.cacheDir + fileName : null;
    }

    final void close() {
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }

    private final OnBackPressedListener backPressedListener = new OnBackPressedListener() {
        @Override
        public boolean onBackPressed() {
            close();
            return true;
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((BaseActivity) getActivity()).removeBackPressedListener(backPressedListener);
        // The square's screen turned its status bar tint off before showing this card; it is set
        // up again now that the card is gone.
        if (getActivity() instanceof RegionNewsActivity) {
            ((RegionNewsActivity) getActivity()).showNetworkToast();
        }
    }
}
