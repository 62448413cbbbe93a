/*
 * Shows a date picker anchored to the bottom of the screen, with year, month and day wheels, and
 * reports the chosen date as three strings. Years run from 18 years before the current year down
 * to 1950. For that latest year the months stop at the current month, and in that year and month
 * the days stop at today. setDate only shapes the wheels if it is called before the dialog is
 * first created; otherwise onCreate seeds them with today's month and day in the latest year.
 * Turning the year wheel rebuilds the month list, turning the month wheel rebuilds the day list,
 * and the confirm button passes the selected strings to the listener.
 */
package com.nortatra.xidi.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nortatra.xidi.R;
import com.nortatra.xidi.ui.dialog.wheel.OnWheelChangedListener;
import com.nortatra.xidi.ui.dialog.wheel.OnWheelScrollListener;
import com.nortatra.xidi.ui.dialog.wheel.WheelView;
import com.nortatra.xidi.ui.dialog.wheel.adapter.DateWheelTextAdapter;

import java.util.ArrayList;
import java.util.Calendar;

public class TxDatePickerDialog extends Dialog implements View.OnClickListener {
    private  Activity mContext;
    private WheelView mWvYear;
    private WheelView mWvMonth;
    private WheelView mWvDay;
    private TextView mBtnSure;
    private ImageButton mBtnCancel;
    private  CalendarTextAdapter mYearAdapter;
    private  CalendarTextAdapter mMonthAdapter;
    private  CalendarTextAdapter mDayAdapter;

    /**
     * Each list is handed to every adapter built for its wheel, so clearing and refilling a list
     * changes what the current adapter shows.
     */
    private  ArrayList<String> mArrayYears=new ArrayList<>();
    private  ArrayList<String> mArrayMonths =new ArrayList<>();
    private  ArrayList<String> mArrayDays=new ArrayList<>();

    /**
     * getLatestYear() already subtracts 18 from the current year.
     */
    private  int mCurrentYear=getLatestYear();
    private  int mCurrentMonth=1;
    private  int mCurrentDay=1;

    /**
     * mMonth is how many months the month wheel may list: 12, or the current month in the latest
     * year. mDay is how many days the day wheel lists. calDays, setYear and setDate keep them
     * current.
     */
    private  int mMonth;
    private  int mDay;
    /**
     * Both sizes are 24, so setTextViewSize currently changes only the colour of the selected
     * item.
     */
    private int mMaxTextSize = 24;
    private int mMinTextSize = 24;
    private String mSelectYear;
    private String mSelectMonth;
    private String mSelectDay;
    private OnDatePickListener mOnDatePickListener;
    /**
     * setDate sets this so that onCreate keeps the caller's date instead of seeding today's.
     */
    private boolean mIsSetDate=false;
    private boolean isDefaultToday = true;//是否默认为今天
    private boolean mCanceledOnTouchOutside=false;

    public interface OnDatePickListener{
        public void onClick(String year,String month,String day);
    }

    public TxDatePickerDialog(Activity context) {
        super(context, R.style.PXBottomDialog);

        this.mContext=context;
        this.mCanceledOnTouchOutside=false;
    }
    public TxDatePickerDialog(Activity context, boolean canceledOnTouchOutside) {
        super(context, R.style.PXBottomDialog);

        this.mContext=context;
        this.mCanceledOnTouchOutside=canceledOnTouchOutside;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tx_dialog_date_picker);
        mWvYear=findViewById(R.id.wv_birth_year);
        mWvMonth =findViewById(R.id.wv_birth_month);
        mWvDay=findViewById(R.id.wv_birth_day);
        mBtnSure=findViewById(R.id.btn_date_ok);
        mBtnCancel=findViewById(R.id.btn_date_cancel);
        mBtnSure.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);

        if(!mIsSetDate) {
            setDate(getLatestYear(),getMonth(),getDay());
        }

        // Order matters here. setYear fixes mMonth before setMonth clamps against it, and setMonth
        // runs calDays so mDay is ready for the day list.
        initYears();
        mYearAdapter=new CalendarTextAdapter(mContext,mArrayYears,setYear(mCurrentYear),mMaxTextSize,mMinTextSize);
        mWvYear.setVisibleItems(3);
        mWvYear.setViewAdapter(mYearAdapter);
        mWvYear.setCurrentItem(setYear(mCurrentYear));

        initMonths(mMonth);
        mMonthAdapter=new CalendarTextAdapter(mContext,mArrayMonths,setMonth(mCurrentMonth),mMaxTextSize,mMinTextSize);
        mWvMonth.setVisibleItems(3);
        mWvMonth.setViewAdapter(mMonthAdapter);
        mWvMonth.setCurrentItem(setMonth(mCurrentMonth));

        // mDay from calDays sizes the day list. In the latest year's current month it equals
        // today's day-of-month.
        calDays(mCurrentYear,mCurrentMonth);
        initDays(mDay);
        // The index is mCurrentDay-1 because the list starts at 1, so day 15 is index 14.
        mDayAdapter=new CalendarTextAdapter(mContext,mArrayDays,mCurrentDay-1,mMaxTextSize,mMinTextSize);
        mWvDay.setVisibleItems(3);
        mWvDay.setViewAdapter(mDayAdapter);
        mWvDay.setCurrentItem(mCurrentDay-1);

        mWvYear.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheelView, int oldValue, int newValue) {
                // getItemText returns a String built by concatenation, so the cast holds, and
                // parseInt works because the year list holds only digits.
                String currentText = (String) mYearAdapter.getItemText(wheelView.getCurrentItem());
                mSelectYear=currentText;
                setTextViewSize(currentText, mYearAdapter);
                mCurrentYear= Integer.parseInt(currentText);
                // Called only to update mMonth; the returned index is not used.
                setYear(mCurrentYear);
                initMonths(mMonth);
                // The month wheel is reset to its first entry. mSelectMonth changes only when the
                // month wheel's own listener runs or setDate is called.
                mMonthAdapter =new CalendarTextAdapter(mContext,mArrayMonths,0,mMaxTextSize,mMinTextSize);
                mWvMonth.setVisibleItems(3);
                mWvMonth.setViewAdapter(mMonthAdapter);
                mWvMonth.setCurrentItem(0);
            }
        });
        mWvYear.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheelView) {

            }

            @Override
            public void onScrollingFinished(WheelView wheelView) {
                // Reapplies the highlight once scrolling stops, using whichever text views the
                // adapter holds at that point.
                String currentText = (String) mYearAdapter.getItemText(wheelView.getCurrentItem());
                setTextViewSize(currentText, mYearAdapter);
            }
        });
        mWvMonth.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheelView, int oldValue, int newValue) {
                String currentText = (String) mMonthAdapter.getItemText(wheelView.getCurrentItem());
                mSelectMonth=currentText;
                setTextViewSize(currentText, mMonthAdapter);
                // setMonth is used for its calDays call, which sets mDay from mCurrentYear and the
                // new month; for example, 1996 and 2 give 29 outside the latest year. The returned
                // index is ignored.
                setMonth(Integer.parseInt(currentText));
                initDays(mDay);
                mDayAdapter =new CalendarTextAdapter(mContext,mArrayDays,0,mMaxTextSize,mMinTextSize);
                mWvDay.setVisibleItems(3);
                mWvDay.setViewAdapter(mDayAdapter);
                mWvDay.setCurrentItem(0);
            }
        });
        mWvMonth.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheelView) {

            }

            @Override
            public void onScrollingFinished(WheelView wheelView) {
                String currentText = (String) mMonthAdapter.getItemText(wheelView.getCurrentItem());
                setTextViewSize(currentText, mMonthAdapter);

            }
        });
        mWvDay.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheelView, int oldValue, int newValue) {
                String currentText = (String) mDayAdapter.getItemText(wheelView.getCurrentItem());
                setTextViewSize(currentText, mDayAdapter);
                mSelectDay=currentText;
            }
        });
        mWvDay.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheelView) {

            }

            @Override
            public void onScrollingFinished(WheelView wheelView) {
                String currentText = (String) mDayAdapter.getItemText(wheelView.getCurrentItem());
                setTextViewSize(currentText, mDayAdapter);
            }
        });

        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        // The same style id serves both as the dialog theme and as the window animation style.
        getWindow().setWindowAnimations(R.style.PXBottomDialog); // 设置窗口弹出动画

        // The window spans the full display width, taking the WindowManager from the Activity held
        // in mContext.
        layoutParams.width=mContext.getWindowManager().getDefaultDisplay().getWidth();
        dialogWindow.setAttributes(layoutParams);
        // Applied only here, so the outside-touch choice has to be passed to the constructor.
        setCanceledOnTouchOutside(mCanceledOnTouchOutside);
    }

    public void initYears(){
        // Appends without clearing, from now-18 down to 1950. With a limit of 2000 that is 51
        // entries, with 2000 at index 0.
        int lastYear = getNowYear()-18;
        for (int i=lastYear;i>1949;i--){
            mArrayYears.add(i+"");
        }
    }
    /**
     * The parameter is not read. The count comes from mCurrentYear: 12 months, or months 1 through
     * the current month in the latest year.
     */
    public void initMonths(int m){
        //判断是否本年
        mArrayMonths.clear();

        int month = 12;
        if(mCurrentYear == getLatestYear()){
            month=getMonth();
        }
        for (int i = 1;i<=month;i++){
            mArrayMonths.add(i+"");
        }

    }
    /**
     * Lists 1 through days, clearing first because the adapters keep a reference to this list.
     */
    public void initDays(int days){
        mArrayDays.clear();
        for (int i=1;i<=days; i++){
            mArrayDays.add(i+"");
        }
    }
    @Override
    public void onClick(View v) {
        if (v==mBtnSure){
            if (mOnDatePickListener!=null){
                // The strings carry no zero padding, for example "3" for March, since they come
                // from integer concatenation.
                mOnDatePickListener.onClick(mSelectYear,mSelectMonth,mSelectDay);

            }
        }
        // Both buttons reach this call, so confirm and cancel both close the dialog.
        dismiss();
    }

    public void setBirthdayListener(OnDatePickListener onDatePickListener){
        this.mOnDatePickListener=onDatePickListener;
    }
    /**
     * Matches by text rather than position, so every view whose text equals the selected value is
     * highlighted.
     */
    public void setTextViewSize(String currentItemText, CalendarTextAdapter adapter) {
        ArrayList<View> textViews = adapter.getTextViews();
        int size = textViews.size();
        String textValue;
        for (int i = 0; i < size; i++) {
            TextView textView = (TextView) textViews.get(i);
            textValue=textView.getText().toString();
            if (currentItemText.equals(textValue)) {
                textView.setTextSize(mMaxTextSize);
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            } else {
                textView.setTextSize(mMinTextSize);
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.white_t70));
            }
        }
    }

    public void setDayShow(boolean show){
        // The wheel exists only after onCreate, so calling this earlier does nothing.
        if(mWvDay != null){
            mWvDay.setVisibility(show?View.VISIBLE:View.GONE);
        }
    }

    private class CalendarTextAdapter extends DateWheelTextAdapter {
        ArrayList<String> list;
        protected CalendarTextAdapter(Context context, ArrayList<String> list, int currentItem, int maxsize, int minsize) {
            super(context, R.layout.tx_item_birth_year, NO_RESOURCE, currentItem, maxsize, minsize);
            this.list = list;
            setItemTextResource(R.id.tempValue);
        }
        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }
        @Override
        public int getItemsCount() {
            return list.size();
        }
        @Override
        public CharSequence getItemText(int index) {
            // Appending "" turns the stored value into a String, which the wheel listeners' casts
            // depend on.
            return list.get(index) + "";
        }
        @Override
        public CharSequence getItemOther(int index) {
            return null;
        }
    }

    public int getLatestYear() {
        // Each call reads a fresh Calendar, so the limits follow the device clock.
        return Calendar.getInstance().get(Calendar.YEAR)-18;
    }
    public int getNowYear(){
        return Calendar.getInstance().get(Calendar.YEAR);
    }
    public int getMonth(){
        // Calendar.MONTH is zero-based, so 1 is added to give 1 for January.
        return Calendar.getInstance().get(Calendar.MONTH)+1;
    }
    public int getDay(){
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }
    //根据不同的日期，计算每个月分应该显示多少天
    public void calDays(int y,int m){
        int month,year,day;
        month=1;
        year=y;
        boolean isLeapYear = false;
        // This is the Gregorian leap rule: 1996 and 2000 are leap years but 1900 is not, so
        // February 1900 gives 28.
        if(((year % 4==0)&&(year % 100 !=0)) || (year % 400==0)) {
            isLeapYear = true;
        }
        // The switch depends only on m, so each pass stores the same value. A month outside 1..12
        // leaves mDay unchanged.
        while(month <= 12){
            switch (m) {
                case 1:
                case 3:
                case 5:
                case 7:
                case 8:
                case 10:
                case 12:
                    day = 31;
                    mDay = day;
                    break;
                case 2:
                    if (isLeapYear) {
                        day = 29;
                        mDay = day;
                    } else {
                        day = 28;
                        mDay = day;
                    }
                    break;
                case 4:
                case 6:
                case 9:
                case 11:
                    day=30;
                    mDay=day;
                    break;
            }
            month++;
        }
        // In the latest year's current month, the day count is cut to today's day-of-month.
        if(y==getLatestYear()&&m==getMonth()){
            mDay=getDay();
        }
    }

    /**
     * Gives the same month length as calDays, without cutting the current month to today.
     */
    public void calDaysWithoutLimit(int y,int m){
        int month,year,day;
        month=1;
        year=y;
        boolean isLeapYear = false;
        if(((year % 4==0)&&(year % 100 !=0)) || (year % 400==0)) {
            isLeapYear = true;
        }
        while(month <= 12){
            switch (m) {
                case 1:
                case 3:
                case 5:
                case 7:
                case 8:
                case 10:
                case 12:
                    day = 31;
                    mDay = day;
                    break;
                case 2:
                    if (isLeapYear) {
                        day = 29;
                        mDay = day;
                    } else {
                        day = 28;
                        mDay = day;
                    }
                    break;
                case 4:
                case 6:
                case 9:
                case 11:
                    day=30;
                    mDay=day;
                    break;
            }
            month++;
        }
    }


    /**
     * Stores the date as both selected strings and wheel positions. mMonth becomes the current
     * month for the latest year or 12 otherwise, and calDays sets mDay.
     */
    public void setDate(int y,int m,int d){
        mSelectYear=""+y;
        mSelectMonth=""+m;
        mSelectDay=""+d;
        mIsSetDate = true;
        mCurrentYear=y;
        mCurrentMonth=m;
        mCurrentDay=d;
        if(y == getLatestYear()){
            mMonth = getMonth();
        } else {
            mMonth = 12;
        }
        calDays(y,m);

    }

    /**
     * 根据当前日期设置初始item居中
     * @param y
     * @return 初始化返回的游标
     */
    public int setYear(int y){
        int position=0;
        // Also updates mMonth as a side effect, which setMonth relies on.
        if(y == getLatestYear()) {
            mMonth = getMonth();
        } else {
            mMonth = 12;
        }


        // Walks from the limit year down to 1951. For 1950 the loop ends with position
        // getLatestYear()-1950, which is also its index, and a year outside the range ends there too.
        // With a limit of 2000, y=1998 gives 2.
        for(int i=getLatestYear();i>1950;i--){
            if(i==y){
                return position;
            }else{
                position++;
            }
        }
        return position;
    }
    /**
     * 根据当前日期设置初始item居中
     * @param m
     * @return 初始化返回的游标
     */
    public int setMonth(int m){

        // Sets mDay for month m in mCurrentYear before locating m.
        calDays(mCurrentYear,m);
        int position=0;
        // Returns m-1 when m is below mMonth, otherwise mMonth-1. With mMonth 12, m 12 gives 11;
        // with mMonth 3, m 5 gives 2, the last month listed.
        for(int i=1;i<mMonth;i++){
            if(m==i){
                return position;
            }else{
                position++;
            }
        }
        return position;
    }
}
