/*
 * Keeps one shared, static list of open activities in the order they were added, so the last entry
 * is treated as the current one. Callers finish activities by instance, by exact class, all at
 * once, or all except one class, and each of these paths also removes them from the list. exit
 * finishes everything and then ends the process.
 */
package com.nortatra.xidi;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * app 生命周期管理
 */
public class TxAppManager {

    private static TxAppManager instance;

    /**
     * Public and static, so every caller shares this one list; addActivity and getActivitySize
     * replace a null list with an empty Stack.
     */
    public  static List<AppCompatActivity> activitys = new ArrayList<>();

    public static TxAppManager getInstance() {
        if(instance == null) {
            instance = new TxAppManager();
        }
        return instance;
    }

    /**
     * True while at least one activity is tracked, false for a null or empty list.
     */
    public boolean isExit() {
      return   activitys!=null && activitys.size() >0;
    }

    public int getActivitySize(){
        if(activitys == null){
            activitys = new Stack<>();
        }
        return activitys.size();
    }

    public void addActivity(AppCompatActivity activity) {
        if(activitys == null){
            activitys = new Stack<>();
        }
        activitys.add(activity);
    }

    /**
     * The most recently added activity counts as current; returns null when none are tracked.
     */
    public  AppCompatActivity currentActivity() {
        if(activitys == null || activitys.size() == 0) {
            return null;
        }
        return activitys.get(activitys.size() - 1);
    }

    public List<AppCompatActivity> getActivities(){
        return activitys;
    }

    public synchronized  void finishActivity() {
        AppCompatActivity activity = currentActivity();
        finishActivity(activity);
    }

    public synchronized void finishActivity(AppCompatActivity activity) {
        if (activity != null) {
            activity.finish();
            activitys.remove(activity);
        }
    }

    /**
     * Matches the exact class, not subclasses, and finishes only the first match; the break is
     * needed because finishActivity removes from the list being iterated, which would fail on the
     * next step.
     */
    public synchronized void finishActivity(Class<?> cls) {
        for (AppCompatActivity activity : activitys) {
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
                break;
            }
        }
    }

    /**
     * Walks from newest to oldest, skipping null entries, then empties the list in one step.
     */
    public synchronized void finishAllActivity() {
        for (int i = activitys.size() - 1; i >= 0; i--) {
            if (null != activitys.get(i)) {
                activitys.get(i).finish();
            }
        }
        activitys.clear();
    }

    /**
     * Iterating backwards keeps removals from shifting indexes not yet visited; with [A, B, C]
     * keeping B, i=2 removes C, i=1 keeps B, i=0 removes A.
     */
    public synchronized void finishOthersActivity(Class<?> cls) {
        for (int i = activitys.size()-1 ; i >=0; i--) {
            if(!activitys.get(i).getClass().equals(cls))
            finishActivity(activitys.get(i));
        }
    }

    /**
     * Returns the first exact-class match or null; the unchecked cast means a wrong T fails at the
     * caller's assignment.
     */
    public <T extends AppCompatActivity> T getActivity(Class<? extends AppCompatActivity> cls) {
        for (AppCompatActivity activity : activitys) {
            if (activity.getClass().equals(cls)) {
                return (T) activity;
            }
        }
        return null;
    }

    public void exit() {
        try {
            finishAllActivity();
            // If System.exit returns normally, killProcess ends the process instead; any exception
            // exits with status -1.
            System.exit(0);
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            System.exit(-1);
        }
    }
}
