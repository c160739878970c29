/*
 * Process-wide singleton that ties a fetal heart device object to a recording timer and reports to
 * one callback. initADfetal must run first to store the activity, device and callback and replace
 * the timer. initWork then starts the device, and startRecord and stopRecord bracket a recording
 * into a voice file. Each timer tick advances elapsed time only while the device records, then
 * passes the latest FHRInfo and time string to repData on the UI thread. Fetal movement marks are
 * kept in a list that a chart view redraws.
 */
package com.example.jumper_health_international.fetalheart.wire.monitor;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;

import com.example.jumper_health_international.R;
import com.example.jumper_health_international.fetalheart.upload.FetalRecord;
import com.hjq.toast.ToastUtils;
import com.daltalix.chart.FHRAndTocoScrollLineView;
import com.daltalix.chart.detail.FetalRecords;
import com.daltalix.data.FHRInfo;
import com.daltalix.fetalheart.ADFetalHeart;
import com.daltalix.fetalheart.FinishCallback;
import com.daltalix.help.FileTools;
import com.daltalix.help.Mp3RecordTimeCreater;
import com.daltalix.help.TimeScheduleCallBack;

import java.util.ArrayList;

public class BlueFetalService {
    /**
     * Created lazily; finish and onDestroy null it so the next getInstance builds a fresh service
     * with empty state.
     */
    private static BlueFetalService instance;
    private Activity mContext;
    private ADFetalHeart mADFetalHeart;
    private BlueFetalCallBack mCallBack;
    private boolean startRecord ;
    private boolean stopWork;
    private boolean mDataRead;
    /**
     * Set by stopRecord and read when the device reports finish, deciding whether result is
     * called.
     */
    private boolean mSave;
    private ArrayList<FetalRecords> fetalList;
    /**
     * Non-null means initADfetal has run and onStopRead has not; startRecord, stopRecord and
     * onStopRead return early while it is null.
     */
    public Mp3RecordTimeCreater  timeCreater;

    public static BlueFetalService getInstance() {
        if (instance == null) {
            instance = new BlueFetalService();
        }
        return instance;
    }

    private BlueFetalService() {
    }

    public void finish() {
        if (mADFetalHeart != null) {
            mADFetalHeart.stopWork();
            mADFetalHeart.onDestroy();
            mADFetalHeart = null;
        }
        instance = null;
    }

    public void initADfetal(Activity activity, ADFetalHeart adFetalHeart, BlueFetalCallBack blueFetalCallBack) {
        mContext = activity;
        mADFetalHeart = adFetalHeart;
        mCallBack = blueFetalCallBack;
        // The flag is read at finish time, not at registration, so the save choice from the latest
        // stopRecord applies.
        mADFetalHeart.setFinishCallback(new FinishCallback() {
            @Override
            public void onFinish(String s) {
                if (mSave) {
                    mCallBack.result(s);
                }
            }
        });
        // Detach and stop the old timer first so a replaced timer no longer drives updates.
        if (timeCreater != null) {
            timeCreater.setTimeScheduleCallBack(null);
            timeCreater.cancelTimer();
            timeCreater = null;
        }
        timeCreater = new  Mp3RecordTimeCreater ();
        timeCreater.initTimer();
        timeCreater.setTimeScheduleCallBack(timeScheduleCallBack);
    }


    public void initWork() {
        // Mode 1 here, whereas isBlueConnect only reports true in mode 2.
        mADFetalHeart.setMode(1);
        stopWork = true;
        mADFetalHeart.prepare();
        mADFetalHeart.startWork();
    }

    /**
     * Returns the mark count, or 0 before initADfetal. The first mark is always kept; each later
     * one only if isLargerFifteenSecond accepts its time against the last mark, otherwise a toast
     * shows and the list is unchanged. The cast holds because marks are only added here, as
     * FetalRecord.
     */
    public int addFetalMove(FHRAndTocoScrollLineView mView,String time) {
        if (mContext == null) {
            return 0;
        }
        if (fetalList == null) {
            fetalList = new ArrayList<>();
        }
        if (fetalList.size() == 0) {//添加胎动
            fetalList.add(new FetalRecord(time));
        } else {
            if(((FetalRecord) fetalList.get(fetalList.size() - 1)).isLargerFifteenSecond(time)) {
                fetalList.add(new FetalRecord(time));
            } else {
                ToastUtils.show(R.string.invalid_3_minutes);
            }
        }
        if (mView != null)
        mView.notify(fetalList);
        return fetalList.size();
    }
    public void startRecord()  {
        if (timeCreater == null){
            return;
        }

        // Recording needs mounted external storage; otherwise a toast is shown and nothing starts.
        if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            ToastUtils.show("----------------");
            return;
        }
        String filePath = FileTools.getVoicePath().getPath();
        mADFetalHeart.setFile(filePath);
        mADFetalHeart.startRecording();
        timeCreater.resetTimeCount();
        startRecord = true;
        stopWork = false;
    }


    public void stopRecord(boolean save) {
        if (timeCreater == null){
            return;
        }
        // mSave is set before stopRecording so the finish callback already sees it whenever it
        // fires.
        mSave = save;
        timeCreater.clear();
        mADFetalHeart.stopRecording();
        startRecord = false;
    }

    public void cleanFetal() {
        if (fetalList != null) {
            fetalList.clear();
        }
    }

    TimeScheduleCallBack timeScheduleCallBack = new TimeScheduleCallBack() {
        @Override
        public void run() {
            // Runs on the timer's thread. Elapsed time advances only while the device records;
            // finish and onStopRead may clear the device and the timer meanwhile.
            ADFetalHeart device = mADFetalHeart;
            Mp3RecordTimeCreater clock = timeCreater;
            if (device != null && clock != null && device.isRecording()){
                clock.updateTimeWithFlag();
            }
            // Posted on every tick, recording or not, so live readings reach repData between
            // recordings too.
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Fields are read again on the UI thread because they may have been cleared
                    // since the tick.
                    if (mADFetalHeart != null) {
                        FHRInfo fhrInfo = mADFetalHeart.getFHRInfo();
                        if (fhrInfo == null){
                            Log.e("runOnUiThread","runOnUiThread null");
                        } else {
                            Log.e("runOnUiThread","runOnUiThread"+fhrInfo.getFhr());
                        }
                        if (fhrInfo == null) return;
                        if (mCallBack != null && timeCreater != null) {

                            mCallBack.repData(fhrInfo,timeCreater.getTimeString());
                        }
                    }
                }
            });
        }
    };

    /**
     * Asks the device rather than the startRecord field, so it is false once the device is gone.
     */
    public boolean isStartRecord() {
        return mADFetalHeart != null && mADFetalHeart.isRecording();

    }



    public boolean isDataRead() {
        return mDataRead;
    }

    public void setDataRead(boolean mDataRead) {
        this.mDataRead = mDataRead;
    }


    public boolean isInitialization() {
        return timeCreater != null;
    }

    /**
     * Counts as connected only in mode 2 with data reading flagged, which connection failure and
     * onStopRead clear.
     */
    public boolean isBlueConnect() {
        return mADFetalHeart != null && (mADFetalHeart.getMode() == 2) && mDataRead;
    }

    public void stopWork() {
        if (mADFetalHeart != null) {
            startRecord = false;
            mADFetalHeart.stopWork();
            mADFetalHeart.onDestroy();
            Log.e("stopWork","-------mADFetalHeart.stopWork");
        }
    }

    /**
     * Does nothing unless a timer exists; afterwards marks are cleared, the device stopped and the
     * timer dropped, so isInitialization is false until initADfetal runs again.
     */
    public void onStopRead() {
        if (timeCreater == null) return;
        timeCreater.cancelTimer();
        cleanFetal();
        stopWork();
        timeCreater = null;
        mDataRead = false;
    }

    /**
     * Cancels the timer without dropping it, destroys the device without stopping its work first,
     * then drops the singleton.
     */
    public void onDestroy() {
        if (timeCreater != null) {
            timeCreater.cancelTimer();
        }
        if (mADFetalHeart != null) {
            mADFetalHeart.onDestroy();
        }
        instance = null;
    }

    /**
     * repData is called per tick with the current time string; result is called only when a
     * finished recording was stopped with save true.
     */
    public interface BlueFetalCallBack {
        void repData(FHRInfo mFhrInfo,String  time);

        void result(String voicePath);
    }
}
