/*
 * Holds timer threads in numbered slots for MainActivity2, along with text, visibility,
 * random-number and sleep utilities. Each slot number indexes goFlg, thread1 and timer, so slots
 * run from 0 to 9. A slot's thread loops while goFlg[slot] is true, and clearing that flag from
 * outside ends the loop at its next check. These threads change views only by posting through the
 * Handler the caller passes in. setTextView2 looks up textTimer2 through the MainActivity2 kept
 * from the constructor, so that activity's layout must already be set.
 */
package click.nobiru.time_game1;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Random;

public class MyCommn extends Activity {

    // 変数
    MainActivity2 mainActivity;
    long endTime = 0L;

    int timeSecond = 0;
    int maxTime = 100000; //表示時間
    boolean stopRun;

    boolean[] goFlg = new boolean[10];
    Thread[] thread1 = new Thread[10];
    long[] timer = new long[10];
    /**
     * Remaining ms of the latest timeStart2Gyaku countdown, written by that countdown's thread.
     */
    int zannTime = 0;

    public SimpleDateFormat dataFormat = new SimpleDateFormat("mm:ss:SS", Locale.JAPAN);


    //コンストラクタ
    MyCommn(Context context) {
        // The context must be a MainActivity2, or the cast throws ClassCastException.
        mainActivity = (MainActivity2) context;
    }

    //疑似乱数
    public int getRand(int max) {
        Random random = new Random();
        // 0-(max-1）
        int rand = random.nextInt(max);
        // Shifts the result to the range 1 to max; a max of zero or less makes nextInt throw
        // IllegalArgumentException.
        rand += 1;
        return rand;
    }

    //文字列作成
    public String myAppend(String a, String b) {
        return new StringBuffer().append(a).append(b).toString();
    }

    //textview表示切替
    public void setTextView1(TextView inTextView, Handler handler) {
        // Shows the view with a blue background, on the thread that the handler posts to.
        handler.post(new Runnable() {
            @Override
            public void run() {
                inTextView.setVisibility(View.VISIBLE);
                inTextView.setBackgroundColor(Color.BLUE);
            }
        });
    }


    //textview非表示
    public void setTextView2(Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                TextView textTimer2 = mainActivity.findViewById(R.id.textTimer2);
                textTimer2.setVisibility(View.INVISIBLE);
            }
        });
    }


    //タイマー言葉
    public void setStrTextView(String str, TextView inTextView, Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                inTextView.setText(str);
            }
        });
    }

    //テキストビュースレッド
    public void setThreadTextView1(TextView inTextView, int threadNum, Handler handler) {
        // The thread exists only to post the hiding of textTimer2 and then ends.
        thread1[threadNum] = new Thread(new Runnable() {
            @Override
            public void run() {
                setTextView2(handler);
            }
        });
        thread1[threadNum].start();
    }

    //スレッド１
    public void testDisp(int kadaiTime, int threadNum, TextView inTextView, Handler handler) {
        // The clock starts at the call, not when the thread runs; with checks every 100 ms, the
        // view is shown once about 1000 ms later, or never if goFlg[threadNum] is cleared first.
        long startTime = System.currentTimeMillis();
        thread1[threadNum] = new Thread(new Runnable() {

            @Override
            public void run() {
                goFlg[threadNum] = true;
                while (goFlg[threadNum]) {
                    mySleep2(100);
                    long nowTimer = System.currentTimeMillis();
                    int time = (int) (nowTimer - startTime);
                    if (time >= 1000) {
                        setTextView1(inTextView, handler);
                        break;
                    }
                }
            }
        });
        thread1[threadNum].start();
    }

    //時間取得
    public void gettime11(int threadNum) {
        long startTime = System.currentTimeMillis();
        thread1[threadNum] = new Thread(new Runnable() {
            @Override
            public void run() {
                goFlg[threadNum] = true;
                while (goFlg[threadNum]) {
                    mySleep2(10);
                    long nowTimer = System.currentTimeMillis();
                    // Elapsed ms since the call, refreshed about every 10 ms until the slot's flag
                    // is cleared.
                    timer[threadNum] = ((int) (nowTimer - startTime));
                }
            }
        });
        thread1[threadNum].start();
    }

    //タイマースレッド
    public void timeStart1(int threadNum, TextView inTextView, Handler handler) {
        long startTime = System.currentTimeMillis();
        thread1[threadNum] = new Thread(new Runnable() {
            @Override
            public void run() {
                goFlg[threadNum] = true;
                while (goFlg[threadNum]) {
                    mySleep2(10);
                    long nowTimer = System.currentTimeMillis();
                    int time = (int) (nowTimer - startTime);
                    // Counts up, showing the elapsed time about every 10 ms until the flag is
                    // cleared.
                    String str = dataFormat.format(time); //mm:ss:SS
                    setStrTextView(myAppend("", str), inTextView, handler);
                }
            }
        });
        thread1[threadNum].start();
    }
    /*
     *  タイマー　逆カウント機能
     *    maxTime = 表示時間
     *    threadNum = スレッドNo
     * */

    public void timeStart2Gyaku(int maxTime, int threadNum, TextView inTextView, Handler handler) {
        thread1[threadNum] = new Thread(new Runnable() {
            @Override
            public void run() {
                goFlg[threadNum] = true;
                //--隠す--
                setTextView2(handler);
                //--時間カウント（待ち時間も経過時間に含む）
                long startTime = System.currentTimeMillis();
                long nowTime = startTime;
                long leftTime = 0L;
                int execTime = 0;
                int waitTime = 3000;
                // The 3000 ms wait ignores goFlg and shares startTime with the countdown, so it
                // uses up part of maxTime. With maxTime 5000 the display starts near 2000 ms, and
                // with 3000 or less the first pass already reaches zero.
                do {
                    nowTime = System.currentTimeMillis();
                    execTime = (int) (nowTime - startTime);
                    leftTime = waitTime - execTime;
                    mySleep2(10);
                } while (leftTime > 0);

                // If goFlg was cleared during the wait, the countdown is skipped and only the
                // final hide runs.
                while (goFlg[threadNum]) {
                    long nowTimer = System.currentTimeMillis();
                    //時間
                    zannTime = maxTime - (int) (nowTimer - startTime);

                    String str = dataFormat.format(zannTime); //mm:ss:SS
                    setStrTextView(myAppend("", str), inTextView, handler);
                    mySleep2(10);
                    // Clamps to zero so the last text shown reads zero rather than a negative
                    // time.
                    if (zannTime <= 0) {
                        zannTime = 0;
                        str = dataFormat.format(zannTime); //mm:ss:SS
                        setStrTextView(myAppend("", str), inTextView, handler);
                        setTextView2(handler);
                        break;
                    }
                }
                //--メイン画面
                setTextView2(handler);
            }
        });
        thread1[threadNum].start();
    }

    //時間表示
    public void setTimeText(TextView textT, int mSec) {
        // Sets the text directly without a Handler, so it must run on the UI thread.
        String str = dataFormat.format(mSec); //mm:ss:SS
        textT.setText(str);
    }

    //  スリープ
    public void mySleep1(int msec) {
        // Spins until the deadline instead of sleeping, so the calling thread stays busy for msec.
        long l = System.currentTimeMillis() + msec;
        //noinspection StatementWithEmptyBody
        while (l > System.currentTimeMillis()) {
        }
    }


    //スレッド　スリープ
    public void mySleep2(int msec) {
        // An interrupt is only logged, so the sleep can end early.
        try {
            Thread.sleep(msec);
        } catch (InterruptedException e) {
            Log.v("loadFile", "error");
        }
    }

    //スレッド　タイマー停止
    public void timerStop() {
    }
}
