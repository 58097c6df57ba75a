/*
 * Shows a screen for picking a soundtrack. A two-page pager holds local songs on page 0 and online
 * audio on page 1. A pick arrives through onFileSelected or onAudioSelected and opens the audio
 * cutter under request code 4444. A cut result goes back to the caller and this screen closes.
 * Returning without a cut shows a bottom player bar that plays the chosen track through the shared
 * AudioPlayer singleton. selectedPath, tabType and songIndex carry the last pick between the
 * pickers, the cutter and the next/prev buttons. The tab handlers, page changes, back and destroy
 * each pause and stop that player.
 */
package com.tordevex.status.videomaker.SlideShow.Music.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tordevex.status.videomaker.MVMaster.Activity.VideoCreatingActivity;
import com.tordevex.status.videomaker.MyApplication;
import com.tordevex.status.videomaker.R;
import com.tordevex.status.videomaker.SlideShow.Music.TrimSong.AudioCutterActivity;

import model.AudioInfo;
import music.OnlineAudioFragment;
import music.StorageUtils;
import player.AudioPlayer;
import utils.AppUtils;

import org.parceler.Parcels;

public class MusicTabActivity extends AppCompatActivity implements StorageUtils.OnFileSelectedListener , OnlineAudioFragment.OnAudioSelectedListener {

    private ImageView playButton,pauseButton,nextButton,prevButton;
    private TextView leftPointer,rightPointer;
    /**
     * The field is static, so this one TextView is shared across instances and can be reached from
     * other classes. playTrack writes the track name into it.
     */
    public static TextView titleText;
    private StorageUtils localSongsFragment;
    private OnlineAudioFragment onlineSongsFragment ;
    /**
     * Holds the path of the last chosen track. It is null until a pick arrives, and both cutter
     * launchers show a Toast instead of opening while it is null.
     */
    private String selectedPath;
    private ProgressBar progressBar;
    private ViewPager viewPager;
    public LinearLayout bottomLayout;
    private Context context;
    private String logTag = MusicTabActivity.class.getSimpleName();
    private SeekBar seekBar;
    /**
     * Records which picker the current pick came from: 0 for local, 1 for online, -1 for none yet.
     */
    private int tabType = -1;
    /**
     * Holds the position of the current local track in MyApplication.taskList. It is -1 until a
     * local file is picked.
     */
    private int songIndex = -1;
    /**
     * The next/prev handlers fill these. An empty string marks that no neighbouring track exists.
     */
    private String prevPath,nextPath;

    private void playTrack(String path) {
        selectedPath=path;
        // The name is the text after the last slash, so "/sdcard/Music/a.mp3" gives "a.mp3". A
        // path without a slash is used whole, because lastIndexOf returns -1 and adding 1 makes 0.
        String name = path.substring(path.lastIndexOf("/") + 1);
        titleText.setText(name);
        // The stop has its own try block, so an exception from it does not prevent the new track
        // from loading.
        try {
            AudioPlayer.getInstance().stop();
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            // The singleton is given this screen's buttons, seek bar and time labels on every
            // load, so those controls follow the track being played.
            AudioPlayer player= AudioPlayer.getInstance();
            player.load(MusicTabActivity.this, Uri.parse(path));
            player.setPlayButton(playButton);
            player.setPauseButton(pauseButton);
            player.setSeekBar(seekBar);
            player.setLeftPointer(leftPointer);
            player.setRightPointer(rightPointer);
            AudioPlayer.getInstance().play();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void stopPlayback() {
        AudioPlayer.getInstance().stop();
    }


    private void openAudioCutter()
    {
        if (selectedPath != null){
            String file_name = selectedPath.substring(selectedPath.lastIndexOf("/") + 1);
            Log.e("DSsadsahdsaj", " === "+file_name);
            // The cutter receives the full path as "pos" and the file name as "name". Its answer
            // returns through onActivityResult under 4444, the same code onCutClick uses.
            startActivityForResult(new Intent(this, AudioCutterActivity.class)
                    .putExtra("pos", selectedPath).putExtra("name", file_name), 4444);
        }
        else {
            Toast.makeText(context, "Please Select Audio File", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This is the public entry to the online-tab switch, and it passes its arguments straight to
     * showOnlineTabViews.
     */
    public void showOnlineTab(View lineOnline, View lineOffline, View lineFileManager, TextView txtOnline, TextView txtOffline, TextView txtFileManager, View v)
    {
        showOnlineTabViews(lineOnline, lineOffline, lineFileManager, txtOnline, txtOffline, txtFileManager, v);
    }

    private void onBackClick(View view) { finish(); }



    private  void onNextClick(View view)
    {

        // At the last index there is no next track and nothing changes. With songIndex -1 and a
        // non-empty list, the next track is index 0. An empty list gives size()-1 = -1, which
        // equals songIndex -1, so nothing happens.
        if (songIndex == MyApplication.taskList.size()-1){
            nextPath = "";
        }else {
            nextPath = MyApplication.taskList.get(songIndex+1).path;
        }

        if (!nextPath.equalsIgnoreCase("")){
            songIndex = songIndex + 1;
            // For example, songIndex 2 in a list of five moves to 3. A local pick then plays that
            // path, while an online pick only stops the player.
            if (tabType == 0){
                playTrack(nextPath);
            } else if (tabType == 1){
                stopPlayback();
            }
        }

    }
    private void onPrevClick(View view) {
        // Index 0 or below has no previous track. Otherwise, for example, songIndex 3 moves to 2,
        // with the same tabType handling as next.
        if (songIndex <= 0) {
            prevPath = "";
        } else {
            prevPath = MyApplication.taskList.get(songIndex - 1).path;
        }

        if (!prevPath.equalsIgnoreCase("")) {
            songIndex = songIndex - 1;
            if (tabType == 0) {
                playTrack(prevPath);
            } else if (tabType == 1) {
                stopPlayback();
            }
        }
    }

    /**
     * Stops the player, slides the pager to page 1 and hides the player bar. It then marks the
     * online tab with its underline and selected colour and marks the other two tabs as
     * unselected.
     */
    private void showOnlineTabViews(View lineonline, View lineoffline, View linefmanager, TextView onlinetxt, TextView offlinetxt, TextView fmangertxt, View v) {
        AudioPlayer.getInstance().pause();
        AudioPlayer.getInstance().stop();
        viewPager.setCurrentItem(1, true);
        bottomLayout.setVisibility(View.GONE);
        lineonline.setVisibility(View.VISIBLE);
        lineoffline.setVisibility(View.GONE);
        linefmanager.setVisibility(View.GONE);

        onlinetxt.setTextColor(getResources().getColor(R.color.musicSelectedTab));
        offlinetxt.setTextColor(getResources().getColor(R.color.musicUnSelectedTab));
        fmangertxt.setTextColor(getResources().getColor(R.color.musicUnSelectedTab));
    }


    /**
     * Uses the same steps for the offline tab, which is pager page 0.
     */
    private void showOfflineTabViews(View lineonline, View lineoffline, View linefmanager, TextView onlinetxt, TextView offlinetxt, TextView fmangertxt, View v) {

        AudioPlayer.getInstance().pause();
        AudioPlayer.getInstance().stop();
        viewPager.setCurrentItem(0, true);
        bottomLayout.setVisibility(View.GONE);
        lineonline.setVisibility(View.GONE);
        lineoffline.setVisibility(View.VISIBLE);
        linefmanager.setVisibility(View.GONE);
        onlinetxt.setTextColor(getResources().getColor(R.color.musicUnSelectedTab));
        offlinetxt.setTextColor(getResources().getColor(R.color.musicSelectedTab));
        fmangertxt.setTextColor(getResources().getColor(R.color.musicUnSelectedTab));
    }

    /**
     * Uses the same steps for the file-manager tab, asking the pager for page 2.
     */
    private void showFileManagerTabViews(View lineonline, View lineoffline, View linefmanager, TextView onlinetxt, TextView offlinetxt, TextView fmangertxt, View v) {

        AudioPlayer.getInstance().pause();
        AudioPlayer.getInstance().stop();
        bottomLayout.setVisibility(View.GONE);
        viewPager.setCurrentItem(2, true);
        lineonline.setVisibility(View.GONE);
        lineoffline.setVisibility(View.GONE);
        linefmanager.setVisibility(View.VISIBLE);

        onlinetxt.setTextColor(getResources().getColor(R.color.musicUnSelectedTab));
        offlinetxt.setTextColor(getResources().getColor(R.color.musicUnSelectedTab));
        fmangertxt.setTextColor(getResources().getColor(R.color.musicSelectedTab));
    }

    private void onCutClick(View view){
        if (selectedPath != null)
        {
            // This is the handler for the add-music button. Unlike openAudioCutter, it pauses the
            // bar's track before the cutter opens; the extras and request code are the same.
            AudioPlayer.getInstance().pause();
            String file_name = selectedPath.substring(selectedPath.lastIndexOf("/") + 1);
            Log.e("DSsadsahdsaj", " === "+file_name);
            startActivityForResult(new Intent(this, AudioCutterActivity.class)
                    .putExtra("pos", selectedPath).putExtra("name", file_name), 4444);
        }
        else {
            Toast.makeText(context, "Please Select Audio File", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAudioSelected(String file_path, int pos, int TaskCode) {
        // This is the online pick. songIndex is left as it is, so next/prev keep stepping from the
        // last local position.
        Log.e(logTag,"onclick3 ==> "+file_path);
        selectedPath=file_path;
        tabType = 1;
        openAudioCutter();

    }

    @Override
    public void onFileSelected(String file_path, int pos, int TaskCode) {
        selectedPath=file_path;
        tabType = 0;
        // This is the local pick. Its position becomes the starting point for next/prev through
        // MyApplication.taskList.
        songIndex = pos;
        openAudioCutter();
    }
    /**
     * Only a cutter result whose "result" is true is passed back with its title,
     * and then this screen closes. Otherwise it stays open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any result other than RESULT_OK, such as backing out of the cutter, goes to the else
        // branch below.
        if (resultCode == RESULT_OK) {
            Log.e("ASdsajdksaj", " =-- "+requestCode);
            if (requestCode == 4444) {
                // A missing "result" extra counts as not cut.
                boolean isCut = intent.getBooleanExtra("result", false);
                String title = intent.getStringExtra("title");
                if (isCut) {
                    Intent result = new Intent();
                    result.putExtra("result", true);
                    result.putExtra("title", title);
                    // The template render screen reads the track from these: the cut file, which
                    // already starts where the user trimmed it.
                    result.putExtra(VideoCreatingActivity.audioPathKey, Parcels.wrap(new AudioInfo(title, MyApplication.getInstance().getMediaListener().getPath())));
                    result.putExtra(VideoCreatingActivity.startTimeKey, "0");
                    setResult(RESULT_OK, result);
                    finish();
                }
            }
        } else if (requestCode == 4444 && selectedPath != null) {
            // Back from the cutter without a cut: the chosen track plays in the player bar, where
            // next/prev move through the local songs and "add music" opens the cutter again.
            bottomLayout.setVisibility(View.VISIBLE);
            playTrack(selectedPath);
        }
    }


    /**
     * Serves the two picker fragments. Both are created once in the constructor, each given this
     * activity, and stored in the activity's fields, so getItem returns the same instances each
     * time.
     */
    public class MusicPagerAdapter extends FragmentPagerAdapter {

        int pageCount;
        MusicPagerAdapter(FragmentManager fragmentManager, int pageCount) {
            super(fragmentManager);

            localSongsFragment = new StorageUtils(MusicTabActivity.this);
            onlineSongsFragment = new OnlineAudioFragment(MusicTabActivity.this);
            this.pageCount = pageCount;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int index) {
            // The loading indicator hides once the pager asks for its first
            // page.
            progressBar.setVisibility(View.GONE);
            // Page 0 is the local list and page 1 is the online list, matching the tab switchers.
            if (index == 0) {
                return localSongsFragment;
            }
            if (index != 1) {
                return null;
            }

            return onlineSongsFragment;
        }
    }


    @Override
    public void onBackPressed() {

        // Back stops the shared player and closes the screen unless the pager reports page 2. In
        // that case the press does nothing, because super.onBackPressed is not called.
        if (viewPager.getCurrentItem() != 2) {

            AudioPlayer.getInstance().pause();
            AudioPlayer.getInstance().stop();
            finish();

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binds the views and wires the buttons and tabs, then installs the adapter. The adapter's
        // constructor creates the fragments, so localSongsFragment and onlineSongsFragment are set
        // only from that point on.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_tab);
        AppUtils.setStatusBarColor(this, this.getResources().getColor(R.color.white));
        // This context is kept for the Toasts shown when no audio is selected.
        context=this;

        ((ImageView) findViewById(R.id.ivBack)).setOnClickListener(v -> onBackClick(v));
        ((TextView) findViewById(R.id.tv_title)).setText("Music List");
        progressBar= findViewById(R.id.progress_bar1);
        seekBar = findViewById(R.id.seekbar_music);
        pauseButton= findViewById(R.id.iv_music_pause);
        playButton= findViewById(R.id.iv_play);
        TextView card_add_music= findViewById(R.id.card_add_music);
        viewPager = findViewById(R.id.viewPager);
        leftPointer= findViewById(R.id.left_pointer_music);
        rightPointer= findViewById(R.id.right_pointer_music);
        titleText= findViewById(R.id.txtName);

        bottomLayout= findViewById(R.id.botoomm);
        // The player bar stays hidden until the cutter returns without a cut.
        bottomLayout.setVisibility(View.GONE);
        nextButton = findViewById(R.id.iv_next);
        prevButton = findViewById(R.id.iv_prev);


        nextButton.setOnClickListener(v -> onNextClick(v));
        prevButton.setOnClickListener(v -> onPrevClick(v));
        bottomLayout.setVisibility(View.GONE);

        LinearLayout llonline = findViewById(R.id.llOnline);
        LinearLayout llfileexp = findViewById(R.id.llFileExp);
        LinearLayout llfilefolder = findViewById(R.id.llFileFolder);
        TextView txtonline = findViewById(R.id.txtOnline);
        TextView txtoffline = findViewById(R.id.txtOffline);
        TextView txtfilemanager = findViewById(R.id.txtFileManager);
        View lineonline = findViewById(R.id.lineonline);
        View lineoffline = findViewById(R.id.lineoffline);
        View linefilemanager = findViewById(R.id.linefmanager);

        // The online tab goes through TabSwitchListener, which gets this activity and the same
        // views. The offline and file-manager tabs call their switchers directly.
        llonline.setOnClickListener(new TabSwitchListener(this,lineonline,lineoffline,linefilemanager,txtonline,txtoffline,txtfilemanager));
        llfileexp.setOnClickListener(v -> showOfflineTabViews(lineonline,lineoffline,linefilemanager,txtonline,txtoffline,txtfilemanager,v));
        llfilefolder.setOnClickListener(v -> showFileManagerTabViews(lineonline,lineoffline,linefilemanager,txtonline,txtoffline,txtfilemanager,v));

        MusicPagerAdapter musicPagerAdapter = new MusicPagerAdapter(getSupportFragmentManager(), 2);
        viewPager.setAdapter(musicPagerAdapter);
        // Swiping keeps the tab strip in step with the page. Page 0 styles the offline tab, page 1
        // the online tab, and any other page the file-manager tab; each page hides the bar and
        // stops the player.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float f, int i2) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageSelected(int i) {
                bottomLayout.setVisibility(View.GONE);
                if (i == 0) {
                    AudioPlayer.getInstance().pause();
                    AudioPlayer.getInstance().stop();
                    lineonline.setVisibility(View.GONE);
                    lineoffline.setVisibility(View.VISIBLE);
                    linefilemanager.setVisibility(View.GONE);
                    txtonline.setTextColor(getResources().getColor(R.color.musicUnSelectedTab));
                    txtoffline.setTextColor(getResources().getColor(R.color.musicSelectedTab));
                    txtfilemanager.setTextColor(getResources().getColor(R.color.musicUnSelectedTab));
                } else if (i != 1) {
                    AudioPlayer.getInstance().pause();
                    AudioPlayer.getInstance().stop();
                    lineonline.setVisibility(View.GONE);
                    lineoffline.setVisibility(View.GONE);
                    linefilemanager.setVisibility(View.VISIBLE);
                    txtonline.setTextColor(getResources().getColor(R.color.musicUnSelectedTab));
                    txtoffline.setTextColor(getResources().getColor(R.color.musicUnSelectedTab));
                    txtfilemanager.setTextColor(getResources().getColor(R.color.musicSelectedTab));
                } else {
                    AudioPlayer.getInstance().pause();
                    AudioPlayer.getInstance().stop();
                    lineonline.setVisibility(View.VISIBLE);
                    lineoffline.setVisibility(View.GONE);
                    linefilemanager.setVisibility(View.GONE);
                    txtonline.setTextColor(getResources().getColor(R.color.musicSelectedTab));
                    txtoffline.setTextColor(getResources().getColor(R.color.musicUnSelectedTab));
                    txtfilemanager.setTextColor(getResources().getColor(R.color.musicUnSelectedTab));
                }
            }
        });
        // The screen opens on the online page.
        viewPager.setCurrentItem(1);

        card_add_music.setOnClickListener(v -> onCutClick(v));
    }

    @Override
    protected void onDestroy() {
        // The player is a shared singleton rather than part of this activity, so it is stopped
        // here before teardown.
        AudioPlayer.getInstance().pause();
        AudioPlayer.getInstance().stop();
        super.onDestroy();
    }
}
