/*
 * Drives MusicMixActivity under Robolectric against the catalogue that AppTestSupport's
 * BackendServer serves. It checks which mixes each scene and genre category shows, what a cover
 * tap or a More tap starts, how the genre page and the search list grow, and how the search
 * filters and an empty result behave. Each test reaches a page's fragment view through page(),
 * then polls with waitFor until loads from the server have been posted to the main looper and run.
 * categories(), covers() and rows() turn view trees into plain names so the asserts compare lists.
 * choose() and scrollToFoot() act as a user would, tapping a popup choice or stopping a scroll at
 * the list's last row.
 */
package com.belsazo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belsazo.sdk.base.Music;
import com.belsazo.sdk.view.MusicCategory;
import com.belsazo.sdk.view.MusicCorver;
import com.belsazo.stub.server.BackendServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** MusicMixActivity's scene and genre pages and MusicSearch, against the backend stand-in's catalogue. */
@RunWith(RobolectricTestRunner.class)
public class MusicMixTest {

    /**
     * Started before each test and stopped after it, so no server is left running between tests.
     */
    private BackendServer server;
    /**
     * Built with setup(), so it is created, started and resumed, and its pages' fragments can be
     * found by page() before any test body runs.
     */
    private MusicMixActivity mix;

    @Before
    public void setUp() throws Exception {
        // The server comes up before the activity is built, so the category loads its pages start
        // can reach it.
        server = AppTestSupport.startServer();
        mix = Robolectric.buildActivity(MusicMixActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void scenesAndGenresListTheirMixes() throws Exception {
        // No tab click comes first, as setup() has already made the scene page's fragment; the
        // wait covers its four categories arriving from the server.
        final View scenes = page(MusicSceneCategoryPage.class);
        waitFor(() -> categories(scenes).size() == 4);
        // A mix may sit in more than one category: Tempo Builder is under Warm-up and Intervals,
        // and Night Runner is under Jogging and Long run.
        Map<String, List<String>> shown = categories(scenes);
        assertEquals(Arrays.asList("Sunrise Warm-up", "Cool Down Coast", "Tempo Builder"), shown.get("Warm-up"));
        assertEquals(Arrays.asList("City Jog", "Park Loop", "Salsa Stride", "Night Runner"), shown.get("Jogging"));
        assertEquals(Arrays.asList("Interval Fire", "Track Sprint", "Hill Repeats", "Tempo Builder"), shown.get("Intervals"));
        assertEquals(Arrays.asList("Long Road", "Marathon Mind", "Night Runner"), shown.get("Long run"));

        // The genre tab moves the pager to item 0; search, in openSearch, is item 2.
        mix.findViewById(R.id.music_genre).performClick();
        assertEquals(0, ((ViewPager) mix.findViewById(R.id.viewpager)).getCurrentItem());
        final View genres = page(MusicGenreCategoryPage.class);
        waitFor(() -> !categories(genres).isEmpty());
        shown = categories(genres);
        // Key order is the order the categories are laid out, because categories() fills a
        // LinkedHashMap.
        assertEquals(Arrays.asList("Electronic", "Pop", "Hip-hop", "Rock", "Latin", "Funk"), new ArrayList<>(shown.keySet()));
        assertEquals(Arrays.asList("Park Loop", "Salsa Stride", "Cool Down Coast"), shown.get("Latin"));

        // Salsa Stride carries id 9, which the album screen receives as the serialized Music in
        // the "musicinfo" extra.
        MusicCategory latin = category(genres, "Latin");
        cover(latin, "Salsa Stride").performClick();
        Intent album = shadowOf(mix).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(9, ((Music) album.getSerializableExtra("musicinfo")).getId());

        // The scene page is still reached through the fragment manager after the pager moved to
        // genres. getIntExtra falls back to 0, so an absent type or scene extra fails the asserts
        // below.
        category(scenes, "Jogging").findViewById(R.id.more).performClick();
        Intent list = shadowOf(mix).getNextStartedActivity();
        assertEquals(MusicListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(6, list.getIntExtra("type", 0));
        assertEquals(2, list.getIntExtra("scene", 0));
    }

    @Test
    public void genrePageAddsTheNextCategoriesAtItsBottom() throws Exception {
        mix.findViewById(R.id.music_genre).performClick();
        final View genres = page(MusicGenreCategoryPage.class);
        // The first load brings six categories.
        waitFor(() -> categories(genres).size() == 6);

        // scrollTo past the end is clamped to the scroll view's limit, which leaves it at its
        // bottom; the single ACTION_DOWN then gives the page the touch after which the seventh
        // category, Ambient, arrives from the server.
        ScrollView scroll = (ScrollView) genres.findViewById(R.id.scrollview);
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        long now = SystemClock.uptimeMillis();
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        waitFor(() -> categories(genres).size() == 7);
        assertEquals(Arrays.asList("Breathing Space"), categories(genres).get("Ambient"));
    }

    @Test
    public void searchByBpmAndDurationFindsOnlyMatchingMixes() throws Exception {
        View search = openSearch();
        // Both filters apply together: 140-159 BPM and 30-60 min leave four mixes.
        choose(search, R.id.ll_search_bpm, "140-159");
        choose(search, R.id.ll_search_duration, "30-60 min");
        final ListView list = (ListView) search.findViewById(R.id.listView_searchFrag_musicList);
        waitFor(() -> rows(list).size() == 4);
        assertEquals(Arrays.asList("City Jog", "Park Loop", "Salsa Stride", "Night Runner"), rows(list));
        // The chosen range is echoed in the filter's own label, and the summary counts the
        // matches.
        assertEquals("140-159", text(search, R.id.textView_search_bpm));
        assertEquals("4 items", text(search, R.id.list_summary));
    }

    @Test
    public void searchListShowsMoreRowsThenTheNextPageAtItsFoot() throws Exception {
        View search = openSearch();
        // With the genre filter at All, the list first shows five of the fourteen mixes the
        // summary later counts.
        choose(search, R.id.ll_search_genre, "All");
        final ListView list = (ListView) search.findViewById(R.id.listView_searchFrag_musicList);
        waitFor(() -> rows(list).size() == 5);

        // Ten rows are asserted straight after the first scroll, with no waitFor; the second
        // scroll brings the last four, which are waited for.
        scrollToFoot(list);
        assertEquals(10, rows(list).size());
        scrollToFoot(list);
        waitFor(() -> rows(list).size() == 14);
        assertEquals(Arrays.asList("Funk Strut", "Breathing Space"), rows(list).subList(12, 14));
        assertEquals("14 items", text(search, R.id.list_summary));
    }

    @Test
    public void searchWithSixMixesShowsTheSixthAtItsFoot() throws Exception {
        View search = openSearch();
        final ListView list = (ListView) search.findViewById(R.id.listView_searchFrag_musicList);
        // The unfiltered first load is let land before the filter is set, so the later wait can't
        // take it for the filtered list.
        waitFor(() -> !rows(list).isEmpty());
        choose(search, R.id.ll_search_duration, "Under 30 min");
        // The second-row check, on top of the count of five, tells the filtered list apart from
        // the earlier load.
        waitFor(() -> rows(list).size() == 5 && "Interval Fire".equals(rows(list).get(1)));

        // These are scrollToFoot's steps, split so the count is checked before the final idle: the
        // list already counts six mixes plus its header and footer views at that point.
        list.setSelection(list.getCount() - 1);
        idle();
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(6 + list.getHeaderViewsCount() + list.getFooterViewsCount(), list.getCount());
        idle();
        assertEquals("Breathing Space", rows(list).get(5));
    }

    @Test
    public void searchWithNoResultShowsTheEmptyText() throws Exception {
        View search = openSearch();
        final ListView list = (ListView) search.findViewById(R.id.listView_searchFrag_musicList);
        // The list loads as the page opens; the first scroll at its top shows the search box.
        waitFor(() -> !rows(list).isEmpty());
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        idle();
        assertEquals(View.VISIBLE, search.findViewById(R.id.layout_search).getVisibility());
        ((EditText) search.findViewById(R.id.edit_search)).setText("no such mix");
        // A query that matches no mix empties the list; the empty text shows in its place and the
        // footer is hidden.
        search.findViewById(R.id.btn_search).performClick();
        final View empty = search.findViewById(R.id.no_list);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, rows(list).size());
        assertEquals(mix.getString(R.string.music_list_empty), ((TextView) empty).getText().toString());
        assertEquals(View.GONE, search.findViewById(R.id.layout_foot).getVisibility());
    }

    // ------------------------------------------------------------------ screen helpers

    private View openSearch() throws Exception {
        // The search page is pager item 2.
        mix.findViewById(R.id.music_search).performClick();
        assertEquals(2, ((ViewPager) mix.findViewById(R.id.viewpager)).getCurrentItem());
        return page(MusicSearch.class);
    }

    /** Opens a filter's choices and picks the one with this text, as a user taps it. */
    private void choose(View search, int filter, String choice) throws Exception {
        // The popup is read at once as the application's latest, with no idle in between, so the
        // filter's click must show it on the spot.
        search.findViewById(filter).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        GridView grid = (GridView) pop.getContentView().findViewById(R.id.gridView_searchPop);
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Items are compared to the text with equals, so they have to be the choice strings;
            // an item of another type never matches.
            if (choice.equals(adapter.getItem(i))) {
                // performItemClick needs a view for the tapped cell; a fresh one from getView
                // serves.
                grid.performItemClick(adapter.getView(i, null, grid), i, adapter.getItemId(i));
                // A pick closes the popup; idle() then lets the filtered load run and post its
                // results.
                assertFalse(pop.isShowing());
                idle();
                return;
            }
        }
        // Reached when no item matches, an empty grid included.
        throw new AssertionError("no choice " + choice);
    }

    private void scrollToFoot(ListView list) throws Exception {
        // setSelection moves to the last row, footer included. The scroll listener is then called
        // by hand with SCROLL_STATE_IDLE, as at the end of a scroll, and the idles on either side
        // run what each step posts.
        list.setSelection(list.getCount() - 1);
        idle();
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        idle();
    }

    private View page(Class<? extends Fragment> type) {
        // Walks every fragment the manager holds, not only the current pager item, and matches the
        // exact class, so a subclass of type is not found.
        for (Fragment f : mix.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == type) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** Category name to the names on its covers, in the order shown. */
    private static Map<String, List<String>> categories(View page) {
        // LinkedHashMap keeps the categories in view order; two categories with the same title
        // would leave only the later one's covers.
        Map<String, List<String>> out = new LinkedHashMap<>();
        ViewGroup group = (ViewGroup) page.findViewById(R.id.music_categorys);
        for (int i = 0; i < group.getChildCount(); i++) {
            // Every child of music_categorys is cast to MusicCategory, so any other view there
            // throws ClassCastException.
            MusicCategory category = (MusicCategory) group.getChildAt(i);
            List<String> names = new ArrayList<>();
            for (MusicCorver c : covers(category)) {
                names.add(((TextView) c.findViewById(R.id.corver_name)).getText().toString());
            }
            out.put(((TextView) category.findViewById(R.id.category)).getText().toString(), names);
        }
        return out;
    }

    private static MusicCategory category(View page, String name) {
        ViewGroup group = (ViewGroup) page.findViewById(R.id.music_categorys);
        for (int i = 0; i < group.getChildCount(); i++) {
            MusicCategory category = (MusicCategory) group.getChildAt(i);
            if (name.equals(((TextView) category.findViewById(R.id.category)).getText().toString())) {
                return category;
            }
        }
        throw new AssertionError("no category " + name);
    }

    private static List<MusicCorver> covers(MusicCategory category) {
        List<MusicCorver> out = new ArrayList<>();
        ViewGroup stand = (ViewGroup) category.findViewById(R.id.album_stand);
        // Covers sit in rows inside album_stand. Children of a row that aren't MusicCorver are
        // skipped, and the order is row by row, then child order within a row.
        for (int r = 0; r < stand.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) stand.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                if (row.getChildAt(c) instanceof MusicCorver) {
                    out.add((MusicCorver) row.getChildAt(c));
                }
            }
        }
        return out;
    }

    private static MusicCorver cover(MusicCategory category, String name) {
        // The first cover with that exact name wins.
        for (MusicCorver c : covers(category)) {
            if (name.equals(((TextView) c.findViewById(R.id.corver_name)).getText().toString())) {
                return c;
            }
        }
        throw new AssertionError("no cover " + name);
    }

    /** The names of the mixes the list shows, between its search header and its footer. */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // ListView.getAdapter() counts header and footer views, so the loop runs from past the
        // headers to before the footers. With one header, five mixes and one footer, the count is
        // 7 and i runs from 1 to 5.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            // Each row view is built fresh from the adapter rather than read off the screen, so
            // rows out of sight count too.
            out.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.name)).getText().toString());
        }
        return out;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void idle() throws InterruptedException {
        // Five rounds of a 10 ms sleep and a main-looper run, about 50 ms in all, so work done on
        // other threads has time to post back and its posts run.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 150 tries 20 ms apart, about 3 s, each try followed by running the main looper's
        // posted tasks.
        for (int i = 0; i < 150 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more after the loop, so it fails only if it is still false
        // after the last try.
        assertTrue(done.call());
    }
}
