/*
 * Drives MainActivity under Robolectric through launching, section and entry taps, link taps,
 * reader scrolling, the quick-jump page, back navigation and save and restore. Results are read
 * from the pager pages' lists, the title, the bookmark counter, toasts, dialogs and shared
 * preferences. As the tests use them, page 0 lists sections, page 1 lists a section's entries,
 * page 2 is the reader and page 3 is the quick-jump list. Every helper that reads views needs
 * launch first, and each interaction is followed by idle so that posted work and layout run before
 * asserting.
 */
package com.pelnolix.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.cachapa.expandablelayout.ExpandableLayout;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Each job through MainActivity as the app joins it. Native graphics wrap text as a device does,
 * so an article's first paragraph is tall enough to scroll 90dp past the top.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    private MainActivity activity;
    private ViewPager pager;

    /** The static reading state lives as long as the process; each test starts a new one. */
    @Before
    public void newProcess() {
        // These are the values a freshly started process holds. restoreRebuildsReaderOrIsDeclined
        // also calls this in mid-test to stand for a process restart while shared preferences
        // persist.
        MainActivity.chaptersCatalogue2 = "";
        MainActivity.scrollToMark = "0,";
        MainActivity.chapterNum = ",0";
        MainActivity.chapterDel = ",";
        MainActivity.size = 17;
        Fragment3.history = "";
        Fragment3.firstVisiblePositionArchive = 0;
        Fragment3.offsetArchive = 0;
        // The default night mode is static, and nightModeSwitchesThemeAndRestarts changes it, so
        // it is reset here to keep the other tests on the system setting.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    private void launch() {
        // setup() runs the activity through create, start, resume and becoming visible.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pager = activity.findViewById(R.id.container);
        idle();
    }

    private static void idle() {
        // The main looper is paused, so advancing its clock by a second runs posted and delayed
        // work such as page changes, toasts and layout passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private Fragment page(int i) {
        return (Fragment) pager.getAdapter().instantiateItem(pager, i);
    }

    private RecyclerView list(int page) {
        // getView() is null until the page's fragment has created its view, so this works only on
        // pages the pager has already built.
        return page(page).getView().findViewById(R.id.recycler_view);
    }

    private TextView row(int page, int position) {
        // This returns null for rows that are not laid out, so callers scroll a row into view
        // before reading it.
        return list(page).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_recycler_item);
    }

    private String title() {
        return activity.mTitle.getText().toString();
    }

    private void tap(int page, int position) {
        row(page, position).performClick();
        idle();
    }

    /** Section 1 ("Космос"), entry 2: article s1e2 "Луна", whose row 1 links s1e1 "Солнце". */
    private void openMoon() {
        // Section row 0 fills page 1 with section 1's entries. Entry row 1 then opens entry 1 + 1
        // = 2, which is s1e2.
        tap(0, 0);
        tap(1, 1);
    }

    /** Opens "Луна" and taps its link to "Солнце", which queues s1e1 below it. */
    private void queueSun() {
        launch();
        openMoon();
        tapLink(row(2, 1));
    }

    private void tapLink(TextView text) {
        Spanned spanned = (Spanned) text.getText();
        URLSpan link = spanned.getSpans(0, spanned.length(), URLSpan.class)[0];
        // A touch at the link's middle character, 2px below the top of that character's line,
        // falls inside the span for the offset lookup in TextViewLinkHandler.
        int middle = (spanned.getSpanStart(link) + spanned.getSpanEnd(link)) / 2;
        Layout layout = text.getLayout();
        touch(text, layout.getPrimaryHorizontal(middle), layout.getLineTop(layout.getLineForOffset(middle)) + 2);
    }

    private static void touch(TextView text, float x, float y) {
        // The helpers pass coordinates relative to the text. Adding padding turns them into view
        // coordinates, and TextViewLinkHandler subtracts the padding again.
        x += text.getTotalPaddingLeft();
        y += text.getTotalPaddingTop();
        text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Only ACTION_UP is checked for a link. The DOWN event goes first so the view receives a
        // whole gesture.
        text.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private void scrollReader(int position, int pastTop) {
        RecyclerView reader = list(2);
        ((LinearLayoutManager) reader.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        idle();
        reader.scrollBy(0, pastTop);
        idle();
    }

    private int firstVisible(int page) {
        return ((LinearLayoutManager) list(page).getLayoutManager()).findFirstVisibleItemPosition();
    }

    private int count(int page) {
        return list(page).getAdapter().getItemCount();
    }

    private int length(int article) {
        return activity.getResources().getStringArray(article).length;
    }

    @Test
    public void launchShowsTitlePagerAndAd() {
        launch();
        assertEquals("Знания", title());
        assertEquals(4, pager.getAdapter().getCount());
        assertNotNull(activity.adRequest);
        assertEquals(activity.findViewById(R.id.adView), activity.mAdView);
    }

    @Test
    public void sectionOpensItsEntries() {
        launch();
        assertEquals(3, count(0));
        assertEquals("Океан", row(0, 1).getText().toString());
        assertNull(list(1).getAdapter());
        tap(0, 1);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Океан", title());
        assertEquals(2, count(1));
        assertEquals("Кораллы", row(1, 1).getText().toString());
    }

    @Test
    public void rulesExpandAndCollapse() {
        launch();
        View heading = activity.findViewById(R.id.expand_button);
        ExpandableLayout rules = activity.findViewById(R.id.expandable_layout_win);
        assertFalse(rules.isExpanded());
        heading.performClick();
        assertTrue(rules.isExpanded());
        heading.performClick();
        assertFalse(rules.isExpanded());
    }

    @Test
    public void textSizeButtonsChangePreviewAndNewRows() {
        launch();
        TextView example = activity.findViewById(R.id.example);
        // Pixels per unit of size are found by dividing by the starting size of 17. Up, up, down
        // then gives 17 → 18 → 19 → 18.
        float scaled = example.getTextSize() / 17;
        activity.findViewById(R.id.sizeUp).performClick();
        activity.findViewById(R.id.sizeUp).performClick();
        activity.findViewById(R.id.sizeDown).performClick();
        assertEquals(18, MainActivity.size);
        assertEquals(18 * scaled, example.getTextSize(), 0.01);
        openMoon();
        // A reader row created after the change uses the new size.
        assertEquals(18 * scaled, row(2, 0).getTextSize(), 0.01);
    }

    @Test
    public void nightModeSwitchesThemeAndRestarts() {
        launch();
        activity.findViewById(R.id.nightMode).performClick();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A new activity is built from the started intent, which checks that the restarted screen
        // picks up the night configuration.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(Configuration.UI_MODE_NIGHT_YES,
                restarted.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        activity.findViewById(R.id.nightMode).performClick();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void entryOpensArticle() {
        launch();
        openMoon();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Луна", title());
        // The reader has one row for each element of the article's array.
        assertEquals(length(R.array.s1e2), count(2));
        assertTrue(row(2, 0).getText().toString().startsWith("Луна — единственный"));
        assertEquals("0", activity.bookmark.getText().toString());
        assertEquals(1, count(3));
        assertEquals("Луна", row(3, 0).getText().toString());
        assertTrue(activity.getSharedPreferences("SAVE_SETTINGS", Context.MODE_PRIVATE).getBoolean("saved", false));
    }

    @Test
    public void articleRowsShowTextOrImage() {
        launch();
        openMoon();
        assertEquals("Свет, который отражает Луна, приходит от Солнца.", row(2, 1).getText().toString());
        ImageView textRowImage = list(2).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.recimage);
        assertEquals(View.GONE, textRowImage.getVisibility());
        ImageView image = list(2).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.recimage);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull(image.getDrawable());
        // An image row shows the picture and has empty text.
        assertEquals("", row(2, 2).getText().toString());
    }

    @Test
    public void linkQueuesArticleOnce() {
        queueSun();
        assertEquals("Статья добавлена в очередь", ShadowToast.getTextOfLatestToast());
        // The queued article is appended after the open one, so the reader count is the sum of
        // both lengths.
        assertEquals(length(R.array.s1e2) + length(R.array.s1e1), count(2));
        assertEquals("1", activity.bookmark.getText().toString());
        assertEquals(View.VISIBLE, activity.bookmark.getVisibility());
        assertEquals("Солнце", row(3, 1).getText().toString());

        // Tapping the same link again shows only the toast: the reader count and the counter are
        // unchanged, and quick-jump still lists two articles.
        tapLink(row(2, 1));
        assertEquals("Статья уже в очереди", ShadowToast.getTextOfLatestToast());
        assertEquals(length(R.array.s1e2) + length(R.array.s1e1), count(2));
        assertEquals("1", activity.bookmark.getText().toString());
        assertEquals(2, count(3));
    }

    @Test
    public void tapBesideLinkQueuesNothing() {
        launch();
        openMoon();
        // Point (1, 2) is at the start of row 1's first line, beside the link, so no span is hit
        // and nothing is queued.
        touch(row(2, 1), 1, 2);
        assertEquals(length(R.array.s1e2), count(2));
        assertEquals("0", activity.bookmark.getText().toString());
    }

    @Test
    public void titleFollowsReaderAndCounterDropsOnce() {
        queueSun();
        // Row length(s1e2) is the first row of s1e1. Scrolling it 100px past the top switches the
        // title and drops the counter. Going back and forward again shows that the counter drops
        // only once.
        scrollReader(length(R.array.s1e2), 100);
        assertEquals("Солнце", title());
        assertEquals("0", activity.bookmark.getText().toString());
        assertEquals(View.GONE, activity.bookmark.getVisibility());

        scrollReader(0, 100);
        assertEquals("Луна", title());
        scrollReader(length(R.array.s1e2), 100);
        assertEquals("Солнце", title());
        assertEquals("0", activity.bookmark.getText().toString());
    }

    @Test
    public void quickJumpScrollsToArticleAndCardReturns() {
        queueSun();
        scrollReader(3, 20);
        pager.setCurrentItem(3);
        idle();
        // Quick-jump row 1 sends scrollToMark token 1, which is where s1e1 starts in the reader.
        tap(3, 1);
        assertEquals(2, pager.getCurrentItem());
        assertNotNull(list(2).getLayoutManager().findViewByPosition(length(R.array.s1e2)));
        View card = page(3).getView().findViewById(R.id.card);
        assertEquals(View.VISIBLE, card.getVisibility());

        pager.setCurrentItem(3);
        card.performClick();
        idle();
        assertEquals(2, pager.getCurrentItem());
        // The card returns the reader to row 3 at -20px, the position it had before the jump.
        assertEquals(3, firstVisible(2));
        assertEquals(-20, list(2).getLayoutManager().findViewByPosition(3).getTop());
    }

    @Test
    public void bookmarkOpensQuickJumpAndPagesSetTitles() {
        queueSun();
        activity.bookmark.performClick();
        idle();
        assertEquals(3, pager.getCurrentItem());
        assertEquals("Быстрый переход", title());
        pager.setCurrentItem(1);
        // The titles are asserted without idle, so they already change when setCurrentItem
        // returns.
        assertEquals("Космос", title());
        pager.setCurrentItem(0);
        assertEquals("Знания", title());
    }

    @Test
    public void openingAnotherArticleDropsTheQueue() {
        queueSun();
        pager.setCurrentItem(1);
        idle();
        // Entry row 2 opens entry 3, s1e3, which replaces the reader and the quick-jump list
        // instead of queueing.
        tap(1, 2);
        assertEquals("Марс", title());
        assertEquals(length(R.array.s1e3), count(2));
        assertEquals("0", activity.bookmark.getText().toString());
        assertEquals(1, count(3));
        assertEquals("Марс", row(3, 0).getText().toString());
    }

    @Test
    public void backStepsLeftAndExitSaves() {
        launch();
        openMoon();
        activity.onBackPressed();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        // On page 0, back shows the exit dialog instead of stepping left. Its positive button
        // finishes the activity and stores the opened catalogue.
        activity.onBackPressed();
        android.support.v7.app.AlertDialog exit = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals("s1e2,", activity.getSharedPreferences("SAVE_SETTINGS", Context.MODE_PRIVATE)
                .getString("chaptersCatalogue2", null));
    }

    private AlertDialog restorePrompt() {
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog can be one that was already dismissed, so only a showing one counts as
        // the prompt, and null means none appeared.
        return prompt != null && prompt.isShowing() ? prompt : null;
    }

    @Test
    public void restoreRebuildsReaderOrIsDeclined() {
        queueSun();
        activity.findViewById(R.id.sizeUp).performClick();
        activity.saveAll();
        newProcess();
        // Clearing the recorded dialogs ensures that restorePrompt sees only what the next launch
        // shows.
        ShadowAlertDialog.reset();

        launch();
        restorePrompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting the restore opens quick-jump and rebuilds the reader, the queue, the counter,
        // the text size and the section's entry list.
        assertEquals(3, pager.getCurrentItem());
        assertEquals(length(R.array.s1e2) + length(R.array.s1e1), count(2));
        assertEquals("Солнце", row(3, 1).getText().toString());
        assertEquals("1", activity.bookmark.getText().toString());
        assertEquals(18, MainActivity.size);
        assertEquals("Луна", row(1, 1).getText().toString());

        // The activity is recreated in the same process, so the static queue state remains.
        activity.saveAll();
        ShadowAlertDialog.reset();
        launch();
        restorePrompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Restoring over kept static state must not append the queued article a second time.
        assertEquals(length(R.array.s1e2) + length(R.array.s1e1), count(2));

        newProcess();
        ShadowAlertDialog.reset();
        launch();
        // Declining the restore is checked by the next launch, which shows no prompt and no
        // entries.
        restorePrompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        ShadowAlertDialog.reset();
        launch();
        assertNull(restorePrompt());
        assertNull(list(1).getAdapter());
        // The default here is true, so a false result shows that false was actually stored.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("SAVE_SETTINGS", Context.MODE_PRIVATE)
                .getBoolean("saved", true));
    }
}
