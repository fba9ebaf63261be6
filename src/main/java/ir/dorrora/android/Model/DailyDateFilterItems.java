/*
 * Holds a transaction filter made of a Gregorian from/to date with from/to times, a separate
 * Persian from/to date, a filtering flag and a status. Every field is set only through its own
 * setter or a constructor. This class never converts between the Gregorian and Persian dates or
 * keeps them in step, so callers fill whichever set they later read.
 */
package ir.dorrora.android.Model;

import java.io.Serializable;

/*
*   Date range (Gregorian and Persian) and status
* used for filtering transactions.
* *************************************/
public class DailyDateFilterItems implements Serializable{


	/**
	 * These are the twelve Gregorian parts: names without _To mark the start of the range and
	 * names with _To mark the end. All of them stay 0 until set.
	 */
	private int Year_To,Month_To,Day_To,Year,Month,Day,Hour,Minuts,Second,Hour_To,Minuts_To,Second_To;
	private boolean IsFiltering;
	private TransactionStatus transactionStatus;

	public int getYearTo_Persian() {
		return YearTo_Persian;
	}
	public void setYearTo_Persian(int yearTo_Persian) {
		this.YearTo_Persian = yearTo_Persian;
	}
	public int getMonthTo_Persian() {
		return MonthTo_Persian;
	}
	public void setMonthTo_Persian(int monthTo_Persian) {
		this.MonthTo_Persian = monthTo_Persian;
	}
	public int getDayTo_Persian() {
		return DayTo_Persian;
	}
	public void setDayTo_Persian(int dayTo_Persian) {
		this.DayTo_Persian = dayTo_Persian;
	}
	public int getYear_Persian() {
		return Year_Persian;
	}
	public void setYear_Persian(int year_Persian) {
		this.Year_Persian = year_Persian;
	}
	public int getMonth_Persian() {
		return Month_Persian;
	}
	public void setMonth_Persian(int month_Persian) {
		this.Month_Persian = month_Persian;
	}
	public int getDay_Persian() {
		return Day_Persian;
	}
	public void setDay_Persian(int day_Persian) {
		this.Day_Persian = day_Persian;
	}
	/**
	 * The Persian range uses its own six fields, declared here after their accessors, and setting
	 * a Gregorian part leaves them unchanged.
	 */
	private int YearTo_Persian,MonthTo_Persian,DayTo_Persian;
	private int Year_Persian,Month_Persian,Day_Persian;
	/**
	 * With no arguments, all dates and times stay 0, filtering is off and the status is All.
	 */
	public DailyDateFilterItems()
	{
		this.IsFiltering = false;
		this.transactionStatus =TransactionStatus.All;
	}
	/**
	 * Sets only the Gregorian dates, so times and Persian dates stay 0 and IsFiltering stays
	 * false. transactionStatus stays null because the no-argument constructor is not called, so
	 * set the status before reading it.
	 */
	public DailyDateFilterItems(int year,int month,int day,int year_to,int month_to,int day_to)
	{
		this.Year = year;
		this.Month = month;
		this.Day = day;
		this.Year_To = year_to;
		this.Month_To = month_to;
		this.Day_To = day_to;
	}
	public int getYear_To() {
		return Year_To;
	}
	public void setYear_To(int year_To) {
		this.Year_To = year_To;
	}
	public int getMonth_To() {
		return Month_To;
	}
	public void setMonth_To(int month_To) {
		this.Month_To = month_To;
	}
	public int getDay_To() {
		return Day_To;
	}
	public void setDay_To(int day_To) {
		this.Day_To = day_To;
	}
	public int getYear() {
		return Year;
	}
	public void setYear(int year) {
		this.Year = year;
	}
	public int getMonth() {
		return Month;
	}
	public void setMonth(int month) {
		this.Month = month;
	}
	public int getDay() {
		return Day;
	}
	public void setDay(int day) {
		this.Day = day;
	}
	public int getHour() {
		return Hour;
	}
	public void setHour(int hour) {
		this.Hour = hour;
	}
	public int getMinuts() {
		return Minuts;
	}
	public void setMinuts(int minuts) {
		this.Minuts = minuts;
	}
	public int getSecond() {
		return Second;
	}
	public void setSecond(int second) {
		this.Second = second;
	}
	public int getHour_To() {
		return Hour_To;
	}
	public void setHour_To(int hour_To) {
		this.Hour_To = hour_To;
	}
	public int getMinuts_To() {
		return Minuts_To;
	}
	public void setMinuts_To(int minuts_To) {
		this.Minuts_To = minuts_To;
	}
	public int getSecond_To() {
		return Second_To;
	}
	public void setSecond_To(int second_To) {
		this.Second_To = second_To;
	}
	public boolean getIsFiltering() {
		return IsFiltering;
	}
	public void setIsFiltering(boolean isFiltering) {
		this.IsFiltering = isFiltering;
	}

	public TransactionStatus getTransactionStatus() {
		return transactionStatus;
	}

	/**
	 * Any TransactionStatus passed in is stored, whatever the parameter name suggests.
	 */
	public void setTransactionStatus(TransactionStatus successStatus) {
		this.transactionStatus = successStatus;
	}

}
