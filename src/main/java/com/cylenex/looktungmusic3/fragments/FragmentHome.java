/*
 * Shows a fixed list of twenty bundled songs in a RecyclerView and starts PlayerService when one
 * is tapped, sharing the play queue, position and context with the rest of the app through static
 * fields in Constants. Each tap passes two counters in turn: Constants.adsCont decides whether an
 * interstitial ad must be shown and closed first, and Constants.rateCount, inside PlayItemSong,
 * decides whether a rate dialog must be answered first. onCreateView builds the list and finds the
 * views, and onViewCreated, which runs after it, creates the ad, wires the update button and
 * starts a store-version check that shows or hides an update banner.
 */
package com.cylenex.looktungmusic3.fragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylenex.looktungmusic3.MainActivity;
import com.cylenex.looktungmusic3.R;
import com.cylenex.looktungmusic3.SettingActivity;
import com.cylenex.looktungmusic3.adapters.AdapterItemNormal;
import com.cylenex.looktungmusic3.models.ItemSong;
import com.cylenex.looktungmusic3.services.PlayerService;
import com.cylenex.looktungmusic3.utils.Constants;
import com.cylenex.looktungmusic3.utils.RecyclerItemClickListener;
import com.cylenex.looktungmusic3.utils.VersionChecker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;

public class FragmentHome extends Fragment {

    /**
     * Filled in onCreateView and handed to the adapter, which keeps this same list object, and
     * copied into Constants.arrayList_play for the player.
     */
    private ArrayList<ItemSong> arrayList_downloaded = new ArrayList<>();
    RecyclerView rvSong;
    View rootView;

    private InterstitialAd mInterstitialAd;

    Button update_btn;
    LinearLayout update_layout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        // Needed for the options callbacks below, including the menu_setting click, to reach this
        // fragment.
        setHasOptionsMenu(true);

        // The toolbar in this layout becomes the activity's action bar with its own title hidden,
        // so only the toolbar_title text shows.
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setText(getResources().getString(R.string.toolbar_app_name));

        rvSong = rootView.findViewById(R.id.rv_downloaded);
        rvSong.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Rows are stacked vertically and separated by the line_divider drawable instead of the
        // default divider.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getContext().getResources().getDrawable(R.drawable.line_divider));
        rvSong.addItemDecoration(dividerItemDecoration);
        // Turns off nested scrolling so the list does not coordinate its scrolls with a scrolling
        // parent.
        rvSong.setNestedScrollingEnabled(false);
        rvSong.setItemAnimator(new DefaultItemAnimator());
        // The fragment keeps this list when only its view is made again, so it is refilled afresh.
        arrayList_downloaded.clear();
        arrayList_downloaded.add(new ItemSong("โปรดมอง ", "asset:///musix/song1.ogg", R.drawable.album_art,"04:34" ));
        arrayList_downloaded.add(new ItemSong("น้ำตา", "asset:///musix/song2.ogg", R.drawable.album_art,"05:12"));
        arrayList_downloaded.add(new ItemSong("โรคซึมเหล้า", "asset:///musix/song3.ogg", R.drawable.album_art,"04:47"));
        arrayList_downloaded.add(new ItemSong("รักนะต้าววาฬ ", "asset:///musix/song4.ogg", R.drawable.album_art,"04:37"));
        arrayList_downloaded.add(new ItemSong("อ้ายมันคนซั่ว", "asset:///musix/song5.ogg", R.drawable.album_art,"04:51"));
        arrayList_downloaded.add(new ItemSong("ร้องไห้กับฉัน", "asset:///musix/song6.ogg", R.drawable.album_art,"05:21"));
        arrayList_downloaded.add(new ItemSong("นางฟ้าของฉัน", "asset:///musix/song7.ogg", R.drawable.album_art,"04:50"));
        arrayList_downloaded.add(new ItemSong("หวังเหวิด", "asset:///musix/song8.ogg", R.drawable.album_art,"04:17"));
        arrayList_downloaded.add(new ItemSong("พอแล้วหัวใจ", "asset:///musix/song9.ogg", R.drawable.album_art,"03:56"));
        arrayList_downloaded.add(new ItemSong("ห้องแชทแฟนเก่า", "asset:///musix/song10.ogg", R.drawable.album_art,"03:38"));
        arrayList_downloaded.add(new ItemSong("เริ่มจากร้อย", "asset:///musix/song11.ogg", R.drawable.album_art,"03:32"));
        arrayList_downloaded.add(new ItemSong("ต้องมีสักวัน (สมหวังไปด้วยกัน)", "asset:///musix/song12.ogg", R.drawable.album_art,"04:48"));
        arrayList_downloaded.add(new ItemSong("ฟ้าวมีใหม่", "asset:///musix/song13.ogg", R.drawable.album_art,"04:33"));
        arrayList_downloaded.add(new ItemSong("ยิ่งลืมยิ่งจํา ", "asset:///musix/song14.ogg", R.drawable.album_art,"03:54"));
        arrayList_downloaded.add(new ItemSong("อีหล่า", "asset:///musix/song15.ogg", R.drawable.album_art,"03:56"));
        arrayList_downloaded.add(new ItemSong("คนของใจ", "asset:///musix/song16.ogg", R.drawable.album_art,"04:26"));
        arrayList_downloaded.add(new ItemSong("ซ่อยลืม", "asset:///musix/song17.ogg", R.drawable.album_art,"04:40"));
        arrayList_downloaded.add(new ItemSong("ดอกคูณเศร้า", "asset:///musix/song18.ogg", R.drawable.album_art,"04:08"));
        arrayList_downloaded.add(new ItemSong("ดูแลเจ้าของแหน่เด้อ", "asset:///musix/song19.ogg", R.drawable.album_art,"04:18"));
        arrayList_downloaded.add(new ItemSong("ตายคาเตียง", "asset:///musix/song20.ogg", R.drawable.album_art,"05:22"));

        // Always true here after the twenty adds; the adapter also gets this fragment as its third
        // argument.
        if(arrayList_downloaded.size() > 0) {
            rvSong.setVisibility(View.VISIBLE);
            rvSong.setAdapter(new AdapterItemNormal(getActivity(), arrayList_downloaded, FragmentHome.this));
            // Seeds the shared queue only when it is empty, so a queue set by an earlier tap
            // survives when this view is rebuilt; isAppFirst is cleared and
            // MainActivity.changeText gets the first song's name, position 1, the count of 20, and
            // that song's duration and thumb, with the tag home.
            if(arrayList_downloaded.size() > 0 && Constants.arrayList_play.size() == 0) {
                Constants.isAppFirst = false;
                Constants.arrayList_play.addAll(arrayList_downloaded);
                ((MainActivity)getActivity()).changeText(arrayList_downloaded.get(0).getName(), 1, arrayList_downloaded.size(), arrayList_downloaded.get(0).getDuration(), arrayList_downloaded.get(0).getThumb(), "home");
                Constants.context = getActivity();
            }
        }

        // Taps are caught by a touch listener on the RecyclerView, not through the adapter's own
        // click listener. If adsCont starts at 1 and adsShow is 3, the first two taps only raise
        // it to 2 and 3, and the third matches, shows a loaded ad and resets it to 1, so an ad
        // comes on every third tap.
        rvSong.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {

                if(Constants.adsCont == Constants.adsShow){
                    if (mInterstitialAd.isLoaded()) {
                        Constants.adsCont = 1;
                        // The song is not started here; it plays from onAdClosed once the ad is
                        // dismissed, and the reload there prepares the next ad.
                        mInterstitialAd.show();
                        //set listener to know when ad is closed so the song can then be played
                        mInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                // This ad is done: the next load must not call back here.
                                mInterstitialAd.setAdListener(new AdListener() {});
                                //load another interstitial ad here
                                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                                PlayItemSong(position, arrayList_downloaded);
                            }

                            @Override
                            public void onAdFailedToLoad(int i) {
                                super.onAdFailedToLoad(i);
                                //if ad loading has failed for whatever reason play the song anyway
                                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                                PlayItemSong(position, arrayList_downloaded);
                            }
                        });
                    } else {
                        // An ad is due but none is loaded: the count still resets to 1 and the
                        // song plays at once, so the next ad waits another full cycle.
                        Constants.adsCont = 1;
                        PlayItemSong(position, arrayList_downloaded);
                    }
                }else{
                    Constants.adsCont += 1;
                    PlayItemSong(position, arrayList_downloaded);
                }
            }
        }));

        update_layout = rootView.findViewById(R.id.update_layout);
        update_btn = rootView.findViewById(R.id.btn_update);

        return rootView;
    }

    /**
     * When rateCount equals rateShow the rate dialog is shown and playback waits for one of its
     * buttons; otherwise the count goes up, the shared queue gets a copy of arrayList_latest,
     * playPos is set to the tapped index and PlayerService is started with ACTION_FIRST. The
     * intent carries only the action; the song choice is left in Constants.arrayList_play and
     * playPos.
     */
    private void PlayItemSong(int position, ArrayList<ItemSong> arrayList_latest){
        if(Constants.rateCount == Constants.rateShow){
            // Without an activity there is no dialog to show; the count stays, so the next tap
            // shows it.
            if (getActivity() != null) {
                ShowDialogRate(position,arrayList_latest);
            }
        }else {
            Constants.rateCount += 1;
            if (getActivity() != null) {
                // Clearing before addAll replaces, rather than appends to, the previous queue.
                Constants.arrayList_play.clear();
                Constants.arrayList_play.addAll(arrayList_latest);
                Constants.playPos = position;
                Constants.context = getActivity();
                Intent intent = new Intent(getActivity(), PlayerService.class);
                intent.setAction(PlayerService.ACTION_FIRST);
                getActivity().startService(intent);
            }
        }
    }

    /**
     * Builds a non-cancelable rate dialog, so back or an outside touch cannot dismiss it and the
     * pending song starts only from a button. Both buttons raise rateCount and start the same
     * playback as PlayItemSong; the right button also opens the app's store listing.
     */
    private void ShowDialogRate(final int position,  final ArrayList<ItemSong> arrayList_latest) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rate_app);
        dialog.setCancelable(false);
        // A transparent window background lets the dialog_rate_app layout's own background show
        // instead of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button button_thanks = dialog.findViewById(R.id.button_left);
        button_thanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // After this increment rateCount is rateShow + 1, and this code only ever
                // increments it, so it cannot bring the dialog back by itself.
                Constants.rateCount += 1;
                if (getActivity() != null) {
                    Constants.arrayList_play.clear();
                    Constants.arrayList_play.addAll(arrayList_latest);
                    Constants.playPos = position;
                    Constants.context = getActivity();
                    Intent intent = new Intent(getActivity(), PlayerService.class);
                    intent.setAction(PlayerService.ACTION_FIRST);
                    getActivity().startService(intent);
                }
            }
        });

        Button button_rate = dialog.findViewById(R.id.button_right);
        button_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Constants.rateCount += 1;
                if (getActivity() != null) {
                    Constants.arrayList_play.clear();
                    Constants.arrayList_play.addAll(arrayList_latest);
                    Constants.playPos = position;
                    Constants.context = getActivity();
                    Intent intent = new Intent(getActivity(), PlayerService.class);
                    intent.setAction(PlayerService.ACTION_FIRST);
                    getActivity().startService(intent);

                    // The market: scheme opens the store app; if no activity handles it,
                    // ActivityNotFoundException sends the same listing to the web page instead.
                    String packageName = getActivity().getPackageName();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                    }
                }
            }
        });

        // Copies the window's current attributes, then makes the dialog match its parent's width
        // with height fitted to its content, before show().
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);

        dialog.show();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The completion callback is empty, so nothing waits for initialisation before the ad load
        // below.
        MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // The tap handler calls mInterstitialAd directly, so it must exist before the first tap;
        // its unit id comes from the interstitial_id string resource.
        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_id));
        //load the ad
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // Opens this app's store listing, with the same web fallback as the rate button.
        update_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    String packageName = getActivity().getPackageName();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                    }
                }
            }
        });

        // The store is read off the UI thread; the banner is settled when its answer comes, if
        // the fragment still has its activity then.
        final VersionChecker versionChecker = new VersionChecker() {
            @Override
            protected void onPostExecute(String latestVersion) {
                if (getActivity() == null) {
                    return;
                }
                try {
                    String versionApp = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
                    Log.d("version", "version app : "+versionApp+" version store : "+latestVersion);

                    // Versions are compared as plain strings, not ordered: app 1.2 against store
                    // 1.3 shows the banner, and so would app 1.3 against store 1.2. A null or
                    // empty store answer hides it.
                    if(latestVersion != null && !latestVersion.isEmpty()) {
                        if (!latestVersion.equals(versionApp)) {
                            update_layout.setVisibility(View.VISIBLE);
                        }else{
                            update_layout.setVisibility(View.GONE);
                        }
                    }else{
                        update_layout.setVisibility(View.GONE);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        };
        // Runs on each onViewCreated, so every rebuilt view starts a new check.
        versionChecker.execute();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Returns true for menu_setting even without an activity, so the click is consumed either way;
     * other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.menu_setting){
            if (getActivity() != null) {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                getActivity().startActivity(intent);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the given package's store listing, falling back to the web page when no store app
     * handles market: links.
     */
    private void gotoApp(String packageName){
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

}
