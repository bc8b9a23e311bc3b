package com.lorrarex.doraemon.square;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrarex.doraemon.AppTest;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.activity.RegionNewsActivity;
import com.lorrarex.doraemon.api.model.response.Overview;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.PrintStream;

public class ScratchTest extends AppTest {
    @Test
    public void link() throws Exception {
        fix(31.2304, 121.4737);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://share.example/facade/tile?lat=31.23&lon=121.47&zoom=L13&regionId=1"));
        intent.setPackage(app().getPackageName());
        RegionNewsActivity a = Robolectric.buildActivity(RegionNewsActivity.class, intent).setup().get();
        SquareTest.settle();
        until(() -> false == false);
        for (int i = 0; i < 50; i++) { org.robolectric.shadows.ShadowLooper.idleMainLooper(); Thread.sleep(20); }
        System.out.println("== link title " + ((TextView) a.findViewById(R.id.title_name)).getText());
        SquareTest.menu(a).findViewById(R.id.share_qr).performClick();
        SquareTest.settle();
        dump(a.findViewById(R.id.other_container), "", System.out);
    }

    @Test
    public void overviewExtraAndGuide() throws Exception {
        fix(46.002, 116.002);
        Overview o = new com.google.gson.Gson().fromJson(server("/geo/overview?udid=x&tile=46.002_116.002_L13").getAsJsonArray().get(0), Overview.class);
        Intent intent = new Intent(app(), RegionNewsActivity.class);
        intent.putExtra("tile", o.getTile());
        intent.putExtra("overview", o);
        RegionNewsActivity a = Robolectric.buildActivity(RegionNewsActivity.class, intent).setup().get();
        for (int i = 0; i < 50; i++) { org.robolectric.shadows.ShadowLooper.idleMainLooper(); Thread.sleep(20); }
        System.out.println("== guide");
        dump(a.findViewById(R.id.other_container), "", System.out);
        System.out.println("== add click");
        a.findViewById(R.id.add).performClick();
        for (int i = 0; i < 50; i++) { org.robolectric.shadows.ShadowLooper.idleMainLooper(); Thread.sleep(20); }
        dump(a.findViewById(R.id.post_fragment_container), "", System.out);
    }

    @Test
    public void pink() throws Exception {
        fix(47.002, 116.002);
        RegionNewsActivity a = SquareTest.open(31.2304, 121.4737, 1);
        for (int i = 0; i < 50; i++) { org.robolectric.shadows.ShadowLooper.idleMainLooper(); Thread.sleep(20); }
        System.out.println("== pink");
        dump(a.findViewById(R.id.other_container), "", System.out);
        a.findViewById(R.id.add).performClick();
        for (int i = 0; i < 5; i++) { org.robolectric.shadows.ShadowLooper.idleMainLooper(); Thread.sleep(20); }
        TextView t = a.findViewById(R.id.tips_name);
        System.out.println("== tips " + (t == null ? null : t.getText()));
    }

    @Test
    public void tagPost() throws Exception {
        fix(59.002, 116.002);
        RegionNewsActivity a = SquareTest.open(59.002, 116.002, 0);
        android.support.v7.widget.RecyclerView recent = SquareTest.feed(a, 0);
        until(() -> recent.getChildCount() > 0 && recent.getChildAt(0) instanceof com.lorrarex.doraemon.customview.PostTagItemView);
        dump(recent, "", System.out);
        recent.getChildAt(0).findViewById(R.id.post).performClick();
        until(() -> a.findViewById(R.id.post_btn) != null);
        android.widget.EditText e = a.findViewById(R.id.editText);
        System.out.println("== prefix " + e.getText());
        e.setText(e.getText() + "noodles");
        a.findViewById(R.id.post_btn).performClick();
        until(() -> SquareTest.texts(recent, R.id.subject_text_content).size() > 0);
        for (int i = 0; i < 50; i++) { org.robolectric.shadows.ShadowLooper.idleMainLooper(); Thread.sleep(20); }
        dump(recent, "", System.out);
        System.out.println("== server " + server("/thread/recent?udid=x&tagId=1"));
        recent.getChildAt(0).performClick();
        System.out.println("== started " + org.robolectric.Shadows.shadowOf(a).getNextStartedActivity());
        recent.getChildAt(0).findViewById(R.id.subject_text_content).performClick();
        System.out.println("== started " + org.robolectric.Shadows.shadowOf(a).getNextStartedActivity());
    }

    static void dump(View v, String indent, PrintStream out) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        if (v.getId() != View.NO_ID) {
            try { id = "#" + v.getResources().getResourceEntryName(v.getId()); } catch (RuntimeException e) { id = "#?"; }
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        out.printf("%s%s%s%s [%d,%d %dx%d]%n", indent, v.getClass().getSimpleName(), id, text, loc[0], loc[1], v.getWidth(), v.getHeight());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ", out);
        }
    }
}
