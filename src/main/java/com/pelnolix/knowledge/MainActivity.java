/*
 * Runs a four-page ViewPager reader and routes the clicks from its pages through
 * onFragmentInteraction, which branches on the page currently shown: page 0 picks a section, page
 * 1 picks a chapter, page 2 follows links inside the text and page 3 jumps back into it. Reading
 * state lives in the chapter array and in comma-separated strings such as chapterName and
 * chaptersCatalogue2. Some of these are static so fragments and adapters can read them. saveAll
 * writes this state to the SAVE_SETTINGS preferences. loadAll reads it back once the user accepts
 * the restore prompt that onCreate shows.
 */
package com.pelnolix.knowledge;

import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Arrays;

public class MainActivity extends AppCompatActivity implements RecyclerAdapter.OnFragmentInteractionListener, RecyclerAdapterFragment2.OnFragmentInteractionListener, RecyclerAdapterFragment3.OnFragmentInteractionListener, Fragment3.OnFragmentInteractionListener, RecyclerAdapterFragment4.OnFragmentInteractionListener, Fragment4.OnFragmentInteractionListener {
    /**
     * Creates the fragments for the four pages; the activity reaches the live ones through
     * instantiateItem.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    /**
     * Comma-separated resource keys of the articles opened since the last chapter choice, starting
     * with the placeholder "s0e0", for example "s0e0,s3e5,s2e1".
     */
    String chapterName;
    String chaptersCatalogue;
    /**
     * Comma-terminated list of opened keys, such as "s3e5,s2e1,". It is handed to Fragment4 and
     * split again by loadAll, whose first entry becomes the main article.
     */
    static String chaptersCatalogue2 = "";
    static String scrollToMark = "0,";
    static int mode = 1;
    /**
     * chapterNum and chapterDel begin with a comma, so splitting them gives an empty first element
     * and index 1 holds the first real entry.
     */
    static String chapterNum = ",0";
    static String chapterDel = ",";
    /**
     * Section and chapter numbers as strings, combined into keys of the form
     * "s<section>e<chapter>".
     */
    String chapter[] = {"0", "0"};
    int onValueOfChapter;
    int onScreenChapter = 1;
    /**
     * Text size read by RecyclerAdapterFragment3 when it creates a row; it is saved and restored
     * with the rest of the state.
     */
    static int size = 17;
    /**
     * Number of linked articles added to the current chapter, shown as the bookmark button's text.
     */
    int add = 0;
    AdRequest adRequest;
    AdView mAdView;
    Button bookmark;
    TextView mTitle;
    SharedPreferences sp;
    /**
     * Set once a chapter is opened and cleared when the user declines restoring; offerRestore
     * prompts only while it is true.
     */
    Boolean saved = false;
    Toolbar toolbar;
    FragmentTransaction transaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        bookmark = findViewById(R.id.bookmark);
        // The same preference file that saveAll writes and loadAll reads.
        sp = getSharedPreferences("SAVE_SETTINGS", MODE_PRIVATE);
        saved = sp.getBoolean("saved", saved);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        chapterName = "s0e0";

        mTitle = toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(toolbar.getTitle());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        transaction = getFragmentManager().beginTransaction();
        transaction.commit();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // With four pages and a limit of three, each page stays within reach of the current one,
        // so the later instantiateItem calls reach fragments already attached to the pager.
        mViewPager.setOffscreenPageLimit(3);
        // Must come after setAdapter, because loadAll reaches the pages through the adapter.
        offerRestore();
        bookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Page 3 is the quick-jump page.
                mViewPager.setCurrentItem(3, true);
            }
        });
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        mAdView = findViewById(R.id.adView);
        adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // Keeps the toolbar title in step with the page. The bookmark counter appears only on
            // page 2, and only while add is above zero; other pages hide it with the down
            // animation if it is visible.
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        mTitle.setText(getResources().getString(R.string.app_name));
                        if (bookmark.getVisibility() == View.VISIBLE) {
                            imagePopdown();
                        }
                        break;
                    case 1:
                        if (bookmark.getVisibility() == View.VISIBLE) {
                            imagePopdown();
                        }
                        // For example, chapter[0] "3" looks up the string named "s3e0".
                        mTitle.setText(getResources().getString(getResources().getIdentifier("s" + chapter[0] + "e" + 0, "string", getPackageName())));
                        break;
                    case 2:
                        if (add > 0) {
                            imagePopup();
                        }
                        // For example, chapter {"3","5"} looks up the string named "s3e5".
                        mTitle.setText(getResources().getString(getResources().getIdentifier("s" + chapter[0] + "e" + chapter[1], "string", getPackageName())));
                        break;
                    case 3:
                        if (bookmark.getVisibility() == View.VISIBLE) {
                            imagePopdown();
                        }
                        // Fixed title for the quick-jump page.
                        mTitle.setText("Быстрый переход");
                        break;
                }
            }
        });
    }

    @Override
    public void onFragmentInteraction(String link) {
        int i = mViewPager.getCurrentItem();
        if (i == 0) {
            // link is the section number, so link "3" makes chapter {"3","0"} and Fragment2
            // receives the key "s3e0".
            chapter[i] = link;
            chapter[1] = "0";
            Fragment2 fragment2 = (Fragment2) mSectionsPagerAdapter.instantiateItem(mViewPager, 1);
            fragment2.setFacts("s" + chapter[0] + "e" + 0);
            mViewPager.setCurrentItem(1, true);
        } else if (i == 1) {
            // Choosing a chapter starts a fresh session: history, counter, scroll mark and
            // opened-article lists are reset before Fragment3 loads the key. With chapter
            // {"3","5"}, chaptersCatalogue2 becomes "s3e5," and chapterName becomes "s0e0,s3e5".
            chapter[i] = link;
            chapterName = "s0e0";
            Fragment3.history = "";
            onScreenChapter = 1;
            chaptersCatalogue2 = "s" + chapter[0] + "e" + chapter[1] + ",";
            scrollToMark = "0,";
            add = 0;
            bookmark.setText(Integer.toString(add));
            Fragment4 fragment4 = (Fragment4) mSectionsPagerAdapter.instantiateItem(mViewPager, 3);
            fragment4.appearOff();
            fragment4.update(chaptersCatalogue2);
            chapterName = chapterName + ",s" + chapter[0] + "e" + chapter[1];
            Fragment3 fragment3 = (Fragment3) mSectionsPagerAdapter.instantiateItem(mViewPager, 2);
            fragment3.setFacts("s" + chapter[0] + "e" + chapter[1]);
            Log.i("HERE", "HERE");
            // Persists the flag at once, so a restore is offered even if saveAll never runs.
            saved = true;
            sp.edit().putBoolean("saved", saved).apply();
            mViewPager.setCurrentItem(2, true);
        } else if (i == 2) {
            // Links containing "s" are article keys. The bookkeeping runs only when
            // Fragment3.history lacks the key followed by a comma, so reopening an article is not
            // counted twice, while Fragment3.update runs either way.
            if (link.contains("s")) {
                if (!Fragment3.history.contains(link + ",")) {
                    chapterName = chapterName + "," + link;
                    chaptersCatalogue = chaptersCatalogue + chapterName;
                    chaptersCatalogue2 = chaptersCatalogue2 + link + ",";
                    add++;
                    imagePopup();
                    bookmark.setText(Integer.toString(add));
                    Fragment4 fragment4 = (Fragment4) mSectionsPagerAdapter.instantiateItem(mViewPager, 3);
                    fragment4.update(chaptersCatalogue2);
                }
                Fragment3 fragment3 = (Fragment3) mSectionsPagerAdapter.instantiateItem(mViewPager, 2);
                fragment3.update(link);
            } else {
                // Links without "s" must be digit strings, since both branches below pass them to
                // Integer.parseInt, which throws otherwise.
                String[] items = chapterName.split(",");
                String[] items2 = chapterNum.split(",");
                if (chapterNum.contains(link)
                        && Arrays.asList(items2).indexOf(link) > -1) {
                    // The link's index in chapterNum selects the title one place further along in
                    // chapterName. onValueOfChapter keeps the link's value plus one for the
                    // comparison in the else branch.
                    onScreenChapter = Arrays.asList(items2).indexOf(link);
                    onValueOfChapter = Integer.parseInt(items2[onScreenChapter]) + 1;
                    mTitle.setText(getResources().getString(getResources().getIdentifier(items[onScreenChapter + 1], "string", getPackageName())));
                    if (Arrays.asList(chapterDel.split(",")).contains(link)) {
                        // The lookahead removes ",link" only as a whole entry: with chapterDel
                        // ",1,12" and link "1", the result is ",12", not ",2".
                        chapterDel = chapterDel.replaceAll("," + link + "(?=,|$)", "");
                        // Each removed entry lowers the counter, and at zero the bookmark button
                        // is hidden.
                        add--;
                        if (add == 0) {
                            imagePopdown();
                        }
                        bookmark.setText(Integer.toString(add));
                    }
                } else {
                    // getIdentifier returns a string resource id, so setText(int) shows that
                    // string as the title.
                    if (Integer.parseInt(link) < onValueOfChapter) {
                        mTitle.setText(getResources().getIdentifier(items[onScreenChapter], "string", getPackageName()));
                    }
                }
            }
        } else if (i == 3) {
            // "x" returns to the saved scroll position. Any other value is a target passed to jumpTo.
            if (link.equals("x")) {
                mViewPager.setCurrentItem(2, true);
                Fragment3 fragment3 = (Fragment3) mSectionsPagerAdapter.instantiateItem(mViewPager, 2);
                fragment3.scrollLoad();
            } else {
                mViewPager.setCurrentItem(2, true);
                Fragment3 fragment3 = (Fragment3) mSectionsPagerAdapter.instantiateItem(mViewPager, 2);
                fragment3.jumpTo(link);
                Fragment4 fragment4 = (Fragment4) mSectionsPagerAdapter.instantiateItem(mViewPager, 3);
                // Only the jump branch calls appearOn; returning with "x" leaves Fragment4 as it
                // was.
                fragment4.appearOn();
            }
        }
    }

    /**
     * Plays the up animation and makes the counter visible; imagePopdown mirrors it and removes
     * the button from the layout with GONE.
     */
    public void imagePopup() {
        Animation a = AnimationUtils.loadAnimation(this.getBaseContext(), R.anim.anim_up);
        bookmark.startAnimation(a);
        bookmark.setVisibility(View.VISIBLE);
    }

    public void imagePopdown() {
        Animation a = AnimationUtils.loadAnimation(this.getBaseContext(), R.anim.anim_down);
        bookmark.startAnimation(a);
        bookmark.setVisibility(View.GONE);
    }

    /**
     * Back moves one page left. Only page 0 asks to exit, and confirming saves the state before
     * finishing.
     */
    public void onBackPressed() {
        int i = mViewPager.getCurrentItem();
        if (i > 0) mViewPager.setCurrentItem(i - 1, true);
        else new AlertDialog.Builder(this)
                .setTitle("Выход")
                .setMessage("Вы хотите выйти из приложения?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        saveAll();
                        finish();
                    }
                }).setNegativeButton(android.R.string.no, null).show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i("SAVE", "STATE");
        saveAll();
    }

    /**
     * Writes all reading state in one apply. chapter is stored as a JSON array, so {"3","5"}
     * becomes ["3","5"].
     */
    public void saveAll() {
        Gson gson = new Gson();
        String json = gson.toJson(chapter);
        Fragment3 fragment3 = (Fragment3) mSectionsPagerAdapter.instantiateItem(mViewPager, 2);
        // Runs before the edit is built, so whatever it stores in Fragment3's static archive
        // fields is included in the values written below.
        fragment3.archivePosition();
        sp.edit().putBoolean("saved", saved)
                .putString("chaptersCatalogue", chaptersCatalogue)
                .putString("chaptersCatalogue2", chaptersCatalogue2)
                .putString("scrollToMark", scrollToMark)
                .putString("chapterName", chapterName)
                .putString("chapterNum", chapterNum)
                .putString("chapterDel", chapterDel)
                .putString("Fragment3.history", Fragment3.history)
                .putString("chapter", json)
                .putInt("onScreenChapter", onScreenChapter)
                .putInt("onValueOfChapter", onValueOfChapter)
                .putInt("add", add)
                .putInt("size", size)
                .putInt("firstVisiblePositionArchive", Fragment3.firstVisiblePositionArchive)
                .putInt("offsetArchive", Fragment3.offsetArchive)
                .apply();
    }

    /**
     * Prompts only when saved is true. setCancelable(false) stops back presses and outside taps
     * from dismissing it, so the user must choose. Declining clears the flag, so the prompt does
     * not return on the next start.
     */
    public void offerRestore() {
        Log.i("RETRIEVE", Boolean.toString(saved));
        if (saved) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setMessage("Восстановить последние открытые статьи?")
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            loadAll();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            saved = false;
                            sp.edit().putBoolean("saved", saved).apply();
                            dialog.cancel();
                        }
                    });
            android.app.AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Reads back what saveAll wrote, falling back to the current field values for missing keys,
     * then rebuilds the pages.
     */
    public void loadAll() {
        Gson gson = new Gson();
        String json = sp.getString("chapter", null);
        Type type = new TypeToken<String[]>() {
        }.getType();
        if (json != null) {
            // Without a stored array, chapter keeps {"0","0"}.
            chapter = gson.fromJson(json, type);
        }
        chaptersCatalogue = sp.getString("chaptersCatalogue", chaptersCatalogue);
        chaptersCatalogue2 = sp.getString("chaptersCatalogue2", chaptersCatalogue2);
        chapterName = sp.getString("chapterName", chapterName);
        chapterNum = sp.getString("chapterNum", chapterNum);
        chapterDel = sp.getString("chapterDel", chapterDel);
        onScreenChapter = sp.getInt("onScreenChapter", onScreenChapter);
        onValueOfChapter = sp.getInt("onValueOfChapter", onValueOfChapter);
        // Falls back to 17 when no size was stored.
        size = sp.getInt("size", 17);
        Fragment3.offsetArchive = sp.getInt("offsetArchive", 0);
        Fragment3.firstVisiblePositionArchive = sp.getInt("firstVisiblePositionArchive", 0);
        Fragment2 fragment2 = (Fragment2) mSectionsPagerAdapter.instantiateItem(mViewPager, 1);
        fragment2.setFacts("s" + chapter[0] + "e" + 0);
        // The first key is reopened as the main article, and each later key is appended and
        // counted. "s3e5,s2e1,s4e7," splits into three keys, because String.split drops the
        // trailing empty string. Fragment3 gets setFacts("s3e5") and two updates, and add rises by
        // 2.
        String[] separated = chaptersCatalogue2.split(",");
        Fragment3 fragment3 = (Fragment3) mSectionsPagerAdapter.instantiateItem(mViewPager, 2);
        fragment3.setFacts(separated[0]);
        for (int f = 1; f < separated.length; f++) {
            fragment3.update(separated[f]);
            add++;
        }
        bookmark.setText(Integer.toString(add));
        // Assigned after the update loop, so the stored history replaces whatever
        // Fragment3.history held while the entries were replayed.
        Fragment3.history = sp.getString("Fragment3.history", Fragment3.history);
        Fragment4 fragment4 = (Fragment4) mSectionsPagerAdapter.instantiateItem(mViewPager, 3);
        fragment4.update(chaptersCatalogue2);
        // A non-zero stored offset turns on Fragment4's appearOn.
        if (Fragment3.offsetArchive != 0) {
            fragment4.appearOn();
        }
        // Restoring lands on the quick-jump page.
        mViewPager.setCurrentItem(3, true);
    }

    /**
     * getItem runs only when a page needs a new fragment; the activity reaches existing ones
     * through instantiateItem.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        private SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            // Positions outside 0–3 return null; getCount limits the pager to those four.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new Fragment1();
                    break;
                case 1:
                    fragment = new Fragment2();
                    break;
                case 2:
                    fragment = new Fragment3();
                    break;
                case 3:
                    fragment = new Fragment4();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            switch (position) {
                case 0:
                    title = "SECTION 1";
                    break;
                case 1:
                    title = "SECTION 2";
                    break;
                case 2:
                    title = "SECTION 3";
                    break;
                case 3:
                    title = "SECTION 4";
                    break;
            }
            return title;
        }
    }
}
