/*
 * Plays one episode of a series at a time through a TMPCPlayer drawn on a SurfaceView, with an
 * overlay of controls, an episode list and a detail panel. onCreate builds the views, reads the
 * intent extras, loads the episode list and opus text from local storage, wires the listeners and
 * calls play. play tears down any old player, restarts the progress and auto-hide timers and calls
 * netConnect, which uses StartPlayHandler to call netConnectedAndOpen 200 ms later; that calls
 * open, which creates the player and starts it through onStartPlay. Player callbacks then move
 * playState through setPlayState, and that field gates almost every button handler. Episodes that
 * are not downloaded go through OrderAuthThread, whose reply reaches TMBHandler on the main
 * thread, commits the staged temp fields and calls play again.
 */
package com.dalretra.book.c000000553203.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Region;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalretra.android.player.TMPCPlayer;
import com.dalretra.book.c000000553203.CartoonBookApplication;
import com.dalretra.book.c000000553203.R;
import com.dalretra.book.c000000553203.adapter.SessionsAdapter;
import com.dalretra.book.c000000553203.db.DBService;
import com.dalretra.book.c000000553203.listeners.OnDialogOKListner;
import com.dalretra.book.c000000553203.model.Session;
import com.dalretra.book.c000000553203.net.NetApis;
import com.dalretra.book.c000000553203.net.NetException;
import com.dalretra.book.c000000553203.net.NetworkHandler;
import com.dalretra.book.c000000553203.util.AudioFocusHelper;
import com.dalretra.book.c000000553203.util.BatteryStateMonitor;
import com.dalretra.book.c000000553203.util.ConstantValue;
import com.dalretra.book.c000000553203.util.SysUtil;
import com.dalretra.book.c000000553203.util.Tool;
import com.dalretra.book.c000000553203.util.download.DownloadStatus;
import com.dalretra.book.c000000553203.view.ConfirmDialog;
import com.dalretra.book.c000000553203.view.CustomProgressDialog;
import com.dalretra.book.c000000553203.view.LoginDialog;
import com.dalretra.book.c000000553203.view.OrderDialog;
import com.dalretra.book.c000000553203.view.UserManagerDialog;
import com.dalretra.custom.widget.VerticalSeekBar;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that receives the TMPCPlayer callbacks open registers and the SurfaceHolder callback
 * play adds. Most fields are read and written from the main thread; needHide and lassTime are also
 * touched by the Timer thread that runs HidePanelTask.
 */
public class TMBPlayer extends Activity implements
        TMPCPlayer.OnPreparedListener, TMPCPlayer.OnSeekCompleteListener,
        TMPCPlayer.OnBufferingUpdateListener, TMPCPlayer.OnCompletionListener,
        TMPCPlayer.OnErrorListener, TMPCPlayer.OnVideoSizeChangedListener,
        SurfaceHolder.Callback {

    /**
     * Time of the last user activity from SystemClock.elapsedRealtime. HidePanelTask hides the
     * panel once more than hideInterval - 1 ms have passed since this value. Being static, it is
     * shared by every instance of the class.
     */
    private static long lassTime = 0;
    /**
     * Only HidePanelTask writes this, as the sample time it compares with lassTime.
     */
    private static long currentTime = 0;

    /**
     * The constructor sets this on each construction, and onDestroy clears it only while it still
     * points at the dying instance.
     */
    private static TMBPlayer instance = null;

    /**
     * Switch of Debug Mode
     */
    private static boolean isDebug = true;

    public static String Msisdn = "13800000000";

    /**
     * The URL timeout
     */
    public final static long URL_TIMEOUT = 8 * 60 * 1000;

    /**
     * Play states held in playState and applied to the UI by setPlayState. NOPLAY is the state
     * before anything has buffered, STOP follows completion, onStop or stopping a non-addressable
     * stream, PAUSE follows pausing an addressable stream, and BUFFERING and PLAY come from the
     * player's buffering callbacks.
     */
    public static final int PLAY_STATE_NOPLAY = -1;
    public static final int PLAY_STATE_STOP = 0;
    public static final int PLAY_STATE_PLAY = 1;
    public static final int PLAY_STATE_PAUSE = 2;
    public static final int PLAY_STATE_BUFFERING = 3;
    /**
     * LOADING (4) is set by onVideoSizeChanged and has no case of its own in setPlayState, so it
     * falls to the default branch, which disables the seek bar and shows the play icon until
     * buffering starts.
     */
    public static int PLAY_STATE_LOADING = 4;

    /**
     * Read by onConfigurationChanged to decide whether the logo layout must be redone for the new
     * screen size.
     */
    private static boolean isLogoVisible = false;

    /**
     * Values of Message.what handled by TMBHandler: the hide request comes from HidePanelTask, the
     * order-auth reply from OrderAuthThread and the opus reply from GetOpusThread.
     */
    private static final int HIDE_CONTROL_PANEL = 1;
    private static final int ORDER_AUTH_THREAD = 2;
    private static final int GET_OPUS_THREAD = 3;

    /**
     * Values passed to showControlPanel and kept in controlState; mClick toggles between them.
     */
    private static final int CONTROL_STATE_SHOW = 0;
    private static final int CONTROL_STATE_HIDE = 1;

    /**
     * Which sub-panel of the more layout is open; btnSessions and btnDetail move between these
     * three values and showControlPanel resets it to TAG_NONE when hiding.
     */
    private static final int TAG_NONE = 0;
    private static final int TAG_DETAIL = 1;
    private static final int TAG_SESSIONS = 2;

    /**
     * hideInterval is both the period of the HidePanelTask timer and the idle time before the
     * panel hides (5000 ms); updateInterval is the delay between progress refreshes (1000 ms).
     */
    public static final int hideInterval = 5 * 1000;
    public static final int updateInterval = 1 * 1000;

    /**
     * Data
     */
    private NetApis netApis;
    private DBService dbService;
    private TMPCPlayer player = null;
    private SysUtil sysUtil;

    private Handle_TimeUpdate handle_TimeUpdate = null;
    private SessionsAdapter sessionsAdapter;
    private TMBHandler tmbHandler = null;
    /**
     * Auto-hide switch. needHide(true) arms it, and HidePanelTask clears it after hiding once, so
     * every hide needs a new arming.
     */
    private boolean needHide = false;
    private boolean isMute = false;
    /**
     * Cleared when a surface is created and set when buffering completes.
     */
    boolean isBufferComplete = false;
    private int selectedTag = TAG_NONE;
    private NetworkHandler netHandler = null;
    /**
     * Target position in milliseconds for the next seek. seekTo clamps and uses this field, so
     * each caller assigns it before calling seekTo.
     */
    private int seekvalue = 0;
    /**
     * Jump size of the backward and forward buttons: 30000 ms.
     */
    private int offset = 30 * 1000;
    /**
     * Total length in ms taken by displayDuration once buffering completes; 0 before that, which
     * makes displayProgress leave the bar at 0 and the play log report 0 seconds.
     */
    private int durationtime = 0;
    /**
     * Last known position in ms, refreshed in onPause and destroyPlayer for addressable streams;
     * reported by UserPlayLogThread and saved by saveViewPosition.
     */
    private int pausePos = 0;
    /**
     * Seek target chosen while paused; -1 means none. The play button consumes it with startPlayAt
     * and sets it back to -1.
     */
    private int pauseSeekValue = -1;
    /**
     * Resume position in ms for the next player start: onStartPlay calls startPlayAt when it is 0
     * or more and then sets it to -1, so a resume is used once. -1 means start from the beginning.
     */
    private int lastViewPosition = -1;
    /**
     * lastViewPrompt offers to resume only when this is above 0 and more than one episode exists.
     */
    private int lastViewIndexId = 0;

    /**
     * Native video size reported by onVideoSizeChanged. Both stay 0 until then, and
     * onConfigurationChanged skips the refit while either is 0.
     */
    private int videoOrigHeight;
    private int videoOrigWidth;

    /**
     * Normal and full sizes and centering margins computed together by getVideoParamToFitScreen;
     * isFull picks which set is applied to the surface.
     */
    private int videoNormalHeight;
    private int videoNormalWidth;
    private int videoNormalMarginTop;
    private int videoNormalMarginLeft;

    private int videoFullHeight;
    private int videoFullWidth;
    private int videoFullMarginTop;
    private int videoFullMarginLeft;

    /**
     * Control UI
     */
    private RelativeLayout layout_DalretraPlayer;
    private RelativeLayout layout_ControlPanel;
    private TextView tvPlayInfo;
    private SeekBar playTimeProgress;
    private SurfaceView surfaceView_Video;
    private Button btnClose;
    private TextView tvPlayTime;
    private TextView tvPlayDuration;
    private Button btnPlayForward;
    private Button btnPlayLast;
    private Button btnPlayNext;
    private Button btnPlayBackward;
    private Button btnPlayPause;
    private Button btnFull;// Full size button
    private RelativeLayout rlLogo;
    private Button btnShare;
    private RelativeLayout rlNavigationBar;
    private TextView tvTitle;
    private ProgressBar pbLoading;
    private LinearLayout llPrompt;
    private ImageView ivBattery;
    private BatteryStateMonitor batteryStateMonitor;
    private Button btnUser;
    private Button btnSessions;
    private Button btnDetail;
    private Button btnVolume;
    private RelativeLayout rlVolume;
    private RelativeLayout rlMoreSubLayout;
    private RelativeLayout rlSessionsLayout;
    private LinearLayout llMoreLayout;
    private ListView lvSessions;
    private ScrollView svOpusDetailPanel;
    private TextView tvOpusDetail;
    private TextView tvOpusName;
    private SurfaceHolder surfaceHolder;
    private ListView mNextSessionMenuList;
    private ViewGroup mNextSessionLayout;
    private ImageView logoImageView;
    private VerticalSeekBar volumeSeekBar;
    private AudioManager audioManager;
    private AudioFocusHelper audioFocusHelper;// for AudioFocus
    private int audioVolume, maxVolume, audioVolumeTemp;
    private CustomProgressDialog customProgressDialog;
    private ConfirmDialog confirmDialog;
    private UserManagerDialog userManagerDialog;

    /**
     * Current display size in pixels, refreshed by regetDisplaySize before each layout
     * computation.
     */
    private int displayWidth;
    private int displayHeight;

    /**
     * Logo scaled by zoomLogoImage; showLogo reads its width and height, so zoomLogoImage runs in
     * initUI before the first showLogo.
     */
    private Bitmap mLogoBitmap;

    /**
     * When false, initUI swaps the display dimensions on a portrait device; as initialized it is
     * true, so that block is skipped and onConfigurationChanged relays out.
     */
    private boolean enableRotate = true;
    private boolean isLandScape = false;
    /**
     * Mirrors what showControlPanel last applied; mClick and the full-screen button read it to
     * decide whether to hide or show.
     */
    private int controlState = CONTROL_STATE_SHOW;

    /**
     * true selects the full size set in getVideoParamToFitScreen. onVideoSizeChanged forces it to
     * true for every new video and onCompletion returns to normal.
     */
    private boolean isFull = false;
    /**
     * Cleared in onPause; onResume uses it to restore icons and panel once after coming back.
     */
    private boolean foreground = true;
    private boolean isResume = false;
    /**
     * Set in onStop after the player was released; while true the play button calls rePlay to
     * build a new player instead of resuming the released one. onStartPlay clears it.
     */
    private boolean isStop = false;
    /**
     * Guards against releasing the same player twice: onStop releases and sets it, so
     * destroyPlayer only drops the reference. onStartPlay clears it for each new player.
     */
    private boolean isHasRelease = false;

    /**
     * Source handed to open: a local save path or a stream URL. For online, non-cmwap,
     * non-"sdcard" URLs, netConnectedAndOpen may replace the host name with a resolved IP.
     */
    private String playUrl = null;
    private String contentId;
    private String contentName;
    private String opusId;
    private String opusName;
    private String opusDetail;
    /**
     * Episode staged while a login or order-auth round trip is running. TMBHandler copies these
     * into indexId, contentId and the title only when the reply succeeds, so a failed request
     * leaves the playing episode untouched.
     */
    private String tempContentId;
    private String tempContentName;
    /**
     * Path of the first episode's local file, built in init only when an SD card is present;
     * otherwise it keeps its initial value. Episode 1 is always played from this path.
     */
    private String firstSessionLocalUrl = "";

    /**
     * Either cmwap or cmnet once netConnect runs; open passes different arguments to
     * TMPCPlayer.createPlayer and SetInstantMode depending on it.
     */
    private String netType = "default";
    private String renderMode = "JAVA_RENDER";
    /**
     * is VideoSource or video connection?
     */
    private boolean isMonitorVideo = false;
    private boolean isAddressable = true;
    /**
     * Never reassigned in the shown code, so netConnect takes the non-cmwap branch and sets
     * netType to cmnet.
     */
    private String networkMode = "wifi";
    /**
     * is play online video
     */
    private boolean isOnlinePlayMode = true;
    /**
     * Wall-clock ms when an OrderDialog last produced a play URL. rePlay compares the age with
     * URL_TIMEOUT (8 * 60 * 1000 = 480000 ms). When never set it is 0, so the age is the whole
     * epoch time and exceeds the limit.
     */
    private long getUrlTime;
    /**
     * Episode list; indexId is 1-based, so the current episode is sessions.get(indexId - 1) and
     * the next one sessions.get(indexId).
     */
    private List<Session> sessions;
    /**
     * 1-based number of the playing episode. Buttons compare it with 1 and with sessions.size() to
     * decide whether previous or next exist.
     */
    private int indexId = 1;
    private int tempIndexId = 1;
    /**
     * Current play state; most handlers branch on it, and it changes only through setPlayState.
     */
    protected int playState = PLAY_STATE_NOPLAY;
    /**
     * Set when playback completes and cleared when buffering completes; while set, taps on the
     * player layout are ignored.
     */
    private boolean isComplete = false;
    /**
     * Cleared by the first surfaceChanged call made while not in full size.
     */
    private boolean isFirstSurfaceChange = true;

    /**
     * Field initializers run on the thread constructing the Activity, which is the main thread, so
     * both handlers post their delayed calls there.
     */
    private StartPlayHandler spHandler = new StartPlayHandler();
    private ChangeNetTypeHandler cntHandler = new ChangeNetTypeHandler();

    /**
     * Returns the most recently constructed instance, or constructs one when none is recorded.
     */
    public static TMBPlayer getInstance() {
        if (instance == null) {
            instance = new TMBPlayer();
        }
        return instance;
    }

    /**
     * Records each new instance as the one getInstance returns.
     */
    public TMBPlayer() {
        super();
        instance = this;
    }

    /**
     * The steps below run in a fixed order: window features before setContentView, views before
     * the data that fills them, data before the listeners that read it, and play last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Tool.printLog("onCreate() called!");
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        Tool.printLog("TMBPlayer verison is:1.0.0");
        Tool.printLog("The android.os.Build.MODEL is:" + android.os.Build.MODEL);
        Tool.printLog("The render mode is " + renderMode);

        // Remove header and full screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature and these flags take effect only when set before setContentView,
        // which initUI calls next.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Finds every view that init, initViewAction and play use, so it comes before them.
        initUI();
        // 接口数据及进行必要的初始化
        try {
            // Creates the sessions list that init logs before replacing it with the stored list. A
            // JSONException is only printed, and start-up continues with whatever extras were
            // read.
            getIntentData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Needs lvSessions and the text views from initUI; creates tmbHandler, which play uses.
        init();

        // Listeners are attached after init so the handlers find sessions, the adapter and
        // tmbHandler in place.
        initViewAction();
        reInitUISetting();
        // Starts at lastViewPosition from the intent, or from the beginning when it is -1.
        play();
    }

    /**
     * Covers the surface with the logo on every resume. Playback is not restarted here; the user
     * presses play, which takes the rePlay path when onStop released the player.
     */
    @Override
    public void onResume() {
        Tool.printLog("onResume() called!");
        showLogo(null);
        // Coming back from the background: only records that a player existed.
        if (!foreground) {
            if (player != null) {
                isResume = true;
            }
        }
        // Runs once per return from the background, because foreground is set back to true here.
        if (!foreground) {
            foreground = true;
            resetPlayIcons(playState);
            showControlPanel(CONTROL_STATE_SHOW);
        }

        super.onResume();
    }

    /**
     * The audio focus helper exists only on API level 8 and above, so it is null-checked before
     * requesting focus.
     */
    @Override
    protected void onStart() {
        if (audioFocusHelper != null)
            audioFocusHelper.requestFocus();
        super.onStart();
    }

    /**
     * Releases the player whenever the Activity stops, keeping its position in lastViewPosition so
     * the next player that onStartPlay starts resumes there.
     */
    @Override
    protected void onStop() {
        Tool.printLog("onStop() called!");
        if (audioFocusHelper != null)
            audioFocusHelper.abandonFocus();
        // Skipped when destroyPlayer already released this player, so release is not called twice.
        if (!isHasRelease) {
            if (player != null) {
                lastViewPosition = player.getCurrentPosition();
                try {
                    player.stop();
                } catch (TMPCPlayer.OperationException e) {
                    e.printStackTrace();
                }
                setPlayState(PLAY_STATE_STOP);
                player.release();
                isHasRelease = true;
            }
        }
        // Makes the play button go through rePlay, since the released player cannot resume. The
        // seek bar stays disabled until then.
        isStop = true;
        playTimeProgress.setEnabled(false);

        super.onStop();
    }

    /**
     * Pauses playback and saves the resume point when the Activity leaves the foreground.
     */
    @Override
    public void onPause() {
        Tool.printLog("onPause() called!");
        foreground = false;

        // For a non-addressable stream, handlePlayOrPause stops it and sets PLAY_STATE_STOP, so
        // the save below is skipped.
        if (playState == PLAY_STATE_PLAY || playState == PLAY_STATE_BUFFERING) {
            Tool.printLog("onPause()-> playState = " + playState);
            handlePlayOrPause();
        }
        // Nothing is saved in the stop state, such as after completion, which already saved -1.
        if (playState != PLAY_STATE_STOP) {
            // A non-addressable stream has no meaningful position, so the earlier pausePos is
            // saved as it was.
            if (player != null && isAddressable)
                pausePos = player.getCurrentPosition();
            saveViewPosition(indexId, pausePos);
            Tool.printLog("saveViewPosition:pausePos:" + pausePos + ";indexId"
                    + indexId);
        }

        super.onPause();
    }

    @Override
    public void onRestart() {
        Tool.printLog("onRestart() called!");
        super.onRestart();
    }

    /**
     * Sends the play log, stops every timer and callback chain, closes the network handler and
     * drops view references.
     */
    @Override
    public void onDestroy() {
        Tool.printLog("onDestroy() called!");
        // The log is sent on its own thread only when a network is available and the user is
        // logged in.
        if (SysUtil.checkNetworkStatus(this)) {
            if (CartoonBookApplication.getInstance().isLogin())
                new UserPlayLogThread().start();
        }
        batteryStateMonitor.releaseMonitor();
        // Stops displayProgress from touching views if a run is still queued.
        displayProgressEnable = false;
        // Ends the one-second progress chain that Handle_TimeUpdate keeps re-posting.
        tmbHandler.removeCallbacks(handle_TimeUpdate);
        if (netHandler != null)
            netHandler.close();
        netHandler = null;
        // Ends the Timer thread that runs HidePanelTask.
        timer.cancel();
        timer = null;
        btnPlayBackward = null;
        btnPlayPause = null;
        btnPlayForward = null;
        tvPlayInfo = null;
        tvPlayTime = null;
        tvPlayDuration = null;
        surfaceView_Video = null;
        layout_DalretraPlayer = null;

        // Dismissed so the dialog does not outlive the Activity window.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        // A newer player may have replaced the instance already; only this one's is cleared.
        if (instance == this)
            instance = null;
        super.onDestroy();
    }

    /**
     * Decides where playback starts. With more than one episode and a stored episode number above
     * 0 it asks whether to resume: OK resumes that episode at lastViewPosition, and cancel starts
     * episode 1 from the beginning. Otherwise episode 1 starts from the beginning without asking.
     */
    private void lastViewPrompt() {

        // lastViewIndexId is 1-based, so sessions.get(lastViewIndexId - 1) is the stored episode.
        if (sessions.size() > 1 && lastViewIndexId > 0) {
            Tool.printLog("show confirmDialog");
            confirmDialog = new ConfirmDialog(this, getResources().getString(
                    R.string.play_on_last_position));
            confirmDialog.setOnDialogOKListener(new OnDialogOKListner() {

                @Override
                public void onOKKeyDown() {
                    Tool.printLog("onOKKeyDown():lastViewPosition="
                            + lastViewPosition);
                    // Episode 1 plays from its local file, so no order authorization is needed;
                    // only the title changes before play.
                    if (lastViewIndexId == 1) {
                        if (lastViewIndexId <= sessions.size()
                                && lastViewIndexId >= 1) {
                            Session session = sessions
                                    .get(lastViewIndexId - 1);
                            contentName = session.getContentName();
                            reInitUISetting();
                        } else {
                            lastViewPosition = -1;
                        }
                        play();
                    } else {
                        // A later episode is staged in the temp fields and fetched through order
                        // authorization; lastViewPosition is kept, so onStartPlay resumes at it
                        // once TMBHandler calls play.
                        Session session = sessions.get(lastViewIndexId - 1);
                        tempIndexId = session.getIndexId();
                        tempContentId = session.getContentId();
                        tempContentName = session.getContentName();

                        // Without a login, LoginDialog comes first and its OK callback pauses and
                        // starts the same authorization.
                        if (!CartoonBookApplication.getInstance().isLogin()) {
                            LoginDialog loginDialog = new LoginDialog(
                                    TMBPlayer.this);
                            loginDialog
                                    .setOnDialogOKListener(new OnDialogOKListner() {

                                        @Override
                                        public void onOKKeyDown(Object object) {
                                        }

                                        @Override
                                        public void onOKKeyDown() {
                                            playerPause();
                                            customProgressDialog.show();
                                            new OrderAuthThread(tempContentId)
                                                    .start();
                                        }
                                    });
                            loginDialog.show();
                        } else {
                            customProgressDialog.show();
                            new OrderAuthThread(tempContentId).start();
                        }
                    }
                }

                @Override
                public void onOKKeyDown(Object object) {
                }
            });
            // Cancelling with back drops the resume point and starts episode 1 from its beginning.
            confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    lastViewPosition = -1;
                    Tool.printLog("onCancel():lastViewPosition="
                            + lastViewPosition);
                    if (sessions.size() > 0) {
                        Session session = sessions.get(0);
                        contentName = session.getContentName();
                        reInitUISetting();
                    }
                    play();
                }
            });
            confirmDialog.show();
        } else {
            // No prompt: start episode 1 from the beginning.
            lastViewPosition = -1;
            if (sessions.size() > 0) {
                Session session = sessions.get(0);
                contentName = session.getContentName();
                reInitUISetting();
            }
            play();
        }
    }

    /**
     * Play (after release)
     * */
    private void play() {
        // Any existing player is destroyed first so open builds a new one for the current playUrl;
        // destroyPlayer also records pausePos.
        if (player != null) {
            destroyPlayer();
        }
        // Removes queued runs of the old progress runnable before a new one replaces it;
        // onStartPlay posts the new one.
        tmbHandler.removeCallbacks(handle_TimeUpdate);
        handle_TimeUpdate = new Handle_TimeUpdate();
        // A TimerTask can be scheduled only once, and Timer.schedule throws IllegalStateException
        // for a cancelled task, so a new task is made each time.
        hidePanelTask.cancel();
        hidePanelTask = new HidePanelTask();
        // First run immediately, then every hideInterval (5000 ms) on the Timer thread.
        timer.schedule(hidePanelTask, 0, hideInterval);

        // Restarts the idle clock so the new panel is not hidden at once.
        lassTime = SystemClock.elapsedRealtime();

        surfaceView_Video.getHolder().setType(
                SurfaceHolder.SURFACE_TYPE_NORMAL);
        // Returns at once; the open happens about 200 ms later on spHandler.
        netConnect();
        // Adding the callback makes surfaceCreated record the holder for this surface.
        surfaceView_Video.getHolder().addCallback(this);
    }

    /**
     * After release
     * */
    private void rePlay() {
        // Age of the current URL. Example: fetched 10 minutes ago gives 600000 > 480000, so a
        // not-downloaded episode is authorized again instead of replayed.
        long tempTime = System.currentTimeMillis() - getUrlTime;
        // Downloaded episodes play from their save path, which does not expire, so only streamed
        // ones are checked. indexId must be between 1 and sessions.size().
        if (DownloadStatus.FINISH != sessions.get(indexId - 1).getStatus()
                && tempTime > URL_TIMEOUT) {
            Tool.printLog("url timeout:temptime=" + tempTime);
            tempIndexId = indexId;
            tempContentId = contentId;
            tempContentName = sessions.get(indexId - 1).getContentName();
            customProgressDialog.show();
            new OrderAuthThread(tempContentId).start();
        } else {
            play();
        }
    }

    /**
     * Picks the connection type, sets up NetworkHandler and schedules netConnectedAndOpen after
     * 200 ms.
     */
    private void netConnect() {
        showLoading();

        // With no network mode, only a fixed message is shown and nothing is opened.
        if (networkMode == null) {
            setInfo("无可用网络！");
        } else {
            Tool.printLog("networkMode = " + networkMode);
            if (networkMode.equalsIgnoreCase("cmwap")) {
                netType = "cmwap";
            } else {
                netType = "cmnet";
            }

            // A new handler is made on each call; onDestroy closes whichever one is current.
            netHandler = new NetworkHandler(this, netType);
            // On Wi-Fi the connection is marked ready at once; otherwise an APN search is started.
            if (netHandler.getWIFIState()) {
                netHandler.isConnected = true;
            } else {
                netHandler.searchAvailableApn();
            }
            // spHandler.sleep replaces any pending start, so repeated calls open once.
            spHandler.sleep(200);
        }


    }

    /**
     * Network connected, exit to home
     * */
    private void netConnectedAndExit() {
        // Checks every 200 ms until the network handler reports a connection, then finishes the
        // Activity.
        if (netHandler.isConnected) {
            finish();
        } else {
            cntHandler.sleep(200);
        }
    }

    /**
     * Network connected, open video online
     * */
    private void netConnectedAndOpen() {
        // Runs on the main thread from StartPlayHandler. It rewrites the URL host when DNS is
        // needed and then opens the player.
        Tool.printLog("netConnectedAndOpen():" + netHandler.isConnected);
        if (surfaceHolder == null) {
            Tool.printLog("surfaceHolder is null");
        }
        if (netHandler != null) {
            // If network mode is not cmwap and play mode is online and the
            // url need to change then to change it.
            if (netType.equalsIgnoreCase("cmwap") == false) {
                // Only online playback of URLs without "sdcard" in them, on a non-cmwap
                // connection, gets the DNS step.
                if (isOnlinePlayMode) {
                    if (playUrl.indexOf("sdcard") == -1) {
                        // Resolution goes through NetworkHandler with the name from getAddressName
                        // and the argument 3, not through the system resolver.
                        if (NetworkHandler.isNeedDNS(playUrl)) {
                            setInfo(SysUtil.getStringById(this,
                                    R.string.domain_name_resolving));
                            String name = NetworkHandler.getAddressName();
                            // A null IP stops the open here: the error text stays and no player is
                            // created.
                            String ip = netHandler.getIPbyName(name, 3);

                            // setInfo hides the loading spinner unless buffering, so the failure
                            // text shows alone.
                            if (ip == null) {
                                setInfo(SysUtil.getStringById(this,
                                        R.string.DNS_Failed));
                                return;
                            } else {
                                // replaceFirst treats name as a regular expression, so characters
                                // such as dots in it match any character.
                                playUrl = playUrl.replaceFirst(name, ip);
                            }
                        }
                    }
                }
            }
            Tool.printLog("open:" + playUrl);
            open(playUrl, surfaceView_Video.getHolder());

        } else if (spHandler != null) {
            // With no network handler, the open is tried again in 100 ms.
            spHandler.sleep(100);
        }
    }

    /**
     * Strictly wider than tall; a square such as 800 x 800 counts as portrait.
     */
    private boolean isSizeFitLandscape(int width, int height) {
        if (width > height) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the default display size; 800 x 480 gives true, 480 x 800 false.
     */
    private boolean isDeviceLandscape() {
        WindowManager wManager = getWindowManager();
        int width = wManager.getDefaultDisplay().getWidth();
        int height = wManager.getDefaultDisplay().getHeight();

        return isSizeFitLandscape(width, height);
    }

    /**
     * Inflates the layout, finds views and reads the volume, then builds the logo and applies the
     * initial state.
     */
    private void initUI() {
        Tool.printLog("initUI() called!");
        setContentView(R.layout.player);
        // 判断设备大小
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        isLandScape = isDeviceLandscape();
        // The virtual and "actual" pixel values are only logged; the layout uses displayWidth and
        // displayHeight from regetDisplaySize.
        int virtualWidthPixels = dm.widthPixels;
        int virtualHeightPixels = dm.heightPixels;
        float density = dm.density;
        int actualWidthPixles = (int) (virtualWidthPixels * density);
        int actualHeightPixles = (int) (virtualHeightPixels * density);

        Tool.printLog("density(float) = " + density);
        Tool.printLog("virtualWidthPixels = " + virtualWidthPixels
                + " virtualHeightPixels = " + virtualHeightPixels);
        Tool.printLog("actualWidthPixles = " + actualWidthPixles
                + " actualHeightPixles = " + actualHeightPixles);

        regetDisplaySize();
        Tool.printLog("displayWidth:" + displayWidth + " displayHeight:"
                + displayHeight);

        // With rotation disabled on a portrait device, width and height are swapped so later
        // fitting treats the screen as landscape; a landscape-shaped size on a portrait device is
        // only logged.
        if (!enableRotate) {
            if (isLandScape) {
                // okay.
            } else {
                if (isSizeFitLandscape(displayWidth, displayHeight)) {
                    Tool.printErrorLog("Check screen oritention conflict!");
                } else {
                    int temp = displayWidth;
                    displayWidth = displayHeight;
                    displayHeight = temp;
                }
            }
        }

        layout_DalretraPlayer = (RelativeLayout) findViewById(R.id.temp_dalretra_player);
        layout_DalretraPlayer.setKeepScreenOn(true);
        layout_DalretraPlayer.setBackgroundColor(Color.BLACK);
        playTimeProgress = (SeekBar) findViewById(R.id.dalretra_player_pl_seekbar);
        btnClose = (Button) findViewById(R.id.dalretra_player_pl_close);
        tvPlayTime = (TextView) findViewById(R.id.dalretra_player_pl_pastime);
        tvPlayTime.setVisibility(View.INVISIBLE);
        tvPlayDuration = (TextView) findViewById(R.id.dalretra_player_pl_totaltime);
        tvPlayDuration.setVisibility(View.INVISIBLE);
        tvPlayInfo = (TextView) findViewById(R.id.dalretra_player_info_textview);
        // Template for onBufferingUpdate; its "[count]" token is replaced by the percentage.
        buffered = SysUtil.getStringById(this, R.string.buffered);
        surfaceView_Video = (SurfaceView) findViewById(R.id.dalretra_player_surfaceview);
        // Region covering the whole display, passed to gatherTransparentRegion on the video
        // surface.
        Region r = new Region(0, 0, displayWidth, displayHeight);
        surfaceView_Video.gatherTransparentRegion(r);

        layout_ControlPanel = (RelativeLayout) findViewById(R.id.dalretra_player_control_panel);
        btnPlayBackward = (Button) findViewById(R.id.dalretra_player_action_playback);
        btnPlayPause = (Button) findViewById(R.id.dalretra_player_action_playpause);
        btnPlayForward = (Button) findViewById(R.id.dalretra_player_action_playforward);
        btnFull = (Button) findViewById(R.id.dalretra_player_action_full);
        btnPlayLast = (Button) findViewById(R.id.tp_btn_last_session);
        btnPlayNext = (Button) findViewById(R.id.tp_btn_next_session);
        rlLogo = (RelativeLayout) findViewById(R.id.dalretra_player_logo_layout);
        rlNavigationBar = (RelativeLayout) findViewById(R.id.dalretra_palyer_navigation_bar);
        tvTitle = (TextView) findViewById(R.id.dalretra_player_pl_title);
        ivBattery = (ImageView) findViewById(R.id.iv_player_battery);
        btnShare = (Button) findViewById(R.id.btn_player_share);
        btnVolume = (Button) findViewById(R.id.dalretra_player_action_volume);
        rlVolume = (RelativeLayout) findViewById(R.id.dalretra_player_volume_layout);
        volumeSeekBar = (VerticalSeekBar) findViewById(R.id.dalretra_player_sb_volume);
        // The volume slider mirrors the music stream, the same stream onCreate binds the hardware
        // keys to.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Level restored by volumeControl when unmuting if no level was saved; with maxVolume 15
        // it is 7.
        audioVolumeTemp = maxVolume / 2;
        volumeSeekBar.setMax(maxVolume);
        volumeSeekBar.setProgress(audioVolume);
        volumeSeekBar.setThumbOffset(1);
        // Starting at volume 0 counts as muted, so the first tap on btnVolume restores
        // audioVolumeTemp.
        if (audioVolume == 0) {
            isMute = true;
            btnVolume.setBackgroundResource(R.drawable.volume_mute_button);
        }
        btnUser = (Button) findViewById(R.id.btn_player_user);
        btnSessions = (Button) findViewById(R.id.btn_player_sessions);
        btnDetail = (Button) findViewById(R.id.btn_player_detail);
        rlSessionsLayout = (RelativeLayout) findViewById(R.id.tp_rl_sessions);
        lvSessions = (ListView) findViewById(R.id.tp_lv_sessionlist);
        llMoreLayout = (LinearLayout) findViewById(R.id.tp_ll_more);
        rlMoreSubLayout = (RelativeLayout) findViewById(R.id.tp_rl_more_sub_panel);
        svOpusDetailPanel = (ScrollView) findViewById(R.id.tp_sv_detail_panel);
        tvOpusDetail = (TextView) findViewById(R.id.tp_tv_detail);
        tvOpusName = (TextView) findViewById(R.id.tp_tv_opus_name);
        pbLoading = (ProgressBar) findViewById(R.id.tp_pb_loading);
        llPrompt = (LinearLayout) findViewById(R.id.tp_ll_prompt);
        // Disables the seek bar and shows the play icon; needs both views found above.
        setPlayState(PLAY_STATE_NOPLAY);
        customProgressDialog = new CustomProgressDialog(this);

        // showLogo, called just below, reads mLogoBitmap's size, so the bitmap is built first.
        zoomLogoImage();
        Tool.printLog("isLandscapte = " + isDeviceLandscape());
        adaptFullButton();
        showLogo(null);

    }

    /**
     * Scales the logo resource to a third of the shorter display side; both branches divide by 3,
     * and only the chosen side differs.
     */
    private void zoomLogoImage() {
        regetDisplaySize();

        int amount = 1;
        int smallerOne = 0;
        // Example: a 480 x 800 display uses the width, giving 480 / 3 = 160.
        if (displayHeight > displayWidth) {
            amount = 3;
            smallerOne = displayWidth;
        } else {
            amount = 3;
            smallerOne = displayHeight;
        }

        smallerOne = smallerOne / amount;

        mLogoBitmap = null;
        logoImageView = (ImageView) findViewById(R.id.dalretra_player_logo);
        InputStream is = getResources().openRawResource(R.drawable.logo);

        // If decoding fails mLogoBitmap stays null; the stream is closed either way.
        if (is != null) {
            Bitmap origBitmap = BitmapFactory.decodeStream(is);
            if (origBitmap != null) {
                mLogoBitmap = Tool.zoomImageWithSameRate(origBitmap,
                        smallerOne, 0);
            }
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void showOperateNotSupported() {
        String tip = SysUtil.getStringById(this, R.string.nosupport_pause);
        Tool.showTip(this, tip);
    }

    private void showOperateNotAllowedOnBuffering() {
        Tool.printLog("temp: showOperateNotAllowedOnBuffering() called!");
        String tip = SysUtil.getStringById(this, R.string.buffering_and_wait);
        Tool.showTip(this, tip);
    }

    /**
     * Attaches every touch, click and seek listener; each handler branches on playState and the
     * login and download state.
     */
    private void initViewAction() {
        layout_DalretraPlayer.setOnClickListener(mClick);
        // Touch handling instead of a click, so the icon can brighten on press and the resize
        // happens on release.
        btnFull.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        needHide(false);
                        // An addressable stream that is buffering gets no highlight; the release
                        // shows the wait tip.
                        if (playState == PLAY_STATE_BUFFERING && isAddressable) {
                            break;
                        }

                        if (isFull) {
                            v.setBackgroundResource(R.drawable.dalretra_player_size_normal_bright);
                        } else {
                            v.setBackgroundResource(R.drawable.dalretra_player_size_full_bright);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (playState == PLAY_STATE_BUFFERING && isAddressable) {
                            showOperateNotAllowedOnBuffering();
                            break;
                        }

                        // Without a player there is no video size to fit, so the release does
                        // nothing.
                        if (player != null) {
                            if (isFull) {
                                // full->normal
                                v.setBackgroundResource(R.drawable.dalretra_player_size_full_dim);
                                onSetFullScreen(false);
                            } else {
                                // normal->full
                                v.setBackgroundResource(R.drawable.dalretra_player_size_normal_dim);
                                onSetFullScreen(true);
                            }
                            // Resizing hides the panel at once; needHide(false) leaves auto-hide
                            // disarmed.
                            if (controlState == CONTROL_STATE_SHOW) {
                                showControlPanel(CONTROL_STATE_HIDE);
                                needHide(false);
                            }
                        }
                        break;
                    default:
                        break;
                }
                // 表示已经处理此消息，不需再回调onTouchEvent
                return true;
            }
        });
        // Brightens on press and asks for confirmation on release instead of closing at once.
        btnClose.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundResource(R.drawable.dalretra_player_close_bright);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.setBackgroundResource(R.drawable.dalretra_player_close_dim);
                        showExitPromptDialog();
                        break;
                    default:
                        break;
                }
                // 表示已经处理此消息，不需再回调onTouchEvent
                return true;
            }
        });

        // Disabled until setPlayState(PLAY_STATE_PLAY) enables it for an addressable stream.
        playTimeProgress.setEnabled(false);
        playTimeProgress.setProgress(0);
        playTimeProgress.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        playTimeProgress
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    // Holds fromTouch of the latest change, so onStopTrackingTouch seeks only when
                    // the final move came from the finger.
                    boolean userTouch = false;

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromTouch) {
                        userTouch = fromTouch;
                        if (userTouch) {
                            // Maps progress to ms. Example: duration 600000, progress 50, max 100
                            // gives 300000. The product is an int, so it stays exact while
                            // duration * max is below 2147483647.
                            int position = player.getDuration() * progress
                                    / playTimeProgress.getMax();
                            tvPlayTime.setText(SysUtil.timeFormat(position));
                            Tool.printLog("onProgressChanged_onTouch: ");
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        int progress = seekBar.getProgress();
                        Tool.printLog("onStartTrackingTouch: "
                                + String.valueOf(progress));
                        needHide(false);

                        // Stops the one-second refresh from moving the thumb under the finger;
                        // onStopTrackingTouch turns it back on.
                        if (playState == PLAY_STATE_PLAY) {
                            displayProgressEnable = false;
                        }
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        int progress = seekBar.getProgress();
                        Tool.printLog("onStopTrackingTouch: "
                                + String.valueOf(progress));
                        // seekTo turns the refresh off again right after; onBufferingComplete
                        // turns it back on.
                        if (playState == PLAY_STATE_PLAY) {
                            displayProgressEnable = true;
                        }
                        if (userTouch) {
                            // Same mapping as in onProgressChanged, stored in seekvalue because
                            // seekTo reads that field.
                            seekvalue = player.getDuration() * progress
                                    / playTimeProgress.getMax();
                            // Playing or buffering seeks at once; paused keeps the target for the
                            // play button; any other state drops it.
                            if (playState == PLAY_STATE_PLAY
                                    || playState == PLAY_STATE_BUFFERING) {
                                seekTo(seekvalue);
                            } else if (playState == PLAY_STATE_PAUSE) {
                                pauseSeekValue = seekvalue;
                                Tool.printLog("pauseSeekValue:"
                                        + pauseSeekValue);
                            }
                        }
                    }
                });
        // One button for play, pause and restart; the release action depends on playState and on
        // whether the player was released.
        btnPlayPause.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The highlight matches the action the release will take.
                        if (playState == PLAY_STATE_PLAY && isAddressable) {
                            v.setBackgroundResource(R.drawable.dalretra_player_pause_bright);
                        } else if (playState == PLAY_STATE_PAUSE
                                || playState == PLAY_STATE_STOP) {
                            v.setBackgroundResource(R.drawable.dalretra_player_play_bright);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        Tool.printLog("temp :MotionEvent.ACTION_UP playState = "
                                + playState);
                        // The icon is changed before acting; setPlayState sets it again when the
                        // state changes.
                        switch (playState) {
                            case PLAY_STATE_NOPLAY:
                                // No player yet: start the current playUrl from the beginning.
                                if (player == null) {
                                    lastViewPosition = -1;
                                    play();
                                } else {
                                    // A player exists but has not buffered; start is called again
                                    // and the wait tip shown.
                                    readyToPlay();
                                    showOperateNotAllowedOnBuffering();
                                }
                                break;
                            case PLAY_STATE_PLAY:
                                // Only addressable streams pause; onPlayerStop pauses them and
                                // sets PLAY_STATE_PAUSE.
                                if (isAddressable) {
                                    v.setBackgroundResource(R.drawable.dalretra_player_play_dim);
                                    onPlayerStop();
                                } else {
                                    showOperateNotSupported();
                                }
                                break;
                            case PLAY_STATE_PAUSE:
                            case PLAY_STATE_STOP:
                                v.setBackgroundResource(R.drawable.dalretra_player_pause_dim);
                                // After onStop the old player is gone; rePlay builds a new one
                                // that resumes at lastViewPosition.
                                if (isStop) {
                                    playTimeProgress.setEnabled(true);
                                    rePlay();
                                } else {
                                    if (playState == PLAY_STATE_PAUSE) {
                                        // A target dragged to while paused starts playback there
                                        // instead of at the paused point.
                                        if (pauseSeekValue >= 0) {
                                            Tool.printLog("pause and seek play to:"
                                                    + pauseSeekValue);
                                            startPlayAt(pauseSeekValue);
                                            pauseSeekValue = -1;
                                        } else {
                                            continueToPlay();
                                        }
                                    } else {
                                        // Stopped, as after completion or a stopped live stream: a
                                        // new player is built through rePlay.
                                        rePlay();
                                    }
                                }
                                break;
                            case PLAY_STATE_BUFFERING:
                                showOperateNotAllowedOnBuffering();
                                break;
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        btnPlayBackward.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // player is null while a picked episode opens; playState is still the last one's.
                if (player != null && (playState == PLAY_STATE_PLAY
                        || playState == PLAY_STATE_BUFFERING)) {
                    // Example: at 20000 ms this gives -10000, which seekTo clamps to 0.
                    seekvalue = player.getCurrentPosition() - offset;
                    seekTo(seekvalue);
                }
            }
        });
        btnPlayForward.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // player is null while a picked episode opens; playState is still the last one's.
                if (player != null && (playState == PLAY_STATE_PLAY
                        || playState == PLAY_STATE_BUFFERING)) {
                    // Example: at 590000 ms of a 600000 ms video this gives 620000, which seekTo
                    // clamps to 600000.
                    seekvalue = player.getCurrentPosition() + offset;
                    seekTo(seekvalue);
                }
            }
        });
        btnPlayLast.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // indexId is 1-based, so 1 has no previous episode.
                if (indexId <= 1) {
                    SysUtil.showTip(TMBPlayer.this, R.string.to_first_session);
                } else if (indexId == 2) {
                    // Going back to episode 1 uses its local file, with no order authorization.
                    playUrl = firstSessionLocalUrl;
                    tvTitle.setText(sessions.get(0).getContentName());
                    indexId = 1;
                    play();
                } else if (DownloadStatus.FINISH == sessions.get(indexId - 2).getStatus()) {
                    // indexId - 2 is the 0-based index of the previous episode; for indexId 5 it
                    // is index 3, episode 4.
                    Session lastSession = sessions.get(indexId - 2);
                    tempIndexId = lastSession.getIndexId();
                    tempContentId = lastSession.getContentId();
                    tempContentName = lastSession.getContentName();
                    playUrl = lastSession.getSavePath();
                    tvTitle.setText(tempContentName);
                    indexId = tempIndexId;
                    markPlayingItem(indexId);
                    play();
                } else {
                    // A not-downloaded episode needs the network for order authorization.
                    if (!SysUtil.checkNetworkStatus(TMBPlayer.this)) {
                        SysUtil.showTip(TMBPlayer.this, R.string.network_error);
                    } else {
                        Session lastSession = sessions.get(indexId - 2);
                        tempIndexId = lastSession.getIndexId();
                        tempContentId = lastSession.getContentId();
                        tempContentName = lastSession.getContentName();
                        // The previous episode is staged in the temp fields; without a login,
                        // authorization starts from LoginDialog's OK.
                        if (!CartoonBookApplication.getInstance().isLogin()) {
                            LoginDialog loginDialog = new LoginDialog(
                                    TMBPlayer.this);
                            loginDialog
                                    .setOnDialogOKListener(new OnDialogOKListner() {

                                        @Override
                                        public void onOKKeyDown(Object object) {
                                        }

                                        @Override
                                        public void onOKKeyDown() {
                                            customProgressDialog.show();
                                            new OrderAuthThread(tempContentId)
                                                    .start();
                                        }
                                    });
                            loginDialog.show();
                            playerPause();
                        } else {
                            playerPause();
                            customProgressDialog.show();
                            new OrderAuthThread(tempContentId).start();
                        }
                    }
                }
            }
        });
        btnPlayNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // indexId equal to the list size means the last episode is playing.
                if (indexId >= sessions.size()) {
                    SysUtil.showTip(TMBPlayer.this, R.string.to_last_session);
                } else {
                    playNext();
                }
            }
        });
        btnShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shares a fixed resource text.
                Tool.shareMessage(TMBPlayer.this, SysUtil.getStringById(
                        TMBPlayer.this, R.string.share_message));
            }
        });

        btnVolume.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles between mute and the saved level.
                volumeControl();
            }
        });

        btnUser.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Restarts the idle clock so the panel does not hide while the dialogs open.
                lassTime = SystemClock.elapsedRealtime();
                if (!SysUtil.checkNetworkStatus(TMBPlayer.this)) {
                    SysUtil.showTip(TMBPlayer.this, R.string.network_error);
                } else {
                    if (!CartoonBookApplication.getInstance().isLogin()) {
                        LoginDialog loginDialog = new LoginDialog(
                                TMBPlayer.this);
                        loginDialog.show();
                        playerPause();
                        loginDialog
                                .setOnDialogOKListener(new OnDialogOKListner() {

                                    @Override
                                    public void onOKKeyDown(Object object) {
                                    }

                                    @Override
                                    public void onOKKeyDown() {
                                        userManagerDialog = new UserManagerDialog(
                                                TMBPlayer.this);
                                        userManagerDialog.show();
                                        customProgressDialog.show();
                                    }
                                });
                    } else {
                        playerPause();
                        userManagerDialog = new UserManagerDialog(
                                TMBPlayer.this);
                        userManagerDialog.show();
                        customProgressDialog.show();
                    }
                }
            }
        });
        btnSessions.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lassTime = SystemClock.elapsedRealtime();
                // Three-way toggle: closed opens the list, detail switches to the list, list
                // closes.
                switch (selectedTag) {
                    // Opening also scrolls the list to the playing episode.
                    case TAG_NONE:
                        btnSessions
                                .setBackgroundResource(R.drawable.btn_sessions_pressed);
                        rlMoreSubLayout.setVisibility(View.VISIBLE);
                        rlMoreSubLayout.bringToFront();
                        rlSessionsLayout.setVisibility(View.VISIBLE);
                        selectedTag = TAG_SESSIONS;
                        markPlayingItem(indexId);
                        break;
                    case TAG_DETAIL:
                        rlSessionsLayout.setVisibility(View.VISIBLE);
                        svOpusDetailPanel.setVisibility(View.GONE);

                        btnDetail
                                .setBackgroundResource(R.drawable.btn_detail_normal);
                        btnSessions
                                .setBackgroundResource(R.drawable.btn_sessions_pressed);
                        selectedTag = TAG_SESSIONS;
                        break;
                    // Closing also hides the sub layout that holds both panels.
                    case TAG_SESSIONS:
                        btnSessions
                                .setBackgroundResource(R.drawable.btn_sessions_normal);
                        rlMoreSubLayout.setVisibility(View.GONE);
                        rlSessionsLayout.setVisibility(View.GONE);
                        selectedTag = TAG_NONE;
                        break;
                    default:
                        break;
                }
            }
        });
        btnDetail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lassTime = SystemClock.elapsedRealtime();
                // Mirror of the sessions toggle: closed opens detail, detail closes, list switches
                // to detail.
                switch (selectedTag) {
                    case TAG_NONE:
                        btnDetail
                                .setBackgroundResource(R.drawable.btn_detail_pressed);
                        rlMoreSubLayout.setVisibility(View.VISIBLE);
                        rlMoreSubLayout.bringToFront();
                        svOpusDetailPanel.setVisibility(View.VISIBLE);
                        selectedTag = TAG_DETAIL;
                        break;
                    case TAG_DETAIL:
                        btnDetail
                                .setBackgroundResource(R.drawable.btn_detail_normal);
                        rlMoreSubLayout.setVisibility(View.GONE);
                        svOpusDetailPanel.setVisibility(View.GONE);
                        selectedTag = TAG_NONE;
                        break;
                    case TAG_SESSIONS:
                        rlSessionsLayout.setVisibility(View.GONE);
                        svOpusDetailPanel.setVisibility(View.VISIBLE);
                        btnDetail
                                .setBackgroundResource(R.drawable.btn_detail_pressed);
                        btnSessions
                                .setBackgroundResource(R.drawable.btn_sessions_normal);
                        selectedTag = TAG_DETAIL;
                        break;
                    default:
                        break;
                }
            }
        });
        // The vertical volume slider writes straight to the music stream.
        volumeSeekBar
                .setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(
                            VerticalSeekBar verticalSeekBar) {
                        lassTime = SystemClock.elapsedRealtime();
                    }

                    @Override
                    public void onStartTrackingTouch(
                            VerticalSeekBar verticalSeekBar) {

                    }

                    @Override
                    public void onProgressChanged(
                            VerticalSeekBar verticalSeekBar, int progress,
                            boolean fromUser) {
                        // The slider's value becomes the stream volume; 0 switches the button to
                        // the mute art and sets isMute.
                        audioVolume = progress;
                        audioManager.setStreamVolume(
                                AudioManager.STREAM_MUSIC, audioVolume, 0);
                        if (audioVolume == 0) {
                            isMute = true;
                            btnVolume
                                    .setBackgroundResource(R.drawable.volume_mute_button);
                        } else {
                            btnVolume
                                    .setBackgroundResource(R.drawable.volume_button);

                            isMute = false;
                        }
                        // Changing volume reveals a hidden panel and arms auto-hide.
                        if (controlState == CONTROL_STATE_HIDE) {
                            showControlPanel(CONTROL_STATE_SHOW);
                            needHide(true);
                        }
                        lassTime = SystemClock.elapsedRealtime();
                    }
                });

        // Only refreshes the idle clock on finger up.
        lvSessions.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        lassTime = SystemClock.elapsedRealtime();
                        break;
                    default:
                        break;
                }
                // false lets the list keep its own scrolling and item clicks.
                return false;
            }
        });
        // Row position is the 0-based index into sessions.
        lvSessions.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Row 0 is episode 1, always played from its local file.
                if (position == 0) {
                    playUrl = firstSessionLocalUrl;
                    tvTitle.setText(sessions.get(position).getContentName());
                    indexId = 1;
                    markPlayingItem(indexId);
                    play();
                } else if (DownloadStatus.FINISH == sessions.get(position).getStatus()) {
                    // Downloaded episodes play from their save path straight away.
                    Session session = sessions.get(position);
                    tempIndexId = session.getIndexId();
                    tempContentId = session.getContentId();
                    tempContentName = session.getContentName();
                    playUrl = session.getSavePath();
                    tvTitle.setText(tempContentName);
                    indexId = tempIndexId;
                    markPlayingItem(indexId);
                    play();
                } else {
                    // Other episodes need the network, a login and order authorization; they are
                    // staged in the temp fields until TMBHandler gets the reply.
                    if (!SysUtil.checkNetworkStatus(TMBPlayer.this)) {
                        SysUtil.showTip(TMBPlayer.this, R.string.network_error);
                    } else {
                        Session session = sessions.get(position);
                        tempIndexId = session.getIndexId();
                        tempContentId = session.getContentId();
                        tempContentName = session.getContentName();
                        if (!CartoonBookApplication.getInstance().isLogin()) {
                            LoginDialog loginDialog = new LoginDialog(
                                    TMBPlayer.this);
                            loginDialog
                                    .setOnDialogOKListener(new OnDialogOKListner() {

                                        @Override
                                        public void onOKKeyDown(Object object) {
                                        }

                                        @Override
                                        public void onOKKeyDown() {
                                            customProgressDialog.show();
                                            new OrderAuthThread(tempContentId)
                                                    .start();
                                        }
                                    });
                            playerPause();
                            loginDialog.show();
                        } else {
                            playerPause();
                            customProgressDialog.show();
                            new OrderAuthThread(tempContentId).start();
                        }
                    }
                }
            }
        });
    }

    /**
     * Seeks to the field seekvalue if the stream supports it. Returns true whenever seeking is
     * supported, even when the player is not playing or the seek threw; false only for unsupported
     * streams, which also get a tip.
     */
    private boolean seekTo(int value) {
        Tool.printLog("seekTo value:" + value);
        boolean result = false;

        // All three must hold: addressable, a player, and a seekable stream.
        if (isAddressable && player != null && player.isSeekable()) {
            try {
                // A player that is not playing, such as one still buffering, gets a wait tip
                // instead of a seek.
                if (player.isPlaying()) {
                    // seekvalue is clamped into [0, duration]. The clamp reads the field seekvalue,
                    // not the value parameter, so callers must set seekvalue first.
                    if (seekvalue < 0) {
                        seekvalue = 0;
                    } else if (seekvalue > player.getDuration()) {
                        seekvalue = player.getDuration();
                    }
                    player.seekTo(seekvalue);
                    displayProgressEnable = false;
                } else {
                    // Progress display stays off until onBufferingComplete, startPlayAt or onPlay
                    // turns it back on.
                    Tool.showTip(this, SysUtil.getStringById(this,
                            R.string.buffering_and_wait));
                }
            } catch (Exception ex) {
                Tool.printErrorLog("seekTo:" + ex.toString());
                ex.printStackTrace();
            }
            // Set after the try, so a caught exception still returns true.
            result = true;
        } else {
            Tool.showTip(this, SysUtil.getStringById(this,
                    R.string.nosupport_this_action));
        }
        return result;
    }

    /**
     * Tap handler of the whole player layout.
     */
    View.OnClickListener mClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Tool.printLog("Activity is onClick!");
            // During buffering and after completion the panel stays as it is.
            if (playState == PLAY_STATE_BUFFERING || isComplete) {
                return;
            }
            if (controlState == CONTROL_STATE_SHOW) {
                // Tapping a shown panel hides it, and a hidden panel reappears with auto-hide only
                // while playing.
                showControlPanel(CONTROL_STATE_HIDE);
                needHide(false);
            } else if (controlState == CONTROL_STATE_HIDE) {
                showControlPanel(CONTROL_STATE_SHOW);
                if (playState == PLAY_STATE_PLAY) {
                    needHide(true);
                }
            }
        }
    };

    /**
     * CONTROL_STATE_SHOW (0) shows every bar. CONTROL_STATE_HIDE (1) hides them and closes any
     * open sessions or detail panel. Other values do nothing.
     */
    private void showControlPanel(int sign) {
        // Any exception is only logged; controlState is assigned first, so it can differ from what
        // is on screen if a view call fails.
        try {
            if (sign == CONTROL_STATE_SHOW) {
                controlState = CONTROL_STATE_SHOW;
                layout_ControlPanel.setVisibility(View.VISIBLE);
                layout_ControlPanel.bringToFront();

                rlNavigationBar.setVisibility(View.VISIBLE);
                rlNavigationBar.bringToFront();

                // The volume bar is shown with the panel.
                if (rlVolume.getVisibility() != View.VISIBLE) {
                    rlVolume.setVisibility(View.VISIBLE);
                }

                llMoreLayout.setVisibility(View.VISIBLE);
                llMoreLayout.bringToFront();
            } else if (sign == CONTROL_STATE_HIDE) {
                // Hiding also collapses an open sessions or detail panel, resets its button art
                // and sets selectedTag to TAG_NONE, so the next open starts from closed.
                if (rlMoreSubLayout.getVisibility() == View.VISIBLE) {
                    rlMoreSubLayout.setVisibility(View.GONE);
                    if (selectedTag == TAG_DETAIL) {
                        btnDetail
                                .setBackgroundResource(R.drawable.btn_detail_normal);
                        svOpusDetailPanel.setVisibility(View.GONE);
                    } else if (selectedTag == TAG_SESSIONS) {
                        btnSessions
                                .setBackgroundResource(R.drawable.btn_sessions_normal);
                        rlSessionsLayout.setVisibility(View.GONE);
                    }
                    selectedTag = TAG_NONE;
                }
                // The flag changes before the views, matching the show branch.
                controlState = CONTROL_STATE_HIDE;
                layout_ControlPanel.setVisibility(View.GONE);
                rlNavigationBar.setVisibility(View.GONE);
                if (rlVolume.getVisibility() == View.VISIBLE) {
                    rlVolume.setVisibility(View.GONE);
                }
                llMoreLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Tool.printErrorLog(e.toString());
        }
    }

    /**
     * Arms or disarms auto-hide and, either way, restarts the idle clock.
     */
    private void needHide(boolean sign) {
        if (sign) {
            needHide = true;
        } else {
            needHide = false;
        }
        // Even needHide(false) resets lassTime.
        lassTime = SystemClock.elapsedRealtime();
    }

    /**
     * Replaced by play with a new task each time; the Timer is cancelled in onDestroy.
     */
    HidePanelTask hidePanelTask = new HidePanelTask();
    /**
     * Timer runs its tasks on one background thread, not the main thread.
     */
    Timer timer = new Timer();

    /**
     * Runs on the Timer thread, so it touches no views; it posts HIDE_CONTROL_PANEL to tmbHandler,
     * which hides on the main thread.
     */
    private class HidePanelTask extends TimerTask {
        public void run() {
            // Only armed and playing states count down.
            if (needHide) {
                if (playState == PLAY_STATE_PLAY) {
                    currentTime = SystemClock.elapsedRealtime();
                    // Example: lassTime 10000 and now 15000 gives 5000 > 4999, so the panel hides.
                    if ((currentTime - lassTime) > hideInterval - 1) {
                        Message message = new Message();
                        message.what = HIDE_CONTROL_PANEL;
                        tmbHandler.sendMessage(message);
                        // Disarms after one hide; the next needHide(true) arms it again.
                        lassTime = currentTime;
                        needHide = false;
                    }
                }
            }
        }
    }

    /**
     * 0 shows the info text; any other value hides it while keeping its space.
     */
    private void transInfoVisible(int sign) {
        if (sign == 0) {
            tvPlayInfo.setVisibility(View.VISIBLE);
        } else {
            tvPlayInfo.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Recomputes both size sets for the current display and applies the one isFull selects.
     */
    private void fitVideoParamsToScreen() {
        RelativeLayout.LayoutParams params = getVideoParamToFitScreen();
        Tool.printLog("fitVideoParamsToScreen()->videoFullWidth = "
                + videoFullWidth + "videoFullHeight = " + videoFullHeight);
        updateSurfaceViewPosition(params);
    }

    /**
     * Does nothing without a player; otherwise it switches size and arms auto-hide.
     */
    private void onSetFullScreen(boolean sign) {
        Tool.printLog("onSetFullScreen(sign = " + sign + ")");
        Tool.printLog("isFull:" + isFull);
        // Both branches refit and arm auto-hide; only isFull differs.
        if (player != null) {
            if (sign) {
                isFull = true;
                fitVideoParamsToScreen();
                needHide(true);
            } else {
                isFull = false;
                fitVideoParamsToScreen();
                needHide(true);
            }
        }
    }

    /**
     * Called when the stream starts buffering: re-checks whether it can pause and seek, shows the
     * spinner, info and panel, and keeps the panel from hiding.
     */
    public void onBufferingBegin(TMPCPlayer iPlayer) {
        Tool.printLog("onBufferingBegin() called!");
        Tool.printLog("isMotitorVideo = " + isMonitorVideo + "isPausable() = "
                + player.isPausable() + "isSeekable() = "
                + player.isSeekable() + "getDuration() = "
                + player.getDuration());
        // Runs before setPlayState so later UI decisions see the current isAddressable.
        fixVideoParams();
        transInfoVisible(0);
        pbLoading.setVisibility(View.VISIBLE);
        showControlPanel(CONTROL_STATE_SHOW);
        setPlayState(PLAY_STATE_BUFFERING);
        needHide(false);
    }

    /**
     * A stream is addressable only when pausable, seekable and with a positive duration.
     */
    private void fixVideoParams() {
        // Example: a live stream reporting duration 0 becomes non-addressable; its play button
        // then stops instead of pausing, the seek bar stays off and positions are not refreshed.
        if (player.isPausable() == true && player.isSeekable() == true
                && player.getDuration() > 0) {
            // should addressable
            if (isAddressable == false) {
                Tool.printErrorLog("Addressable condition conflict!");
                isAddressable = true;
            }
        } else {
            // Non-addressable disables seeking, pausing and position saving elsewhere.
            isAddressable = false;
        }
    }

    /**
     * Loaded in initUI; null until then, which makes onBufferingUpdate skip.
     */
    String buffered = null;

    /**
     * Shows the buffered percentage by filling the template.
     */
    public void onBufferingUpdate(TMPCPlayer iPlayer, int percent) {
        if (buffered != null) {
            StringBuffer sb = new StringBuffer(buffered);
            // The template must contain "[count]"; indexOf returns -1 otherwise and
            // StringBuffer.replace throws for it.
            int countPos = sb.indexOf("[count]");
            // Replaces the 7 characters of "[count]"; percent 42 gives "42 %".
            sb.replace(countPos, countPos + 7, percent + " %");
            setInfo(sb.toString());
        }
    }

    /**
     * Called when buffering ends: shows times, enables progress, enters the play state, hides the
     * logo and arms auto-hide.
     */
    public void onBufferingComplete(TMPCPlayer iPlayer) {
        Tool.printLog("onBufferingComplete() called!");
        isComplete = false;
        isBufferComplete = true;
        // Before setPlayState, since that enables the seek bar only for addressable streams.
        fixVideoParams();
        if (tvPlayTime.getVisibility() == View.INVISIBLE) {
            tvPlayTime.setVisibility(View.VISIBLE);
            tvPlayDuration.setVisibility(View.VISIBLE);
        }
        // Progress refresh resumes here after seeks and drags turned it off.
        displayProgressEnable = true;
        displayDuration();
        transInfoVisible(1);
        // Sets the pause icon, and enables the seek bar when addressable.
        setPlayState(PLAY_STATE_PLAY);
        pbLoading.setVisibility(View.GONE);

        // The video is now drawing, so the logo overlay goes.
        hideLogo();
        needHide(true);
    }

    /**
     * 完成
     * */
    public void onCompletion(TMPCPlayer iPlayer) {
        // Shows the end-of-episode state and menu, then destroys the player, so any replay builds
        // a new one.
        Tool.printLog("onCompletion() called!");
        isComplete = true;
        if (isFull) {
            onSetFullScreen(false);
        }
        needHide(false);
        showControlPanel(CONTROL_STATE_SHOW);
        transInfoVisible(0);
        // Fills the bar and copies the duration text into the elapsed time.
        playTimeProgress.setProgress(100);
        playTimeProgress.setEnabled(false);
        tvPlayTime.setText(tvPlayDuration.getText());
        setPlayState(PLAY_STATE_STOP);
        // Stores -1 as the position, marking this episode as watched to the end.
        saveViewPosition(indexId, -1);
        resetPlayIcons(playState);
        // setPlayState(STOP) just put the logo bitmap in place; this swaps in another drawable.
        logoImageView.setImageResource(R.drawable.welcome);

        // The popup is shown before the player is destroyed below.
        showNextSession();

        // Releases the player at once, so every menu action goes through rePlay or play.
        destroyPlayer();
    }

    /**
     * 播放错误提示
     * */
    public boolean onError(TMPCPlayer iPlayer, int iWhat, int iExtra) {
        Tool.printLog("onError:" + iWhat);
        // Only sets the info text for the codes listed; other codes leave it unchanged. Literal 0,
        // 1 and 5 are matched as they stand.
        switch (iWhat) {
            case 0:
                setInfo(SysUtil.getStringById(this, R.string.memory_insufficient));
                break;
            case 1:
                setInfo(SysUtil.getStringById(this, R.string.equipment_error));
                break;
            case TMPCPlayer.ERROR_FILE_NOT_FOUND:
                setInfo(SysUtil.getStringById(this, R.string.file_not_exist));
                break;
            case TMPCPlayer.ERROR_OPEN_STREAM:
                setInfo(SysUtil.getStringById(this, R.string.init_stream_error));
                break;
            case TMPCPlayer.ERROR_NETWORK:
                setInfo(SysUtil.getStringById(this, R.string.network_fail));
                break;
            case 5:
                setInfo(SysUtil.getStringById(this, R.string.reqire_authorized));
                break;
            case TMPCPlayer.ERROR_TIMEOUT:
                setInfo(SysUtil.getStringById(this, R.string.network_timeout));
                break;
            case TMPCPlayer.ERROR_FORMAT:
                setInfo(SysUtil.getStringById(this, R.string.format_error));
                break;
            case TMPCPlayer.ERROR_UNSUPPORTED:
                setInfo(SysUtil.getStringById(this, R.string.format_unsupported));
                break;
            case TMPCPlayer.ERROR_UNKNOWN:
                setInfo(SysUtil.getStringById(this, R.string.unknown_error));
                break;
            case TMPCPlayer.ERROR_NO_PLAY_OBJECT:
                setInfo(getResources().getString(R.string.no_play_object));
                Tool.showTip(TMBPlayer.this, getResources().getString(R.string.no_play_object));
                break;
            default:
                break;
        }
        // Returns true for every code, including unlisted ones.
        return true;
    }

    /**
     * Computes normal and full sizes from the video's native size and the display size; the
     * margins are derived later in getVideoParamToFitScreen.
     */
    private void calcVideoSizeToFitScreen(int width, int height) {
        int tempBigger;
        int tempSmaller;
        int videoBigger = getBigger(height, width);
        int videoSmaller = getSmaller(height, width);
        int screenBigger = getBigger(displayHeight, displayWidth);
        int screenSmaller = getSmaller(displayHeight, displayWidth);
        // Splits on whether video and screen have the same orientation, with a square counting as
        // portrait.
        if (isSizeFitLandscape(displayWidth, displayHeight) == isSizeFitLandscape(
                width, height)) {
            // Same orientation and the video fits: normal scales the longer video side to the
            // screen's shorter side, full scales the shorter video side to it. Example, 800 x 480
            // screen and 320 x 240 video: normal 480 x (480 / 320 * 240 = 360), full (480 / 240 *
            // 320 = 640) x 480.
            if (width <= displayWidth && height <= displayHeight) {
                tempBigger = screenSmaller;
                tempSmaller = (int) ((screenSmaller / (float) videoBigger) * videoSmaller);
                if (isSizeFitLandscape(displayWidth, displayHeight)) {
                    videoNormalWidth = tempBigger;
                    videoNormalHeight = tempSmaller;
                } else {
                    videoNormalWidth = tempSmaller;
                    videoNormalHeight = tempBigger;
                }

                tempSmaller = screenSmaller;
                // The float ratio keeps the fraction; only the product is truncated to int.
                tempBigger = (int) ((screenSmaller / (float) videoSmaller) * videoBigger);
                // fullsize
                if (isSizeFitLandscape(displayWidth, displayHeight)) {
                    videoFullWidth = tempBigger;
                    videoFullHeight = tempSmaller;
                } else {
                    videoFullWidth = tempSmaller;
                    videoFullHeight = tempBigger;
                }
            } else {
                // Same orientation but larger than the screen: both sizes become the whole
                // display, aspect ratio not kept. Example: 1280 x 720 on 800 x 480 gives 800 x
                // 480.
                tempBigger = screenBigger;
                tempSmaller = screenSmaller;
                if (isSizeFitLandscape(displayWidth, displayHeight)) {
                    videoNormalWidth = tempBigger;
                    videoNormalHeight = tempSmaller;
                } else {
                    videoNormalWidth = tempSmaller;
                    videoNormalHeight = tempBigger;
                }
                videoFullWidth = videoNormalWidth;
                videoFullHeight = videoNormalHeight;
            }
        } else {
            // Orientations differ and the longer video side fits the shorter screen side: it is
            // scaled to that side and width takes the longer value. Example, 480 x 800 screen and
            // 320 x 240 video: 480 x 360.
            if (videoBigger <= screenSmaller) {
                tempBigger = screenSmaller;
                tempSmaller = (int) ((screenSmaller / (float) videoBigger) * videoSmaller);
                videoNormalWidth = tempBigger;
                videoNormalHeight = tempSmaller;
                videoFullWidth = tempBigger;
                videoFullHeight = tempSmaller;
            } else {
                // Orientations differ and the video is larger: its longer side is scaled to the
                // shorter screen side. Example, 800 x 480 screen and 360 x 640 video: longer 480,
                // shorter 480 / 640 * 360 = 270, giving 270 x 480.
                tempBigger = screenSmaller;
                tempSmaller = (int) ((screenSmaller / (float) videoBigger) * videoSmaller);
                if (isSizeFitLandscape(displayWidth, displayHeight)) {
                    videoNormalWidth = tempSmaller;
                    videoNormalHeight = tempBigger;
                } else {
                    videoNormalWidth = tempBigger;
                    videoNormalHeight = tempSmaller;
                }

                videoFullWidth = videoNormalWidth;
                videoFullHeight = videoNormalHeight;
            }
        }
    }

    /**
     * Scales both size sets by n with truncation; 320 x 240 with n 1.5 gives 480 x 360.
     */
    private void zoomVideoNthTimes(int width, int height, float n) {
        videoNormalWidth = (int) (width * n);
        videoNormalHeight = (int) (height * n);

        videoFullWidth = (int) (width * n);
        videoFullHeight = (int) (height * n);
    }

    /**
     * Refreshes the display size, recomputes both size sets and builds layout params for the one
     * isFull selects, centered by margins.
     */
    private RelativeLayout.LayoutParams getVideoParamToFitScreen() {
        regetDisplaySize();
        Tool.printLog("displayWidth = " + displayWidth + " displayHeight = "
                + displayHeight);
        Tool.printLog("videoOrigWidth = " + videoOrigWidth
                + "videoOrigHeight = " + videoOrigHeight);

        Tool.printLog("===>Before fitVideoSizeToScreen");
        Tool.printLog("videoNormalWidth= " + videoNormalWidth
                + "videoNormalHeight= " + videoNormalHeight);
        Tool.printLog("videoFullWidth= " + videoFullWidth + "videoFullHeight= "
                + videoFullHeight);

        // Uses the native size from onVideoSizeChanged, so it must have arrived first.
        calcVideoSizeToFitScreen(videoOrigWidth, videoOrigHeight);

        // Centering margins can go negative when a size exceeds the display. Example: a 400 x 100
        // video on 800 x 480 has full width 480 / 100 * 400 = 1920, so its left margin is (800 -
        // 1920) / 2 = -560 and the sides are cropped.
        videoNormalMarginLeft = (int) (((float) displayWidth - (float) videoNormalWidth) / 2.0f);
        videoNormalMarginTop = (int) (((float) displayHeight - (float) videoNormalHeight) / 2.0f);

        videoFullMarginLeft = (int) (((float) displayWidth - (float) videoFullWidth) / 2.0f);
        videoFullMarginTop = (int) (((float) displayHeight - (float) videoFullHeight) / 2.0f);

        // Only left and top margins are set; the size alone fixes the right and bottom edges.
        RelativeLayout.LayoutParams params = null;
        if (isFull) {
            params = new RelativeLayout.LayoutParams(videoFullWidth,
                    videoFullHeight);
            params.width = videoFullWidth;
            params.height = videoFullHeight;
            params.setMargins(videoFullMarginLeft, videoFullMarginTop, 0, 0);
        } else {
            params = new RelativeLayout.LayoutParams(videoNormalWidth,
                    videoNormalHeight);
            params.width = videoNormalWidth;
            params.height = videoNormalHeight;
            params.setMargins(videoNormalMarginLeft, videoNormalMarginTop,
                    0, 0);
        }
        return params;
    }

    /**
     * Applies new size and position to the video surface.
     */
    private void updateSurfaceViewPosition(
            RelativeLayout.LayoutParams params) {
        // The surface buffer stays at the native video size; the view layout does the scaling.
        surfaceView_Video.getHolder().setFixedSize(videoOrigWidth, videoOrigHeight);
        surfaceView_Video.setLayoutParams(params);
        layout_DalretraPlayer.updateViewLayout(surfaceView_Video, params);
    }

    /**
     * Snapshot of the surface's current on-screen frame; all zeros before the first layout pass.
     */
    private RelativeLayout.LayoutParams getSurfaceViewLayoutParams() {
        int left = surfaceView_Video.getLeft();
        int top = surfaceView_Video.getTop();
        int width = surfaceView_Video.getWidth();
        int height = surfaceView_Video.getHeight();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                width, height);
        params.width = width;
        params.height = height;
        params.setMargins(left, top, 0, 0);
        return params;
    }

    /**
     * Centers the logo bitmap on the display and brings the overlays in front of it in a fixed
     * order, so the panels and then the prompt stay above the logo.
     */
    private void showLogo(RelativeLayout.LayoutParams inParams) {
        isLogoVisible = true;

        regetDisplaySize();
        if (inParams == null) {
            inParams = getSurfaceViewLayoutParams();
        }

        // The width and height are set on inParams only; the logo's own params are built below.
        inParams.width = displayWidth;
        inParams.height = displayHeight;

        // Centering uses the bitmap from zoomLogoImage. Example: a 160 x 80 logo on 480 x 800 gets
        // left 160 and top 360.
        int width = mLogoBitmap.getWidth();
        int height = mLogoBitmap.getHeight();
        int left = ((displayWidth - width) / 2);
        int top = ((displayHeight - height) / 2);

        RelativeLayout.LayoutParams paramsForImageView = new RelativeLayout.LayoutParams(
                width, height);
        // The 150 px bottom margin comes on top of the centering margins.
        paramsForImageView.setMargins(left, top, 0, 150);
        logoImageView.setImageBitmap(mLogoBitmap);
        logoImageView.setLayoutParams(paramsForImageView);
        rlLogo.updateViewLayout(logoImageView, paramsForImageView);

        // bringToFront moves each view last among its siblings, so the final call, llPrompt, ends
        // topmost.
        rlLogo.bringToFront();
        layout_ControlPanel.bringToFront();
        rlNavigationBar.bringToFront();
        rlVolume.bringToFront();
        llMoreLayout.bringToFront();
        llPrompt.bringToFront();
        rlLogo.setVisibility(View.VISIBLE);
    }

    /**
     * Only flag and visibility change; the logo layout is kept for the next showLogo.
     */
    private void hideLogo() {
        isLogoVisible = false;
        rlLogo.setVisibility(View.GONE);
    }

    /**
     * Sets the full-size button art from isFull.
     */
    private void adaptFullButton() {
        if (isFull) {
            btnFull.setBackgroundResource(R.drawable.dalretra_player_size_full_dim);
        } else {
            btnFull.setBackgroundResource(R.drawable.dalretra_player_size_normal_dim);
        }
    }

    /**
     * Called with the native video size: stores it, switches to full size, hides the panel and
     * fits the surface.
     */
    public void onVideoSizeChanged(TMPCPlayer iPlayer, int width, int height) {
        Tool.printLog("onVideoSizeChanged() called: w/h-->" + width + "/"
                + height);

        videoOrigHeight = height;
        videoOrigWidth = width;

        // isFull was just set, so the normal_dim art is the one applied.
        isFull = true;
        if (!isFull) {
            btnFull.setBackgroundResource(R.drawable.dalretra_player_size_full_dim);
        } else {
            btnFull.setBackgroundResource(R.drawable.dalretra_player_size_normal_dim);
        }
        showControlPanel(CONTROL_STATE_HIDE);

        RelativeLayout.LayoutParams params = getVideoParamToFitScreen();

        // LOADING disables the seek bar until buffering callbacks move the state on.
        setPlayState(PLAY_STATE_LOADING);
        updateSurfaceViewPosition(params);
    }

    /**
     * Runs on tmbHandler, which init creates on the main thread, so displayProgress can update
     * views.
     */
    private class Handle_TimeUpdate implements Runnable {
        public void run() {
            displayProgress();
            // Reschedules itself every updateInterval (1000 ms). play removes the chain before it
            // makes a new one, and onDestroy removes it.
            tmbHandler.postDelayed(handle_TimeUpdate, updateInterval);
        }
    }

    /**
     * Delays netConnectedAndOpen on the main thread. Each message uses what 0, and exceptions are
     * logged rather than leaving the handler.
     */
    class StartPlayHandler extends Handler {

        public void handleMessage(Message msg) {
            try {
                Tool.printLog("StartPlayHandler handlemessage");
                netConnectedAndOpen();
            } catch (Exception e) {
                Tool.printErrorLog("netContentedAndOpen:" + e.toString());
            }

        }

        /**
         * Each call first drops the pending start, so only the latest delay counts. Example:
         * sleep(200), then sleep(100) 50 ms later, opens once about 150 ms after the first call.
         */
        public void sleep(long delayMillis) {
            this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    }

    /**
     * Same delay scheme as StartPlayHandler; each message calls netConnectedAndExit.
     */
    class ChangeNetTypeHandler extends Handler {

        public void handleMessage(Message msg) {
            netConnectedAndExit();
        }

        public void sleep(long delayMillis) {
            this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    }

    public int divideRoundingUp(int value, int divisor) {
        // Ceiling division. For value 7 and divisor 2, 3.5 > 3, so the result is 4. A divisor of
        // zero throws ArithmeticException from the integer division.
        if ((double) value / divisor > value / divisor) {
            // Only reached when the exact quotient is above the truncated one; for -7 / 2 the
            // exact -3.5 is below -3, so -3, which is also the ceiling, is returned.
            return value / divisor + 1;
        }
        return value / divisor;
    }

    /**
     * Writes the info text and hides the spinner unless buffering. A null info leaves the text but
     * still applies the spinner rule.
     */
    public void setInfo(String info) {
        if (info != null && tvPlayInfo != null) {
            tvPlayInfo.setText(info.toCharArray(), 0, info.length());
        }
        // During buffering the spinner stays; showLoading shows it again after calling setInfo.
        if (playState != PLAY_STATE_BUFFERING) {
            pbLoading.setVisibility(View.GONE);
        }

    }

    /**
     * Redoes the logo and video layout for the new display size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Tool.printLog("onConfigurationChanged() called!");
        super.onConfigurationChanged(newConfig);
        // As initialized enableRotate is true, so the layout follows every rotation.
        if (enableRotate) {
            if (isLogoVisible) {
                showLogo(null);
            } else {
                hideLogo();
            }
            // Before the first video size arrives there is nothing to fit.
            if (videoOrigHeight != 0 && videoOrigWidth != 0) {
                fitVideoParamsToScreen();
            }
        }
    }

    /**
     * Stores the new state and sets the seek bar and play icon to match.
     */
    private void setPlayState(int state) {
        Tool.printLog("setPlayState() state = :" + state);
        playState = state;
        switch (playState) {
            case PLAY_STATE_NOPLAY:
                playTimeProgress.setEnabled(false);
                btnPlayPause.setBackgroundResource(R.drawable.dalretra_player_play_dim);
                break;
            // Stop covers the surface with the logo and leaves the buttons as they are.
            case PLAY_STATE_STOP:
                showLogo(null);
                break;
            case PLAY_STATE_PLAY:
                if (isAddressable) {
                    playTimeProgress.setEnabled(true);
                }
                btnPlayPause.setBackgroundResource(R.drawable.dalretra_player_pause_dim);
                break;
            // Pause changes no views; onPlayerStop and handlePlayOrPause set the icon themselves.
            case PLAY_STATE_PAUSE:
                break;
            case PLAY_STATE_BUFFERING:
                playTimeProgress.setEnabled(false);
                btnPlayPause.setBackgroundResource(R.drawable.dalretra_player_pause_dim);
                break;
            default:
                playTimeProgress.setEnabled(false);
                btnPlayPause.setBackgroundResource(R.drawable.dalretra_player_play_dim);
                break;
        }
    }

    /**
     * Reads the playState field, not the state argument; the shown callers pass playState, so both
     * agree.
     */
    private void resetPlayIcons(int state) {
        Tool.printLog("resetState:" + state);

        // Paused or stopped shows the play icon.
        if (playState == PLAY_STATE_PAUSE || playState == PLAY_STATE_STOP) {
            btnPlayPause.setBackgroundResource(R.drawable.dalretra_player_play_dim);
        }

        if (isStop) {
            setInfo(SysUtil.getStringById(this, R.string.play_pause));
            pbLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Back opens the exit prompt, menu is swallowed, the volume keys adjust the music stream here,
     * and other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // super.onKeyDown is not called for back, and onKeyUp returns true without calling super,
        // so the key only opens the prompt.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Tool.printLog("temp: TMBPlayer->KeyEvent.KEYCODE_BACK down");
            showExitPromptDialog();
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Menu is consumed and does nothing.
            handled = true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // From mute the count restarts at 0, so one press gives volume 1.
            if (isMute) {
                audioVolume = 0;
                btnVolume.setBackgroundResource(R.drawable.volume_button);
                isMute = false;
            }
            audioVolume++;
            if (audioVolume > maxVolume) {
                audioVolume = maxVolume;
            }
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioVolume, 0);
            volumeSeekBar.setProgress(audioVolume);
            handled = true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // Going to 0 or below clamps to 0 and marks mute. Example: from 1, one press gives 0
            // and the mute art.
            audioVolume--;
            if (audioVolume <= 0) {
                audioVolume = 0;
                btnVolume.setBackgroundResource(R.drawable.volume_mute_button);
                isMute = true;
            }
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioVolume, 0);
            volumeSeekBar.setProgress(audioVolume);
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Consumes every key release without calling super.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Tool.printLog("onKeyUp:" + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Tool.printLog("temp: TMBPlayer->KeyEvent.KEYCODE_BACK up");
        }
        // Returning true keeps the default back handling on release from running.
        return true;
    }

    /**
     * Stops a pending open from firing after finish, then closes the Activity.
     */
    private void onTPlayerExit() {
        Tool.printLog("onTPlayerExit() called!");
        if (spHandler != null) {
            this.spHandler.removeMessages(0);
            // Removes any messages or callbacks whose token is this Activity.
            this.spHandler.removeCallbacksAndMessages(this);
            this.spHandler = null;
        }

        // After this spHandler is null, so netConnectedAndOpen cannot schedule a retry on it.
        finish();
    }

    /**
     * First start of a newly created player: clears the stop flags, starts or resumes, and begins
     * the progress chain.
     */
    private void onStartPlay() {
        Tool.printLog("onStartPlay()");
        isStop = false;
        isHasRelease = false;
        try {
            // A resume point is used once; it is reset to -1 after startPlayAt.
            if (lastViewPosition >= 0) {
                startPlayAt(lastViewPosition);
                lastViewPosition = -1;
            } else {
                readyToPlay();
            }
            // First link of the one-second refresh chain that Handle_TimeUpdate continues.
            tmbHandler.postDelayed(handle_TimeUpdate, updateInterval);
        } catch (Exception ex) {
            setInfo(SysUtil.getStringById(this, R.string.play_error));
            Tool.printErrorLog("TMPCPlayer.Start:" + ex.toString());
            ex.printStackTrace();
        }
    }

    /**
     * Starts from the player's current position, or from the beginning for a new player.
     */
    private void readyToPlay() {
        onPlay();
    }

    /**
     * Resumes a paused player; online mode also updates the info text and arms auto-hide.
     */
    private void continueToPlay() {
        onPlay();
        // Offline mode skips both, so the panel stays until tapped.
        if (isOnlinePlayMode) {// online mode
            setInfo(SysUtil.getStringById(this, R.string.play_pause));
            needHide(true);
        }
    }

    /**
     * Starts at position in ms; exceptions, including a missing player, turn into the play-error
     * text.
     */
    private void startPlayAt(int position) {
        Tool.printLog("startPlayAt" + position);
        try {
            Tool.printLog("temp :onPlay()->player.start(int position)");
            displayProgressEnable = true;
            player.start(position);
        } catch (Exception ex) {
            setInfo(SysUtil.getStringById(this, R.string.play_error));
            Tool.printErrorLog("TMPCPlayer.Start:" + ex.toString());
            ex.printStackTrace();
        }
    }

    /**
     * Start play
     * */
    private void onPlay() {
        // Turns on progress display and starts the player; exceptions become the play-error text.
        Tool.printLog("onPlay() player.start()");
        try {
            Tool.printLog("temp :onPlay()->player.start()");
            displayProgressEnable = true;
            player.start();

        } catch (Exception ex) {
            setInfo(SysUtil.getStringById(this, R.string.play_error));
            Tool.printErrorLog("TMPCPlayer.Start:" + ex.toString());
            ex.printStackTrace();
        }
    }

    /**
     * Shows the end-of-episode popup. When a next episode exists (indexId < sessions.size()) it
     * has four rows: share, next, replay, exit; otherwise three: share, replay, exit.
     */
    private void showNextSession() {
        setInfo("");
        // Inflated with a null parent, so the root's own layout params are not applied.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mNextSessionLayout = (ViewGroup) inflater.inflate(
                R.layout.listview_pop, null, true);
        mNextSessionMenuList = (ListView) mNextSessionLayout
                .findViewById(R.id.menu_list);
        mNextSessionMenuList.setCacheColorHint(Color.TRANSPARENT);

        // Row order here fixes the case numbers in the click handler below.
        String[] strNoNext = new String[]{"分享", "重新播放", "退出"};
        String[] strHaveNext = new String[]{"分享", "观看下一话", "重新播放", "退出"};

        ArrayAdapter<String> adapter;
        // Example: a list of 3 at indexId 2 has a next episode; at indexId 3 it has none.
        if (indexId < sessions.size()) {
            adapter = getMenuAdapter(strHaveNext);
        } else {
            adapter = getMenuAdapter(strNoNext);
        }

        // Width from an integer resource; height wraps the rows.
        int width = getResources().getInteger(R.integer.finish_dialog_width);
        mNextSessionMenuList.setAdapter(adapter);

        // Focusable, so the list receives keys while the popup shows.
        final PopupWindow popupWindow = new PopupWindow(mNextSessionLayout,
                width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mNextSessionMenuList.requestFocus();
        // Back dismisses the popup; every key is consumed, so only touch picks rows.
        mNextSessionMenuList.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    popupWindow.dismiss();
                }
                return true;
            }
        });

        // The same test as above picks the mapping, so the ids match the rows shown.
        mNextSessionMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {
                // ArrayAdapter reports each row's position as its id, so this is the row index.
                int sele = (int) id;
                if (indexId < sessions.size()) {// have next
                    switch (sele) {
                        case 0:
                            Tool.shareMessage(TMBPlayer.this, SysUtil
                                    .getStringById(TMBPlayer.this,
                                            R.string.share_message));
                            break;
                        case 1:
                            popupWindow.dismiss();
                            playNext();
                            break;
                        case 2:
                            popupWindow.dismiss();
                            rePlay();
                            break;
                        case 3:
                            // The player was already destroyed in onCompletion, so destroyPlayer
                            // only checks it before the exit.
                            destroyPlayer();
                            onTPlayerExit();
                            break;
                        default:
                            break;
                    }
                } else {
                    switch (sele) {
                        case 0:
                            Tool.shareMessage(TMBPlayer.this, SysUtil
                                    .getStringById(TMBPlayer.this,
                                            R.string.share_message));
                            break;
                        case 1:
                            popupWindow.dismiss();
                            rePlay();
                            break;
                        case 2:
                            destroyPlayer();
                            onTPlayerExit();
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        // Centered over the screen; update applies the popup's current settings.
        popupWindow.showAtLocation(mNextSessionLayout, Gravity.CENTER, 0, 0);
        popupWindow.update();
    }

    /**
     * Rows in black 18 sp text with padding in pixels, over the list_row_view layout.
     */
    private ArrayAdapter<String> getMenuAdapter(String[] strMenuList) {
        return new ArrayAdapter<String>(this, R.layout.list_row_view,
                R.id.lrv_tv_title, strMenuList) {

            @Override
            public View getView(int position, View convertView,
                                ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = (TextView) view
                        .findViewById(R.id.lrv_tv_title);
                textView.setTextColor(Color.BLACK);
                textView.setTextSize(18.0f);
                textView.setPadding(30, 5, 5, 0);
                return view;
            }
        };
    }

    /**
     * Pauses an addressable stream and stops any other, then shows the panel state for it.
     */
    private void onPlayerStop() {
        Tool.printLog("player stop or pause");
        try {
            // Non-addressable streams cannot resume, so they are stopped and later restarted
            // through rePlay.
            if (isAddressable == false) {
                player.stop();
                setPlayState(PLAY_STATE_STOP);
            } else {
                player.pause();
                setPlayState(PLAY_STATE_PAUSE);
            }

            // Disarms auto-hide so the panel stays while paused.
            needHide(false);
            setInfo(SysUtil.getStringById(this, R.string.play_pause));
            transInfoVisible(0);
            displayProgressEnable = false;

        } catch (Exception ex) {
            String tip = SysUtil.getStringById(this, R.string.nosupport_pause);
            Tool.showTip(this, tip);
            ex.printStackTrace();
        }
    }

    /**
     * Play video
     * */
    private void open(String iURL, SurfaceHolder holder) {
        // A null URL does nothing. An existing player only gets the new surface.
        if (iURL != null) {
            String appPackageName = getApplicationContext().getPackageName();
            Tool.printLog("AppPackageName:" + appPackageName);

            // A new player is created only when none exists; play destroys the old one first.
            if (player == null) {
                try {

                    TMPCPlayer.IS_DEBUG_MODE = isDebug;
                    TMPCPlayer.DEBUG_PRINT_INFO_DELAY = 10;

                    // cmwap passes 1 with the handler's connection name; any other type passes 0
                    // and null.
                    if (netType.equalsIgnoreCase("cmwap")) {
                        player = TMPCPlayer.createPlayer(appPackageName, null,
                                (byte) 1, netHandler.connName, holder);
                    } else {
                        player = TMPCPlayer.createPlayer(appPackageName, null,
                                (byte) 0, null,
                                holder);

                    }

                    // Instant mode
                    if (iURL.toLowerCase().startsWith("rtsp://") == true) {
                        // Only rtsp URLs get instant-mode settings, with 2 on cmwap and 1
                        // otherwise.
                        if (netType.compareToIgnoreCase("cmwap") == 0) {
                            player.SetInstantMode(false, 2);
                        } else {
                            player.SetInstantMode(false, 1);
                        }
                    }

                    // Every callback listed goes to this Activity; buffering callbacks drive
                    // playState.
                    player.setDataSource(iURL);
                    player.setDisplay(holder);
                    player.setOnBufferingUpdateListener(this);
                    player.setOnCompletionListener(this);
                    player.setOnErrorListener(this);
                    player.setOnVideoSizeChangedListener(this);
                    player.setScreenOnWhilePlaying(true);
                    player.setOnSeekCompleteListener(this);
                    player.setOnPreparedListener(this);
                    // The player is told to buffer 6000 ms.
                    player.SetShouldBufferTime(6000);

                } catch (Exception e) {
                    Tool.printErrorLog("TMPCPlayer.open:" + e.getMessage());
                    Toast
                            .makeText(this,
                                    "TMPCPlayer.DEBUG_url:" + e.getMessage(),
                                    Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                    setInfo(SysUtil.getStringById(this, R.string.play_error));
                }
                // Runs even when creation failed; the start calls then catch the exception and
                // show the play error.
                onStartPlay();
            } else {
                // Re-attaching only changes the drawing surface; playback state is untouched.
                player.setDisplay(holder);
                if (player.isPlaying()) {
                    // okay
                }
            }
        }
    }

    /**
     * destroy TMPCPlayer
     * */
    public void destroyPlayer() {
        // Saves the position, stops and releases the player unless already released, and drops the
        // reference.
        Tool.printLog("destroyPlayer() called!");
        if (player != null) {
            // Only addressable streams have a position worth keeping.
            if (isAddressable == true) {
                try {
                    pausePos = player.getCurrentPosition();
                } catch (Exception ex) {
                    Tool.printErrorLog("closePlayer:" + ex.toString());
                    ex.printStackTrace();
                }
            }

            try {
                // onStop may have released this player already; then only the reference is
                // dropped.
                if (!isHasRelease) {
                    player.stop();
                    player.release();
                    isHasRelease = true;
                }
                // If stop or release throws, this line is skipped and player keeps the old object.
                player = null;
                displayProgressEnable = false;
                Tool.printLog("player release");
            } catch (Exception ex) {
                Tool.printErrorLog("closePlayer:" + ex.toString());
                ex.printStackTrace();
            }
        }
    }

    /**
     * Pauses only from playing or buffering, so it never resumes playback.
     */
    private void playerPause() {
        if (playState == PLAY_STATE_PLAY || playState == PLAY_STATE_BUFFERING) {
            handlePlayOrPause();
        }
    }

    /**
     * Pauses when playing or buffering, otherwise resumes; does nothing without a player.
     */
    private void handlePlayOrPause() {
        Tool.printLog("handlePlayOrPause() called!");
        if (player != null) {
            // Buffering counts as playing here, because isPlaying can be false while buffering.
            if (player.isPlaying() || playState == PLAY_STATE_BUFFERING) {
                Tool.printLog("isPlaying...");
                showControlPanel(CONTROL_STATE_SHOW);
                onPlayerStop();
                btnPlayPause
                        .setBackgroundResource(R.drawable.dalretra_player_play_dim);
            } else {
                Tool.printLog("is pauseing or stopping");
                continueToPlay();
            }
        }
    }

    /**
     * Only logs.
     */
    public void onSeekComplete(TMPCPlayer player) {
        Tool.printLog("onSeekComplete() called!");
    }

    /**
     * Only logs; playback starts from onStartPlay, not from here.
     */
    public void onPrepared(TMPCPlayer player) {
        Tool.printLog("onPrepared() called!");
    }

    /**
     * Gate for displayProgress: off during drags, seeks, pauses and after destroyPlayer, on again
     * when playback starts or buffering ends.
     */
    private boolean displayProgressEnable = true;

    /**
     * Only clears isFirstSurfaceChange the first time it runs while not in full size.
     */
    public void surfaceChanged(SurfaceHolder iHolder, int iFormat, int iWidth,
                               int iHeight) {
        Tool.printLog("surfaceChanged() called" + iHolder + "; width: " + iWidth
                + "; height: " + iHeight);
        if (!isFull) {
            if (isFirstSurfaceChange) {
                isFirstSurfaceChange = false;
            }
        }
    }

    /**
     * Keeps the screen on while this surface exists and records its holder.
     */
    public void surfaceCreated(SurfaceHolder iHolder) {
        Tool.printLog("surfaceCreaeted() called: " + iHolder);

        iHolder.setKeepScreenOn(true);
        // A new surface means buffering has to complete again.
        isBufferComplete = false;
        surfaceHolder = iHolder;
    }

    public void surfaceDestroyed(SurfaceHolder iHolder) {
        Tool.printLog("surfaceDestroyed() called: " + iHolder);
    }

    /**
     * Reads the duration once, at buffering end, for both the label and the progress ratio.
     */
    private void displayDuration() {
        durationtime = player.getDuration();
        Tool.printLog("displayDuration: totaltime is" + durationtime);
        tvPlayDuration.setText(SysUtil.timeFormat(durationtime));
    }

    /**
     * Reused by getStatusBarHeight for each visible-frame query.
     */
    private Rect displayFrameRect = new Rect();

    /**
     * Refreshes elapsed time and progress each second. Example: max 100, position 150000, duration
     * 600000 gives 25.
     */
    private void displayProgress() {
        if (displayProgressEnable && player != null) {
            int pastime = player.getCurrentPosition();
            tvPlayTime.setText(SysUtil.timeFormat(pastime));
            int proValue = 0;
            // With duration 0 the bar stays at 0 instead of dividing by zero.
            if (durationtime > 0) {
                proValue = playTimeProgress.getMax()
                        * player.getCurrentPosition() / durationtime;
            }
            // The elapsed text updates even when not playing; the bar moves only while playing.
            if (player.isPlaying()) {
                playTimeProgress.setProgress(proValue);
            }
        }
    }

    public String getNetType() {
        return netType;
    }

    /**
     * Stores the display size; the status bar height is only logged and not subtracted.
     */
    private void regetDisplaySize() {
        WindowManager wManager = getWindowManager();
        displayWidth = wManager.getDefaultDisplay().getWidth();
        displayHeight = wManager.getDefaultDisplay().getHeight();

        int statusBarHeight = getStatusBarHeight(displayWidth, displayHeight);
        Tool.printLog("temp: statusBarHeight = " + statusBarHeight);

        Tool.printLog("temp: regetDisplaySize() called! displayWidth = "
                + displayWidth + "displayHeight = " + displayHeight);
    }

    /**
     * Estimates the status bar height as the gap between the display and the visible window frame.
     */
    private int getStatusBarHeight(int width, int height) {
        getWindow().getDecorView().getWindowVisibleDisplayFrame(displayFrameRect);

        int screenBigger = getBigger(height, width);
        int screenSmaller = getSmaller(height, width);

        // Both sizes are sorted into longer and shorter sides, so rotation does not matter.
        width = displayFrameRect.width();
        height = displayFrameRect.height();

        Tool.printLog("temp: displayFrameRect.width() = "
                + displayFrameRect.width() + "displayFrameRect.height() = "
                + displayFrameRect.height());
        int bigger = getBigger(height, width);
        int smaller = getSmaller(height, width);

        int subBigger = screenBigger - bigger;
        int subSmaller = screenSmaller - smaller;
        // The longer-side gap wins unless it is 0. Example: display 480 x 800 and frame 480 x 762
        // give 38; display 800 x 480 and frame 800 x 442 give 0 on the long side, so the short
        // side's 38 is used.
        return subBigger == 0 ? subSmaller : subBigger;
    }

    /**
     * Ties return left.
     */
    private int getSmaller(int left, int right) {
        return left <= right ? left : right;
    }

    private int getBigger(int left, int right) {
        return left >= right ? left : right;
    }

    /**
     * Mute stores the current level and sets the stream to 0; unmute restores that level.
     */
    private void volumeControl() {
        if (isMute) {
            // isMute is true here, so this passes false and lifts any stream mute.
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, isMute
                    ? false
                    : true);
            volumeSeekBar.setProgress(audioVolumeTemp);
            btnVolume.setBackgroundResource(R.drawable.volume_button);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioVolumeTemp, 0);
            isMute = false;
        } else {
            // Example: volume 9 is stored, then set to 0; the next tap restores 9.
            audioVolumeTemp = audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC);
            btnVolume.setBackgroundResource(R.drawable.volume_mute_button);
            volumeSeekBar.setProgress(0);
            audioVolume = 0;
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioVolume, 0);
            isMute = true;
        }
    }

    /**
     * Reads the start parameters from the extras, only when the intent has no data URI.
     */
    private void getIntentData() throws JSONException {
        sessions = new ArrayList<Session>();
        String intentData = getIntent().getDataString();
        // An intent with a data string leaves every field at its default.
        if (intentData == null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                isOnlinePlayMode = bundle.getBoolean("isOnline", true);
                contentId = bundle.getString("contentId");
                contentName = bundle.getString("contentName");
                playUrl = bundle.getString("playUrl");
                // A missing indexId reads as 0 from Bundle.getInt.
                indexId = bundle.getInt("indexId");
                // A missing lastViewPosition reads as -1, which starts from the beginning.
                lastViewPosition = bundle.getInt("lastViewPosition", -1);
                Tool.printLog("lastViewPosition17:" + lastViewPosition);
                Tool.printLog("temp:isOnlinePlayMode " + isOnlinePlayMode
                        + " contentId = " + contentId + " contentName="
                        + contentName + " netWorkMode=" + networkMode
                        + " indexId=" + indexId + "playUrl:" + playUrl);
            }
        }
    }

    /**
     * Parses an opus reply and shows its name, description and the playing episode.
     */
    private void resetOpusContent(String opusContent) throws JSONException {
        parseOpusContent(opusContent);
        tvOpusName.setText(opusName);
        tvOpusDetail.setText(opusDetail);
        markPlayingItem(indexId);
    }

    /**
     * Rebuilds sessions from a successful reply; other result codes leave everything untouched.
     */
    private void parseOpusContent(String opusContent) throws JSONException {
        if (opusContent != null) {
            Tool.printLog(opusContent);
            JSONObject responeJsonObject = new JSONObject(opusContent);
            // A missing key makes getString throw JSONException, which the caller handles.
            if (ConstantValue.RESULT_CODE_SUCCESS.equals(responeJsonObject.getString("resultCode"))) {
                JSONObject opusJsonObject = responeJsonObject
                        .getJSONObject("content");
                opusName = opusJsonObject.getString("name");
                opusDetail = opusJsonObject.getString("description");
                JSONArray sessionsJsonArray = opusJsonObject
                        .getJSONArray("items");
                // The list is cleared only after a success code, so a failed reply keeps the old
                // episodes.
                sessions.clear();
                if (sessionsJsonArray != null && sessionsJsonArray.length() > 0) {
                    for (int i = 0; i < sessionsJsonArray.length(); i++) {
                        JSONObject sessionJsonObject = sessionsJsonArray
                                .getJSONObject(i);
                        Session session = new Session();
                        session.setContentId(sessionJsonObject
                                .getString("contentCode"));
                        session.setContentName(sessionJsonObject
                                .getString("contentName"));
                        session.setIsFree(sessionJsonObject.getString("isFree"));
                        session.setIndexId(sessionJsonObject.getInt("sequence"));
                        sessions.add(session);
                    }
                }
            }
        }
    }

    /**
     * Loads the episode list from the database and the opus texts from stored strings, with
     * resource texts as defaults.
     */
    private void getOpusContent() {
        // Replaces the list getIntentData created; the adapter is built from this one in init.
        sessions = dbService.getOpusSessionList();
        opusName = sysUtil.getString("opusName", getResources().getString(
                R.string.opus_name));
        opusDetail = sysUtil.getString("opusDescription", getResources()
                .getString(R.string.opus_detail));
    }

    /**
     * Creates services and the main-thread handler, loads episodes, fills the list and detail
     * views, starts battery monitoring and sets up audio focus.
     */
    private void init() {
        sysUtil = new SysUtil(this);
        netApis = new NetApis(this);
        dbService = new DBService(this);

        // Made here during onCreate, so its messages run on the main thread.
        tmbHandler = new TMBHandler();
        Tool.printLog("sessions length:" + sessions.size());
        // Before the adapter is built, so the adapter gets the stored list.
        getOpusContent();
        sessionsAdapter = new SessionsAdapter(this, sessions);
        lvSessions.setAdapter(sessionsAdapter);
        lvSessions.setVisibility(View.VISIBLE);
        tvOpusDetail.setText(opusDetail);
        tvOpusName.setText(opusName);
        batteryStateMonitor = new BatteryStateMonitor(this, ivBattery);
        batteryStateMonitor.monitor();
        // The audio focus helper is only made on API level 8 and above; onStart and onStop skip it
        // when null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            audioFocusHelper = new AudioFocusHelper(getApplicationContext());
        } else {
            audioFocusHelper = null;
        }
        // Without an SD card the first episode's path keeps its initial value.
        if (SysUtil.isHasSDCard()) {
            firstSessionLocalUrl = SysUtil
                    .getDownloadFolderPath("cartoonbook")
                    + "/"
                    + getResources().getString(
                    R.string.first_session_video_name);
        }
        reInitUISetting();
    }

    /**
     * Builds a new local dialog each time; OK calls exit. onDestroy dismisses only the
     * confirmDialog field, not this one.
     */
    private void showExitPromptDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog(this, getResources()
                .getString(R.string.is_exit));
        confirmDialog.setOnDialogOKListener(new OnDialogOKListner() {

            @Override
            public void onOKKeyDown() {
                exit();
            }

            @Override
            public void onOKKeyDown(Object object) {
            }
        });
        confirmDialog.show();
    }

    /**
     * Runs order authorization off the main thread and posts the raw reply to tmbHandler as
     * ORDER_AUTH_THREAD.
     */
    class OrderAuthThread extends Thread {
        String contentCode = "";

        public OrderAuthThread(String contentCode) {
            this.contentCode = contentCode;
        }

        @Override
        public void run() {
            super.run();
            String respone = "";
            try {
                // On NetException the reply stays as initialized, which the handler reports as a
                // data failure.
                respone = netApis.orderAuth(contentCode, ConstantValue.IS_PLAY_MODE);
            } catch (NetException e) {
                e.printStackTrace();
            }
            Message msg = new Message();// 创建消息
            msg.obj = respone;// 消息中携带服务器返回信息（用于解析）
            msg.what = ORDER_AUTH_THREAD;
            // The reply always reaches the handler, so the progress dialog is dismissed even after
            // a failure.
            tmbHandler.sendMessage(msg);
        }
    }

    /**
     * Commits the episode from a successful reply; a missing key throws before later fields are
     * set.
     */
    private void reInitContentData(JSONObject content) throws JSONException {
        indexId = content.getInt("sequence");
        contentId = content.getString("contentCode");
        contentName = content.getString("contentName");
        playUrl = content.getString("playURL");
    }

    /**
     * Title shows contentName; callers set contentName first.
     */
    private void reInitUISetting() {
        tvTitle.setText(contentName);
    }

    /**
     * setInfo hides the spinner unless buffering, so the spinner is shown after it.
     */
    private void showLoading() {
        tvPlayInfo.setVisibility(View.VISIBLE);
        llPrompt.bringToFront();
        setInfo(getResources().getString(R.string.loading_now));
        pbLoading.setVisibility(View.VISIBLE);
    }

    /**
     * Highlights the playing episode and scrolls the list to it.
     */
    private void markPlayingItem(int indexId) {
        Tool.printLog("markPlaying: indexId=" + indexId);
        // Example: indexId 3 selects row 2.
        int position = indexId - 1;
        sessionsAdapter.setPlayingIndexId(indexId);
        sessionsAdapter.notifyDataSetChanged();
        lvSessions.setSelection(position);
    }

    /**
     * Stores the resume point and episode number; pausePos -1 marks an episode finished.
     */
    private void saveViewPosition(int indexId, int pausePos) {
        sysUtil.saveInt("viewSessionPosition", pausePos);
        sysUtil.saveInt("viewIndexId", indexId);
        Tool.printLog("saveViewPosition:pausePos:" + pausePos + "indexId:"
                + indexId);
    }

    /**
     * Main-thread handler for the auto-hide request and the network replies.
     */
    @SuppressLint("HandlerLeak")
    private class TMBHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HIDE_CONTROL_PANEL:
                    showControlPanel(CONTROL_STATE_HIDE);
                    break;
                // Dismisses progress, then either plays at once, shows an order dialog or shows
                // the server's message.
                case ORDER_AUTH_THREAD:
                    customProgressDialog.dismiss();
                    // The worker always sets a String here.
                    String respone = msg.obj.toString();
                    if (respone != null && !"".equals(respone.trim())) {
                        try {
                            JSONObject responeJsonObject = new JSONObject(
                                    respone);
                            if (responeJsonObject.getString("resultCode")
                                    .equals(ConstantValue.RESULT_CODE_SUCCESS_ORDER_AUTH)) {
                                // With content the reply carries the play URL, so the episode
                                // starts without a dialog.
                                if (responeJsonObject.has("content")) {
                                    JSONObject contentJsonObject = responeJsonObject
                                            .getJSONObject("content");
                                    Tool.printErrorLog("content:"
                                            + contentJsonObject.toString());
                                    reInitContentData(contentJsonObject);
                                    reInitUISetting();
                                    markPlayingItem(indexId);
                                    play();
                                } else {
                                    // Without content the user orders first; OK hands over the URL
                                    // and commits the staged episode.
                                    OrderDialog orderDialog = new OrderDialog(
                                            TMBPlayer.this, responeJsonObject,
                                            tempContentId, ConstantValue.IS_PLAY_MODE);
                                    orderDialog
                                            .setOnDialogOKListener(new OnDialogOKListner() {

                                                @Override
                                                public void onOKKeyDown(
                                                        Object object) {
                                                    // The URL comes from the dialog's OK object; its
                                                    // time starts the URL_TIMEOUT clock used by rePlay.
                                                    playUrl = object.toString();
                                                    indexId = tempIndexId;
                                                    contentId = tempContentId;
                                                    markPlayingItem(indexId);
                                                    getUrlTime = System
                                                            .currentTimeMillis();
                                                    tvTitle
                                                            .setText(tempContentName);
                                                    play();
                                                }

                                                @Override
                                                public void onOKKeyDown() {
                                                }
                                            });
                                    orderDialog.show();
                                }
                            } else {
                                // Other result codes show the server's resultMessage.
                                SysUtil.showTip(TMBPlayer.this,
                                        responeJsonObject
                                                .getString("resultMessage"));
                            }
                        } catch (JSONException e) {
                            SysUtil.showTip(TMBPlayer.this,
                                    R.string.get_data_failure);
                            e.printStackTrace();
                        }
                    } else {
                        SysUtil.showTip(TMBPlayer.this,
                                R.string.get_data_failure);
                    }
                    break;
                case GET_OPUS_THREAD:
                    String opusContent = msg.obj.toString();
                    // Blank replies and JSON errors both end in the same failure tip.
                    if (opusContent != null && !"".equals(opusContent.trim())) {
                        try {
                            JSONObject responeJsonObject = new JSONObject(
                                    opusContent);
                            if (ConstantValue.RESULT_CODE_SUCCESS.equals(responeJsonObject
                                    .getString("resultCode"))) {
                                resetOpusContent(opusContent);
                            }
                        } catch (JSONException e) {
                            SysUtil.showTip(TMBPlayer.this,
                                    R.string.get_data_failure);
                            e.printStackTrace();
                        }
                    } else {
                        SysUtil.showTip(TMBPlayer.this,
                                R.string.get_data_failure);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Fetches the opus content for R.string.opus_code and posts the raw reply as GET_OPUS_THREAD.
     */
    class GetOpusThread extends Thread {
        @Override
        public void run() {
            super.run();
            String respone = "";
            try {
                // getResources is read on this worker thread.
                respone = netApis.getOpusContent(getResources().getString(
                        R.string.opus_code));
            } catch (NetException e) {
                e.printStackTrace();
            }
            Message msg = new Message();
            msg.obj = respone;
            msg.what = GET_OPUS_THREAD;
            tmbHandler.sendMessage(msg);
        }
    }

    /**
     * Plays the next episode; callers check indexId < sessions.size() first.
     */
    private void playNext() {
        // indexId is 1-based, so sessions.get(indexId) is the next episode; indexId 2 gives index
        // 2, episode 3.
        if (DownloadStatus.FINISH == sessions.get(indexId).getStatus()) {
            Session nextSession = sessions.get(indexId);
            tempIndexId = nextSession.getIndexId();
            tempContentId = nextSession.getContentId();
            tempContentName = nextSession.getContentName();
            playUrl = nextSession.getSavePath();
            tvTitle.setText(tempContentName);
            indexId = tempIndexId;
            markPlayingItem(indexId);
            play();
        } else {
            if (!SysUtil.checkNetworkStatus(TMBPlayer.this)) {
                SysUtil.showTip(TMBPlayer.this, R.string.network_error);
            } else {
                // Staged in the temp fields; TMBHandler commits them only after a successful
                // authorization.
                Session nextSession = sessions.get(indexId);
                tempIndexId = nextSession.getIndexId();
                tempContentId = nextSession.getContentId();
                tempContentName = nextSession.getContentName();
                if (!CartoonBookApplication.getInstance().isLogin()) {
                    LoginDialog loginDialog = new LoginDialog(
                            TMBPlayer.this);
                    loginDialog
                            .setOnDialogOKListener(new OnDialogOKListner() {

                                @Override
                                public void onOKKeyDown(Object object) {
                                }

                                @Override
                                public void onOKKeyDown() {
                                    customProgressDialog.show();
                                    new OrderAuthThread(tempContentId)
                                            .start();
                                }
                            });
                    loginDialog.show();
                    playerPause();
                } else {
                    playerPause();
                    customProgressDialog.show();
                    new OrderAuthThread(tempContentId).start();
                }
            }
        }
    }

    /**
     * Reports the stopping point and duration in whole seconds.
     */
    class UserPlayLogThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                // Integer division truncates: 125400 ms becomes "125".
                netApis.userPlayLog(contentId, String.valueOf(pausePos
                        / 1000), String.valueOf(durationtime / 1000), "01");
            } catch (NetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Destroys the player before finishing the Activity.
     */
    public void exit() {
        destroyPlayer();
        onTPlayerExit();
    }

    /**
     * Does nothing when the dialog is absent or not showing.
     */
    public void dismissProgressDialog() {
        if (customProgressDialog != null && customProgressDialog.isShowing()) {
            customProgressDialog.dismiss();
        }
    }
}
