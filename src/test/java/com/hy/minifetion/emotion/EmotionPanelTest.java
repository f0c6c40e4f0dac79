/*
 * Hosts EmotionGroupFragment on its own in a bare FragmentActivity, fed two hand-built pages cut
 * from the installed "faces" pack: two emotions, then one. It checks that the indicator has one
 * dot per page and follows the pager when a dot is tapped. It also checks that a tapped grid cell
 * reaches the host through EmotionSelectListener, and that a long press selects nothing. The plain
 * Application set in @Config replaces the app's own application class for this test.
 */
package com.hy.minifetion.emotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.hy.minifetion.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EmotionPanelTest {

    /**
     * Records the last emotion the fragment delivers so assertions can read it. The test resets it
     * to null to detect that nothing was sent.
     */
    public static class Host extends FragmentActivity implements EmotionSelectListener {
        Emotion selected;

        @Override
        public void onEmotionSelected(Emotion emotion) {
            selected = emotion;
        }
    }

    /**
     * Collects every GridView in the tree depth-first, in child order. It does not descend into a
     * GridView's own children.
     */
    private static void grids(View v, List<GridView> out) {
        if (v instanceof GridView) out.add((GridView) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) grids(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void packPagesGetDotsAndATappedEmotionReachesTheHost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EmotionParserTest.install(app, "faces");
        EmotionParser parser = EmotionParser.getInstance(app);
        // Reloading after the install makes the parser pick up the new pack, so getProvider(1) can
        // return its emotions.
        parser.reload();
        List emotions = parser.getProvider(1).getEmotions();
        // The fragment receives the pages as a Serializable. ArrayList's subList views are not
        // Serializable, so each page is copied into a new ArrayList.
        ArrayList<ArrayList> pages = new ArrayList<ArrayList>();
        pages.add(new ArrayList(emotions.subList(0, 2)));
        pages.add(new ArrayList(emotions.subList(2, 3)));

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        FrameLayout container = new FrameLayout(host);
        // Giving the container the inputPanel id lets the transaction attach the fragment's view
        // there.
        container.setId(R.id.inputPanel);
        host.setContentView(container);
        EmotionGroupFragment group = new EmotionGroupFragment();
        Bundle args = new Bundle();
        args.putSerializable("groupEmotions", pages);
        group.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(R.id.inputPanel, group).commit();
        shadowOf(Looper.getMainLooper()).idle();

        LinearLayout dots = (LinearLayout) group.getView().findViewById(R.id.indicator);
        assertEquals(2, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isSelected());
        dots.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, group.pager.getCurrentItem());
        assertTrue(dots.getChildAt(1).isSelected());
        assertFalse(dots.getChildAt(0).isSelected());

        List<GridView> grids = new ArrayList<GridView>();
        grids(group.getView(), grids);
        // The second page is identified by its single item rather than by tree order, and its only
        // emotion should be [生气].
        GridView second = grids.get(0).getCount() == 1 ? grids.get(0) : grids.get(1);
        second.performItemClick(null, 0, 0);
        assertEquals("[生气]", host.selected.getSymbol());
        assertTrue(((android.widget.ImageView) second.getAdapter().getView(0, null, second)).getDrawable() != null);

        // A finger held on the emotion shows its name; lifting it then selects nothing.
        host.selected = null;
        View cell = second.getChildAt(0);
        // Targets the centre of the first cell; for example, a cell with left 0 and width 100
        // gives x = 50.
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        second.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding DOWN for one second of virtual time exceeds the platform's long-press timeout,
        // so the name shows and the later UP must not select anything.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        second.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(host.selected);
    }
}
