/*
 * A five-round timing game: Start draws a random target of 1 to 10 seconds, a background poller
 * thread counts it down on screen, and each Stop press scores how close the remaining time is to
 * zero. The click handlers on the UI thread set the flags n1_StartButton to n4_sleep1. The poller
 * started in onCreate reads those flags every 10 ms in syori1 to begin a round, update the
 * countdown or end the one-second pause between rounds. The poller changes views only through
 * handler.post, and handler is created with the activity on the UI thread. MyCommn supplies the
 * random number and the text posting, and myStart can run its own thread-slot countdown instead.
 */
package click.nobiru.time_game1;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class MainActivity2 extends AppCompatActivity {
    // 共通処理
    MyCommn myCommn = new MyCommn(this);
    // ハンドラ
    Handler handler = new Handler();
    Handler handler2 = new Handler();
    // ボタン
    Button buttonStart;
    Button buttonStop;

    TextView labelPoint;
    TextView textPoint;
    TextView textTotalPoint;
    TextView textKadaiTime;
    int ans;


    //スレッド
    Thread[] thread = new Thread[3];
    int threadNum1 = 1;
    int threadNum2 = 2;
    int threadNum3 = 3;
    /**
     * Target in ms for the current round; setKadaiTime overwrites it with 1000 to 10000 at each
     * round start.
     */
    int maxTime = 2000; //表示時間
    /**
     * Pause after each Stop press before the next round starts, measured from startTime in
     * mySleep1.
     */
    int sleepTime = 1000; //スリープ
    int point = 0;
    int totalPoint = 0;

    int cnt = 0;
    /**
     * Rounds per game; cnt counts Stop presses and is reset to 0 when it reaches this.
     */
    int maxCnt = 5;

    boolean[] goFlg = new boolean[10];
    Thread[] thread1 = new Thread[10];
    Thread thread2;
    long[] timer = new long[10];
    /**
     * Remaining ms of the current round, written by the poller in downTimer1 and read by
     * calcPoint_1 when Stop is pressed; it goes negative once the target has passed.
     */
    int zannTime = 0;

    /**
     * n1_StartButton lets the poller act at all, n2_StopButton asks it to begin a new round,
     * n3_Timer1 keeps the countdown running and n4_sleep1 marks the pause after a Stop press.
     */
    boolean n1_StartButton = false;
    boolean n2_StopButton = false;
    boolean n3_Timer1 = false;
    boolean n4_sleep1 = false;
    boolean TorF5 = false;
    boolean n5_SetPoint = false;

    /**
     * Holds the round start while counting down, then the Stop press time during the pause.
     */
    long startTime = 0L;

    /**
     * Formats a millisecond count as minutes, seconds and milliseconds by treating it as a time
     * since the epoch.
     */
    public SimpleDateFormat dataFormat = new SimpleDateFormat("mm:ss:SS", Locale.JAPAN);

    TextView textTimer1;
    TextView textTimer2;
    TextView textLeftNum;
    int select = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and views must be bound before the poller starts, since the work it posts
        // uses them.
        myInit();
        startThread();
    }

    //スレッド
    public void startThread() {
        // Polls every 10 ms until the activity is destroyed and acts only while n1_StartButton is
        // set, so view changes from here go through handler.post.
        thread2 = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!isDestroyed()) {
                    mySleep2(10);
                    if (n1_StartButton) {
                        syori1();
                    }
                }
            }
        });
        thread2.start();
    }

    //スレッド内処理
    public void syori1() {
        // A new round resets the clock, draws a new target and shows textTimer2 before this same
        // pass computes the first remaining time.
        if (n2_StopButton) {
            n2_StopButton = false;
            startTime = System.currentTimeMillis();
            setKadaiTime();
            mekakusi_on(handler);
            setLastNum();
        }
        if (n3_Timer1) {
            downTimer1();

        }
        // During the pause the countdown is frozen because n3_Timer1 is false, textTimer2 is
        // hidden, and mySleep1 decides when the next round starts.
        if (n4_sleep1) {
            mekakusi_off(handler);
            mySleep1();
        }
    }

    //時間表示
    public void downTimer1() {
        long nowTimer = System.currentTimeMillis();
        // For example, maxTime 3000 with 2950 ms elapsed gives 50, and with 3100 ms elapsed gives
        // -100.
        zannTime = maxTime - (int) (nowTimer - startTime);
        String str = dataFormat.format(zannTime); //mm:ss:SS
        setStrTextTimer1(str);
    }

    public void mySleep1() {
        long nowTimer = System.currentTimeMillis();
        // Once more than sleepTime has passed since the Stop press, the flags are set so that the
        // next poll starts a new round.
        int time1 = sleepTime - (int) (nowTimer - startTime);
        if (time1 < 0) {
            n2_StopButton = true;
            n3_Timer1 = true;
            n4_sleep1 = false;
        }
    }

    //タイマー表示
    public void setStrTextTimer1(String str) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                textTimer1.setText(str);
            }
        });
    }

    public void setLastNum() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                TextView textLeftNum = findViewById(R.id.text_left_num);
                LinearLayout lLWaku1 = findViewById(R.id.lLWaku1);
                // cnt is the number of Stop presses so far, so the first round shows 5 and keeps
                // the current background, while 4 down to 1 each get their own color.
                int leftNum = maxCnt - cnt;
                textLeftNum.setText(String.valueOf(leftNum));
                if (leftNum == 4) {
                    lLWaku1.setBackgroundColor(Color.parseColor("#17afe6"));
                } else if (leftNum == 3) {
                    lLWaku1.setBackgroundColor(Color.parseColor("#00ff2f"));
                } else if (leftNum == 2) {
                    lLWaku1.setBackgroundColor(Color.parseColor("#e6e317"));
                } else if (leftNum == 1) {
                    lLWaku1.setBackgroundColor(Color.parseColor("#e64417"));
                }
            }
        });
    }

    //textview 表示
    public void mekakusi_on(Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                TextView textTimer2 = findViewById(R.id.textTimer2);
                textTimer2.setVisibility(View.VISIBLE);
            }
        });
    }

    //textview から 消す
    public void mekakusi_off(Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                TextView textTimer2 = findViewById(R.id.textTimer2);
                textTimer2.setVisibility(View.INVISIBLE);
            }
        });
    }

    //click bStart
    public void onClickBStart(View layout) {
        // Setting n2_StopButton and n3_Timer1 makes the next poll start round one; with zannTime
        // at 0, setPoint scores 0 and shows 0 for both point and total.
        n1_StartButton = true;
        n2_StopButton = true;
        n3_Timer1 = true;
        n4_sleep1 = false;
        totalPoint = 0;
        point = 0;
        zannTime = 0;
        setPoint();

        buttonStart.setVisibility(View.INVISIBLE);
        buttonStop.setVisibility(View.VISIBLE);
    }

    //click bStop
    public void onClickBStop(View layout) {
        // A press in the pause between rounds is ignored, so each round scores once.
        if (n4_sleep1) {
            return;
        }
        // Scores from the last zannTime the poller wrote, before the flags below stop the
        // countdown.
        setPoint();
        // startTime now marks the press, so mySleep1 measures the pause from here.
        startTime = System.currentTimeMillis();
        n3_Timer1 = false;
        n4_sleep1 = true;
        cnt++;
        if (maxCnt > cnt) {
            n1_StartButton = true;
        } else if (maxCnt <= cnt) {
            // After the fifth press the poller idles, textTimer2 is hidden and cnt resets so Start
            // can begin a new game; totalPoint is cleared later by onClickBStart.
            n1_StartButton = false;
            mekakusi_off(handler);
            cnt = 0;

            buttonStart.setVisibility(View.VISIBLE);
            buttonStop.setVisibility(View.INVISIBLE);
        }
    }

    //ポイント表示
    public void setPoint() {
        calcPoint();
        handler.post(new Runnable() {
            @Override
            public void run() {
                textPoint.setText(String.valueOf(point));
                textTotalPoint.setText(String.valueOf(totalPoint));
            }
        });
    }

    //得点計算
    public void calcPoint() {
        calcPoint_1();
        totalPoint += point;
    }

    //得点計算
    public void calcPoint_1() {
        point = 0;
        // Zero or negative remaining time means the target was passed and scores nothing.
        // Otherwise under 100 ms left scores 100, each further 100 ms band scores 10 fewer, and
        // 1000 ms or more scores 0; for example, 250 ms left gives 80.
        if (zannTime <= 0) {

            point = 0;
        } else {
            if (100 > zannTime) {
                point = 100;
                return;
            }
            if (200 > zannTime) {
                point = 90;
                return;
            }
            if (300 > zannTime) {
                point = 80;
                return;
            }
            if (400 > zannTime) {
                point = 70;
                return;
            }
            if (500 > zannTime) {
                point = 60;
                return;
            }
            if (600 > zannTime) {
                point = 50;
                return;
            }
            if (700 > zannTime) {
                point = 40;
                return;
            }
            if (800 > zannTime) {
                point = 30;
                return;
            }
            if (900 > zannTime) {
                point = 20;
                return;
            }
            if (1000 > zannTime) {
                point = 10;
                return;
            } else {
                point = 0;
                return;
            }
        }
    }


    //クリアボタン
    public void onClickBClear(View layout) {
        // The poller stops acting but keeps running, and the other flags keep their values until
        // the next Start.
        n1_StartButton = false;
        buttonStart.setVisibility(View.INVISIBLE);
        buttonStop.setVisibility(View.VISIBLE);
    }

    //==============メイン
    public void myInit() {
        setContentView(R.layout.activity_main);
        dispAdmob();
        viewSetMain();
    }

    public void viewSetMain() {
        textTimer1 = findViewById(R.id.textTimer1);
        textTimer2 = findViewById(R.id.textTimer2);
        buttonStart = findViewById(R.id.buttonStart);
        buttonStop = findViewById(R.id.buttonStop);
        labelPoint = findViewById(R.id.label_point);
        textPoint = findViewById(R.id.text_point);
        textTotalPoint = findViewById(R.id.text_total_point);

        textKadaiTime = findViewById(R.id.text_kadai_time);
    }

    // 再生開始
    public void myStart() {
        // Clears any countdown threads in MyCommn slots 1 to 3 before starting a new one in slot
        // threadNum2.
        myStop();
        maxTime = setKadaiTime();
        myCommn.timeStart2Gyaku(maxTime, threadNum2, textTimer1, handler);

        buttonStart.setVisibility(View.INVISIBLE);
        buttonStop.setVisibility(View.VISIBLE);
    }

    // 再生停止
    public void myStop() {
        // Blocks the calling thread for 300 ms; clearing goFlg then makes each slot's loop end at
        // its next check.
        myCommn.mySleep2(300);
        myCommn.goFlg[threadNum1] = false;
        myCommn.goFlg[threadNum2] = false;
        myCommn.goFlg[threadNum3] = false;

    }

    //課題時間表示
    public int setKadaiTime() {
        // getRand(10) gives 1 to 10, so the target is 1000 to 10000 ms while the digit shown is in
        // seconds.
        int rand = myCommn.getRand(10);
        maxTime = rand * 1000;
        // The game's thread calls this too, so the text is set on the UI thread.
        myCommn.setStrTextView(String.valueOf(rand), textKadaiTime, handler);
        return maxTime;

    }

    //スリープ
    public void mySleep2(int msec) {
        try {
            Thread.sleep(msec);
        } catch (InterruptedException e) {
            Log.v("loadFile", "error");
        }
    }

    //共通画面に戻る
    public void onClickReturnToMain(View layout) {
        // Rebinds the layout and views and reloads the ad; the poller thread from onCreate keeps
        // running.
        myInit();
    }

    // AP終了
    public void onClickApEnd(View layout) {
        // onDestroy is called directly, and then the process exits with status -1.
        onDestroy();        // このAP終了のメソッド
        System.exit(-1);    // APを終了
    }

    // 広告用
    public int dispAdmob() {
        //AdMobの初期化
        MobileAds.initialize(this.getApplicationContext(), "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        AdView adView = findViewById(R.id.adView);
        //広告リクエストをAdViewに送信
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loads one ad into the layout's AdView; the return value is always 0.
        adView.loadAd(adRequest);
        return 0;
    }
}
