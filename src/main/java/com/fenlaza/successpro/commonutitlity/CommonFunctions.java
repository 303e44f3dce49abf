/*
 * Gathers static helpers used across the app: UI feedback through toasts, dialogs and snackbars;
 * parsing, reformatting and relative display of date strings; connectivity checks; small local
 * database reads and writes; and launching SMS, call and email intents for a stored log entry.
 * Date helpers build a new SimpleDateFormat on each call rather than sharing one, and most of them
 * catch parse errors and return null, the input, an empty string or zero instead of throwing. The
 * three network helpers check isOnline first and then hand GetHttpResponse a key map holding a
 * "case" value and the app ID. Weekday sets are stored as a seven-bit mask that getStepDaysList
 * and getStepDaysListValue translate into day names, and specialty tracks round-trip through a
 * pipe-and-comma string.
 */
package com.fenlaza.successpro.commonutitlity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NotificationCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.telephony.SmsManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlaza.successpro.R;
import com.fenlaza.successpro.bean.Contact;
import com.fenlaza.successpro.bean.Country;
import com.fenlaza.successpro.bean.Logs;
import com.fenlaza.successpro.bean.SpecialtyTrack;
import com.fenlaza.successpro.bean.TimeZoneModel;
import com.fenlaza.successpro.database.DatabaseOperations;
import com.fenlaza.successpro.networkoperations.GetHttpResponse;

import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;

public class CommonFunctions {
	/**
	 * Log tag used by viewLargeResponse; the date helpers log under their own tag strings instead.
	 */
	private static final String TAG = "CommonFunctions";
	/**
	 * The three patterns accepted by getEpochTime and tried in this order by prettyFormatDateTime;
	 * the two timed patterns differ only in the date separator, and NO_TIME_FORMAT has no time
	 * part.
	 */
	public static final String ALT_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String MYSQL_FORMAT = "yyyy/MM/dd HH:mm:ss";
	public static final String NO_TIME_FORMAT = "yyyy-MM-dd";

    public static void setValue(String...x) {
        for(String y:x) {
        }
    }

	/**
	 * this method is used to show the user friendly toast
	 * 
	 * @param context
	 * @param msg
	 */
	@SuppressLint("InflateParams")
	public static void showCustomToast(Context context, String msg) {

		// The cast requires an Activity context, so an application or service context throws
		// ClassCastException here; the inflated layout must contain a TextView with id tv_toast.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View toastRoot = inflater.inflate(R.layout.toast, null);
        TextView tv = (TextView) toastRoot.findViewById(R.id.tv_toast);

		// set message
		tv.setText(msg);
        // A Toast made with the constructor has no view of its own, so setView must come before
        // show.
        Toast toast = new Toast(context);
		toast.setView(toastRoot);
		// set toast position
		toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL,
				0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();

	}

	/**
	 * this method is used to show simple toast
	 * 
	 * @param context
	 * @param msg
	 */
	public static void displayToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

	}

	/**
	 * this method is used to show simple alert dialog
	 * 
	 * @param context
	 * @param msg
	 */
	public static void displayAlert(Context context, String msg) {
		// Cancelable is false, so back presses and outside touches do not close the dialog and the
		// user closes it with the OK button; the builder needs a context that can show windows,
		// normally an Activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msg);
		builder.setCancelable(false);
		builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

        AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * this method is used to show the msg in the view
	 * 
	 * 
	 * @param view
	 * @param msg
	 */
	public static void displaySnackbarMessage(View view, String msg) {
        // The view is used to find a parent to attach the snackbar to; the message stays for the
        // long duration.
        Snackbar snackbar = Snackbar.make(view, msg, Snackbar.LENGTH_LONG);
		snackbar.show();
	}
	
	/**
	 * Parses date with the given pattern in the default locale and time zone and returns the
	 * parsed Date, or null after printing the stack trace when parsing fails.
	 */
	public static Date convertStringToDate(String givenFormat, String date){
		 
        DateFormat df      = new SimpleDateFormat(givenFormat);
        Date startDate = null;

        Calendar cal=Calendar.getInstance();

		try {
			startDate = df.parse(date);
			
			cal.set(startDate.getYear(),startDate.getMonth(),startDate.getDate(),startDate.getHours(),startDate.getMinutes());
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
        return startDate;
	}
	/**
	 * Returns null when formatting throws, for example on a null date; an invalid pattern throws
	 * from the constructor, which sits outside the try.
	 */
	public static String convertDateToString(String givenFormat, Date date){
		 
        DateFormat df      = new SimpleDateFormat(givenFormat);
        String startDate = null;

		try {
			startDate = df.format(date);
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
        return startDate;
	}
	
	/**
	 * Returns the week holding currentDate as [start, end], using currentDate's first day of week.
	 * The offset back to that first day is wrapped into 0..6: for a Wednesday (4) with Sunday (1)
	 * first, (4 + 7 - 1) % 7 = 3, so start moves back three days to Sunday and end is six days
	 * later, Saturday. Both results keep currentDate's time of day rather than midnight.
	 */
	public static Calendar[] getStartDateEndDate(Calendar currentDate){
 		Calendar[] dateArray = new Calendar[2];
    	int firstDayOfWeek  = currentDate.getFirstDayOfWeek();
		System.out.println(firstDayOfWeek);

		// Working on a new Calendar leaves the caller's currentDate unchanged.
		Calendar startDate  = Calendar.getInstance();
		startDate.setTime(currentDate.getTime());
		int days   = (startDate.get(Calendar.DAY_OF_WEEK) + 7 -  firstDayOfWeek)%7;
		startDate.add(Calendar.DATE, -days);

		Calendar endDate = Calendar.getInstance();
		endDate.setTime(startDate.getTime());
		endDate.add(Calendar.DATE,6);
		
		dateArray[0] = startDate;
		dateArray[1] = endDate;
		return dateArray;
	}
	
	/**
	 * Compares the week number and the year field from the default Calendar, so week boundaries
	 * follow the default locale's first day of week.
	 */
	public static boolean isDateInCurrentWeek(Date date) {
		    Calendar currentCalendar = Calendar.getInstance();
		    int week = currentCalendar.get(Calendar.WEEK_OF_YEAR);
		    int year = currentCalendar.get(Calendar.YEAR);
		    Calendar targetCalendar = Calendar.getInstance();
		    targetCalendar.setTime(date);
		    int targetWeek = targetCalendar.get(Calendar.WEEK_OF_YEAR);
		    int targetYear = targetCalendar.get(Calendar.YEAR);
		    return week == targetWeek && year == targetYear;
		}
	 
	/**
	 * date must be in yyyy/MM/dd form; only month and year are compared with today, so any day of
	 * the current month gives true.
	 */
	public static boolean isDateInCurrentMonth(String date){
		 boolean isInSameMonth = false;
		 Calendar currentDate = Calendar.getInstance();
		 Date mDate = convertStringToDate("yyyy/MM/dd", date);
		 
		 Calendar cal=Calendar.getInstance();
		 cal.setTime(mDate);
		 
		 if(cal.get(Calendar.MONTH) == currentDate.get(Calendar.MONTH) && cal.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR))
			 isInSameMonth = true;
		
		 return isInSameMonth;
	}
	
	
	

	/**
	 * this method is used to check the network connectivity
	 * 
	 * @param ctx
	 * @return true if a network is connected or connecting
	 */
	public static boolean isOnline(Context ctx) {
        // Looks at the active network only, which needs the ACCESS_NETWORK_STATE permission; with
        // no active network the result is false.
        ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}
	
	

	/**
	 * this method is used to download the images in bitmap from url
	 * 
	 * @param url
	 * @return bitmap
	 */
	public static Bitmap getBitmap(String url) {
        // Downloads synchronously on the calling thread, so it must not run on the main thread,
        // where Android throws NetworkOnMainThreadException. Any failure, including a bad URL, an
        // I/O error or data that cannot be decoded, gives null.
        Bitmap bitmap;
		try {
            InputStream is = (InputStream) new URL(url).getContent();
            bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			bitmap = null;
		}
		return bitmap;
	}
	
	
	/**
	 * this method is used to get the timezone
	 * 
	 * @param context
	 * @return timezone list
	 */
	public static ArrayList<String> getTimezoneByCountry(String countryCode,Context context) {
		
		// Loads every row of the time zone table and filters in memory by exact, case-sensitive
		// country code; countryCode must not be null because equals is called on it, and an
		// unknown code gives an empty list.
		ArrayList<String> timeZoneNames = new ArrayList<String>();
		
		DatabaseOperations dbops = new DatabaseOperations(context);
		timeZoneNames.clear();
		//Get TimeZone ID Names from Timezone Database
		dbops.open();
		// The database is opened just for this read and closed before filtering, since the
		// filtering works on the list already in memory.
		ArrayList<TimeZoneModel> timeZoneList = dbops.getAllTimeZones(); 
		dbops.close();
		
		for(int i = 0; i < timeZoneList.size(); i++) {
			
			if(countryCode.equals(timeZoneList.get(i).getCountryCode())){
				String zoneName = timeZoneList.get(i).getZoneName();
				timeZoneNames.add(zoneName);
			}
		}
		return timeZoneNames;
	}
	
	
	
	/**
	 * this method is used to change the format of date
	 * 
	 * @param requiredformat	required date format
	 * @param date  date which had to change var
	 * @param givenFormat	given format of date
	 * @return changed date
	 */
	@SuppressLint("SimpleDateFormat")
	public static String changeDateFormat(String requiredformat,String date,String givenFormat){
        // Parses with givenFormat, then formats with requiredformat:
        // changeDateFormat("dd/MM/yyyy", "2015/09/18", "yyyy/MM/dd") gives "18/09/2015". On a
        // parse failure the original string comes back unchanged, so a failed conversion looks the
        // same as input that was already in the target form.
        SimpleDateFormat sdf = new SimpleDateFormat(requiredformat);
        String changedDate = null;
		try {
            Date givenDate = new SimpleDateFormat(givenFormat).parse(date);
            changedDate = sdf.format(givenDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if(changedDate == null)
			changedDate = date;
		return changedDate;
	}

	/**
	 * used to log a large api response in chunks
	 * 
	 * @param response
	 */
	public static void viewLargeResponse(String response) {
        // Logcat cuts off long entries, so the text is written in 1000-character slices. For a
        // 2500-character response the loop runs i = 0..2, logging 0-1000, 1000-2000 and 2000-2500,
        // with end clamped to the length; when the length is an exact multiple of 1000 the last
        // pass logs an empty slice.
        int maxLogSize = 1000;
		for (int i = 0; i <= response.length() / maxLogSize; i++) {
		    int start = i * maxLogSize;
		    int end = (i + 1) * maxLogSize;
		    end = end > response.length() ? response.length() : end;
		    Log.v(TAG, response.substring(start, end));
		}
	}
	
	
	
	/**
	 * Decodes a weekday bit mask into day names by greedy subtraction from the largest bit down.
	 * For 37 it takes 32 (Friday) leaving 5, skips 16 and 8, takes 4 (Tuesday) leaving 1, skips 2
	 * and takes 1 (Sunday), giving Friday, Tuesday, Sunday in that order. Zero is treated as 127,
	 * all seven days.
	 */
	public static ArrayList<String> getStepDaysListValue(int value){
		
		ArrayList<String> daysList = new ArrayList<String>();
		
		// Reverse order is required: greedy subtraction decodes correctly only when larger bits
		// are tried first, whereas ascending order would take Sunday and then Monday out of 37.
		Map<Integer, String> daysMap = getStepDaysList(true);
		
		if(value == 0)
			value = 127;
		
		for (Map.Entry<Integer, String> stepDays : daysMap.entrySet()) {
	       
	    if(value >= stepDays.getKey()){
	    	value = value - stepDays.getKey();
	    	daysList.add(stepDays.getValue());
	    }
	       
	      }
		
		return daysList;
		
	}
	
	/**
	 * Each day has its own power-of-two key, Sunday = 1 through Saturday = 64, so any set of days
	 * sums to a unique value from 1 to 127; the TreeMap keeps keys ascending, or descending when
	 * isReverseOrder is true.
	 */
	public static Map<Integer, String> getStepDaysList(boolean isReverseOrder) {
        Map<Integer, String> myMap;
        if(isReverseOrder)
			myMap = new TreeMap<Integer, String>(Collections.reverseOrder());
		else
			myMap = new TreeMap<Integer, String>();
		
	    myMap.put(1, "Sunday");
		myMap.put(2, "Monday");
		myMap.put(4, "Tuesday");
		myMap.put(8, "Wednesday");
		myMap.put(16, "Thursday");
		myMap.put(32, "Friday");
		myMap.put(64, "Saturday");
		
		return myMap;
	    
	}
	
	/**
	 * this method is used to selected the days
	 * 
	 * @param mContext
	 */
	public static void setDaysHighlighted(Context mContext, ImageView iv, int drawId){
		// On API 22 and above the tint list recolors the view's existing background and drawId is
		// not read; on older releases the drawable drawId is loaded, wrapped for compat tinting
		// and set as the background.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
		    iv.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.app_secondary_color)));
		else{
            Drawable draw = mContext.getResources().getDrawable(drawId);
            draw = DrawableCompat.wrap(draw);
			// mutate() gives this drawable its own state, so tinting it does not recolor other
			// views that loaded the same resource.
			DrawableCompat.setTint(draw.mutate(), mContext.getResources()
					.getColor(R.color.app_secondary_color));
			iv.setBackgroundDrawable(draw);
		}
	}
	
	/**
	 * Mirrors setDaysHighlighted with the black color, so the pair switches a day view between the
	 * two tints along the same two API paths.
	 */
	public static void clearDaysHighlighted(Context mContext, ImageView iv, int drawId){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
		    iv.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.black)));
		else{
            Drawable draw = mContext.getResources().getDrawable(drawId);
            draw = DrawableCompat.wrap(draw);
			DrawableCompat.setTint(draw.mutate(), mContext.getResources()
					.getColor(R.color.black));
			iv.setBackgroundDrawable(draw);
		}
	}
	
	/**
	 * this method is used to get the epoch time
	 * 
	 * @param date ,dateFormat
	 * @return epoch time
	 */
	public static long getEpochTime(String date, String format) {
	    // Returns milliseconds since the epoch, parsed in the device's default time zone with the
	    // US locale; format must equal one of the three class constants, compared with equals. In
	    // a UTC zone, "1970-01-02" with NO_TIME_FORMAT gives 86,400,000. A parse failure is logged
	    // and gives 0, so 0 stands both for an unparsable date and for the epoch itself.
	    try {
            SimpleDateFormat formatter = null;
			if(format.equals(MYSQL_FORMAT))
				 formatter = new SimpleDateFormat(MYSQL_FORMAT,Locale.US);
			else if (format.equals(ALT_FORMAT)){
				formatter = new SimpleDateFormat(ALT_FORMAT,Locale.US);
			} else if (format.equals(NO_TIME_FORMAT)){
				formatter = new SimpleDateFormat(NO_TIME_FORMAT,Locale.US);
			}
            Date gmt = formatter.parse(date);
            return gmt.getTime();
	    } catch (ParseException ex) {
            Log.e("Date Parse Exception", " From getEpochTime" + ex.toString());
            return 0;
        }
	}

	/**
	 * this method is used for pretty formating date time
	 * 
	 * @param dateToParse
	 * @return formatted date
	 */
	public static String prettyFormatDateTime(String dateToParse) {
        // Turns a date string into a short label relative to now: the time as hh:mm a for today,
        // "Yesterday", the weekday name for other days of this Sunday-based week, and a full
        // numeric date otherwise. If no pattern parses, dateParsed stays null, the exception that
        // follows is caught and an empty string is returned.
        Locale locale = Locale.US;
        String newDateString = "";
		try {
            String[] formatStrings = {ALT_FORMAT, MYSQL_FORMAT, NO_TIME_FORMAT};
            Date dateParsed = null;
			// Because ALT_FORMAT is tried first, a dash string with a time keeps its time;
			// NO_TIME_FORMAT would accept it too but drop the time, since parse ignores trailing
			// text. The first successful parse ends the loop.
			for (String aFormatStrings : formatStrings) {
				try {
			        dateParsed = new SimpleDateFormat(aFormatStrings)
								.parse(dateToParse);
			        break;
			    } catch (ParseException pe) {
                    Log.e("Date Parse Exception", " From prettyFormatDateTime" + pe.toString());
                }
			}

            Calendar now = Calendar.getInstance();
            Calendar relativeDate = Calendar.getInstance();
            Calendar yesterday = Calendar.getInstance();
            Calendar tomorrow = Calendar.getInstance();
            // sundayCal moves to midnight on the Sunday of the current week; setting the first day
            // of week beforehand keeps the DAY_OF_WEEK change inside a Sunday-to-Saturday week.
            Calendar sundayCal = Calendar.getInstance();
			relativeDate.setTimeInMillis(dateParsed.getTime());
			yesterday.add(Calendar.DAY_OF_YEAR, -1);
			tomorrow.add(Calendar.DAY_OF_YEAR, 1);
			sundayCal.setFirstDayOfWeek(Calendar.SUNDAY);
			sundayCal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			sundayCal.set(Calendar.HOUR_OF_DAY, 0);
			sundayCal.set(Calendar.MINUTE, 0);
			sundayCal.set(Calendar.SECOND, 0);
			sundayCal.set(Calendar.MILLISECOND, 0);
            Date thisSunday = sundayCal.getTime();
            // 7 * 24 * 60 * 60 * 1000 is 604,800,000 ms, one week, which still fits in an int.
            Date nextSunday = new Date(thisSunday.getTime() + (7 * 24 * 60 * 60 * 1000));

            Boolean isToday = (now.get(Calendar.YEAR) == relativeDate.get(Calendar.YEAR)) && (now.get(Calendar.DAY_OF_YEAR) == relativeDate
					.get(Calendar.DAY_OF_YEAR));
            // Both comparisons are strict, so a date exactly at this Sunday's midnight is not
            // counted as this week.
            Boolean isThisWeek = dateParsed.after(thisSunday) && dateParsed.before(nextSunday);
            Boolean isYesterday = (relativeDate.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)) && (relativeDate.get(Calendar.DAY_OF_YEAR) 
					== yesterday.get(Calendar.DAY_OF_YEAR));
			Boolean isTomorrow = (relativeDate.get(Calendar.YEAR) == tomorrow.get(Calendar.YEAR)) && (relativeDate.get(Calendar.DAY_OF_YEAR) 
					== tomorrow.get(Calendar.DAY_OF_YEAR));

            SimpleDateFormat todayFormat = new SimpleDateFormat("hh:mm a",
					locale);
			// The checks run in this order, so today and yesterday take precedence over the
			// weekday label even when they fall in this week.
			if (isToday) {
				newDateString = todayFormat.format(dateParsed);
			} else if (isYesterday) {
				newDateString = "Yesterday";
			} else if (isThisWeek) {
                SimpleDateFormat thisWeek = new SimpleDateFormat("EEEE", locale);
                newDateString = thisWeek.format(dateParsed);
            } else {
                SimpleDateFormat thisMonth;
                // locale is set to Locale.US above, so the month-first pattern is the one used,
                // giving for example 09/18/2015.
                if(locale == Locale.US)
					thisMonth = new SimpleDateFormat("MM/dd/yyyy", locale);
				else
					thisMonth = new SimpleDateFormat("dd/MM/yyyy", locale);

				newDateString = thisMonth.format(dateParsed);

			}
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		return newDateString;
	}
	
	
	/**
	 * this method is used to get the current date and time in the format specified.
	 * 
	 * @param CURRENT_FORMAT  format in which date need to be give eg: 2015-09-18 10:12:45
	 * @return  current date and time in the format specified.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getCurrentDateTime(String CURRENT_FORMAT) {
        // Formats the current moment in the default locale and time zone, for example 2015/09/18
        // 10:12:45 with MYSQL_FORMAT; an invalid pattern throws from the constructor, which sits
        // outside the try.
        String newDateString = "";
        SimpleDateFormat sdf = new SimpleDateFormat(CURRENT_FORMAT);
        Date now = new Date();
		try {
			newDateString = sdf.format(now);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newDateString;
	}

	
	
	/**
	 * this method is used to get the current date and time plus hours in the yyyy/MM/dd HH:mm:ss format.
	 * 
	 * @param hour  number of hours to add to the current time
	 * @return  current date and time plus the given hours.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getAdditionCurrentDateTime(int hour) {
        // Adding to HOUR_OF_DAY rolls over into later days, so 30 hours from 22:00 gives 04:00 two
        // days later; a negative hour moves back in time.
        String newDateString = "";
        SimpleDateFormat sdf = new SimpleDateFormat(MYSQL_FORMAT);
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.HOUR_OF_DAY, hour);
        Date now = cal.getTime();
		try {
			newDateString = sdf.format(now);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newDateString;
	}
	
	
	/**
	* This method converts a date string from one format to another
	* @param date
	* @return converted date, or the given date if it cannot be parsed
	* 
	*/
	@SuppressLint("SimpleDateFormat")
	public static String getdateOnCalendar( String date ,String CURRENT_FORMAT, String NEW_FORMAT){
		
		// date is reassigned only after both the parse and the format succeed, so a failure
		// returns the argument as given.
		SimpleDateFormat sdf = new SimpleDateFormat(CURRENT_FORMAT);
		SimpleDateFormat NewFormat = new SimpleDateFormat(NEW_FORMAT);
        Date dates;
		try {
				dates = sdf.parse(date);
				date = NewFormat.format(dates);
			} catch (Exception e){ 
				e.printStackTrace();
			 }
		   return date;

      }
	
	/**
	 * Returns the parsed Date, or null when date does not match givenFormat.
	 */
	public static Date returnDate( String date ,String  givenFormat){
		Date givenDate = null;
		try {		
           givenDate = new SimpleDateFormat(givenFormat).parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		};
		
		return givenDate;
		
	}
	
	
	/**
	 * this method is used format the date in required format
	 * @param time
	 * @return date
	 */
	public static String parseDateFormat(String time, String outputPattern) {
		// Input is always read as MYSQL_FORMAT, so a dash string such as one in ALT_FORMAT fails
		// to parse and the result is null.
		String inputPattern = MYSQL_FORMAT;
		SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
		SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
		Date date = null;
        String formattedDate = null;

		try {
			date = inputFormat.parse(time);
			formattedDate = outputFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return formattedDate;
	}
	
	public static String parseDateFromOtherFormat(String date) {
        // Reorders a slash date from year-first to day-first, for example 2015/09/18 to
        // 18/09/2015; a time after the date is ignored, and a string that does not start with a
        // valid slash date gives null.
        SimpleDateFormat input = new SimpleDateFormat("yyyy/MM/dd");
        SimpleDateFormat output = new SimpleDateFormat("dd/MM/yyyy");
        String formattedDate;
		try {
				Date changeDate = input.parse(date);
				 formattedDate = output.format(changeDate);
			} catch (ParseException ex) {
				ex.printStackTrace();
				formattedDate = null;
			}
		return formattedDate;
	}
	
	public static String getTodayWithTime(){
		
		// Gives the same layout as ALT_FORMAT; Locale.ENGLISH keeps digits and separators
		// independent of the device language.
		Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

		return dateFormat.format(date);

	}
	
	@SuppressLint("SimpleDateFormat")
	public static String getOnlyDate(Date now){
        String newDateString = "";
        // Keeps only the date part, in the slash form that isDateInCurrentMonth parses.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		try {
			newDateString = sdf.format(now);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newDateString;
	}
	
	
	
	public static void checkExpiry(Context context,GetHttpResponse.HttpResponseListener act, int ACCOUNT_EXPIRE_API){
		
		// When offline nothing happens: no message is shown and the listener is not called. The
		// request carries the saved USER_ID, or an empty string if none was stored, and
		// ACCOUNT_EXPIRE_API is passed through as the request code.
		if (CommonFunctions.isOnline(context)) {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            HashMap<String, String> keyMap = new HashMap<String, String>();
			keyMap.put("loginid",prefs.getString("USER_ID", ""));
			keyMap.put("case","checkAccountValidation");
			keyMap.put("appid",getAppId(context));
            new GetHttpResponse(context, act, ACCOUNT_EXPIRE_API,false).execute(keyMap);
			
			
		}
	}
	
	/**
	 * Same flow as checkExpiry with the ranking_users case and RANK_API as the request code;
	 * offline calls do nothing.
	 */
	public static void getCurrentRankDetail(Context context,GetHttpResponse.HttpResponseListener act, int RANK_API){
		
		if (CommonFunctions.isOnline(context)) {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            HashMap<String, String> keyMap = new HashMap<String, String>();
			keyMap.put("loginid",prefs.getString("USER_ID", ""));
			keyMap.put("case","ranking_users");
			keyMap.put("appid",getAppId(context));
            new GetHttpResponse(context, act, RANK_API,false).execute(keyMap);
			
			
		}
	}
	
	

	/**
	 * this method is used to resend the events
	 * 
	 * @param ctx
	 * @param listener	http response interface
	 * @param logId ID of the log
	 * @param RESEND_EVENT_API
	 * @param resend	for sending event
	 */
	public static void resendEvent(Context ctx, GetHttpResponse.HttpResponseListener listener,String logId, int RESEND_EVENT_API, boolean resend) {
		// Unlike checkExpiry, an offline call shows an alert instead of returning silently.
		if (isOnline(ctx)) {

		// The log's local date and time are updated before the request is sent, whatever the
		// request's later outcome.
		updateLogDate(ctx,logId);
            HashMap<String, String> mKeyValue = new HashMap<String, String>();
			if(resend)
				mKeyValue.put("case", "resendEvent");
			else
				mKeyValue.put("case", "sendEventNow");
			mKeyValue.put("appid", getAppId(ctx));
			mKeyValue.put("log_id",logId);
            new GetHttpResponse(ctx,listener,RESEND_EVENT_API,true).execute(mKeyValue);

        } else {
			displayAlert(ctx, ctx.getResources().getString(R.string.check_internet_connection));
		}
	}
	
	/**
	 * this method is used get the app ID
	 * 
	 * @param ctx
	 * @return	app ID
	 */
	public static String getAppId(Context ctx) {
		return ctx.getResources().getString(R.string.app_id);
	}
	
	/**
	 * this method is used save the updated date
	 * 
	 * @param ctx
	 * @param logId ID of the log
	 */
	private static void updateLogDate(Context ctx, String logId) {
		// Splits the MYSQL_FORMAT timestamp on its single space into a date part and a time part,
		// such as 2015/09/18 and 10:12:45, passed as separate values. Any exception is ignored, so
		// a database error here does not stop resendEvent from sending its request.
		try {
            String[] datetime = getCurrentDateTime(MYSQL_FORMAT).split(" ");
            DatabaseOperations dbOps = new DatabaseOperations(ctx);
			dbOps.open();
			dbOps.updatelogDate(logId, datetime[0], datetime[1]);
			dbOps.close();
		} catch (Exception ignored) {
		}
	}
	
	/**
	 * divideMessage splits text longer than one SMS into parts, and sendMultipartTextMessage sends
	 * them together without sent or delivery callbacks. Unlike the other methods here this is an
	 * instance method, and it needs the SEND_SMS permission.
	 */
	public void sendLongSMS(String msg, String phone) {

        SmsManager smsManager = SmsManager.getDefault();
        ArrayList<String> parts = smsManager.divideMessage(msg);
		smsManager.sendMultipartTextMessage(phone, null, parts, null, null);

	}
	
	/**
	 * this method is used to send the data to the tasks
	 * 
	 * @param ctx
	 * @param logId ID of the log
	 * @param logData
	 */
	public static void doit(Context ctx,String logId,Logs logData) {
		// getData from logsDataBase
        DatabaseOperations dbOps = new DatabaseOperations(ctx);
		// logId must have a linked contact, since logContact is dereferenced in every branch
		// below.
		dbOps.open();
		Contact logContact = dbOps.getContactDataByLogId(logId);
		dbOps.close();

		// task ids: 1 = sms, 0 = call, 2 = email
		if (logData.getTaskId() == 1) {

            // ACTION_SEND with an smsto: URI addresses the message to the contact's phone.
            String uri = "smsto:" + logContact.getPhone();
            Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse(uri));
			if (logData.getMessage() != null) {

                String message = logData.getMessage();
				// Html.fromHtml turns the stored HTML into plain text with list tags handled by
				// ListTagHandler, and unescapeJava then turns escape sequences such as \n into
				// real characters; if unescaping fails the HTML-stripped text is kept.
				message = "" + Html.fromHtml(message,null, new ListTagHandler());

				try{
					message = StringEscapeUtils.unescapeJava(message);
				}catch (Exception e){}

				intent.putExtra(Intent.EXTRA_TEXT, message);
            }
			// setType alone would clear the smsto: data, and with it the recipient.
			intent.setDataAndType(intent.getData(), "text/plain");
			ctx.startActivity(intent);
        } else if (logData.getTaskId() == 0) {
			// ACTION_CALL dials at once and needs the CALL_PHONE permission; when the contact has
			// no phone number nothing is started.
			if (logContact.getPhone() != null) {

                String url = "tel:" + logContact.getPhone();
                Intent newintent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
				ctx.startActivity(newintent);
			}
		} else if (logData.getTaskId() == 2) {

			if (logContact.getEmail() != null) {
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
				// The message/rfc822 type narrows the chooser to apps that handle email.
				i.setType("message/rfc822");
				i.putExtra(android.content.Intent.EXTRA_EMAIL,
						new String[] { logContact.getEmail() });

                String subject = logData.getSubject();

                String message = logData.getMessage();

				i.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
				if (message != null)
					i.putExtra(android.content.Intent.EXTRA_TEXT, "" + Html.fromHtml(message, null,
							new ListTagHandler()));
				// If no app can send the mail, a toast is shown in place of the chooser.
				try {
					ctx.startActivity(Intent.createChooser(i, ctx.getResources().getString(R.string.common_funct_mail)));

				} catch (ActivityNotFoundException ex) {
					Toast.makeText(ctx, ctx.getResources().getString(R.string.common_funct_email), Toast.LENGTH_SHORT).show();
				}

            
			}
		}
	}
	
	/**
	 * Renders message as HTML, then auto-links phone numbers, web and email addresses and map
	 * addresses only when the message has no <a tag, because Linkify.addLinks removes existing URL
	 * spans and would erase the HTML links.
	 */
	public static void showMessageNote(String message,  TextView view){
		
		view.setText(Html.fromHtml(message, null,new ListTagHandler()));

		if(!message.contains("<a"))
			Linkify.addLinks(view, Linkify.PHONE_NUMBERS
					| Linkify.WEB_URLS	| Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);

		
		// LinkMovementMethod makes the link spans respond to taps; setMovementMethod turns
		// focusable and clickable on, so those flags are switched off again afterwards, which is
		// why they come after this call.
		view.setMovementMethod(LinkMovementMethod.getInstance());
		
		view.setFocusable(false);
		view.setClickable(false);
		view.setLongClickable(false);
		
		
	}
	
	public static void closeKeyboard(View view, Context context){
		if(view != null){
            // A null view is ignored; otherwise the soft keyboard attached to the view's window is
            // hidden.
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
	}

	/**
	 * With a country regex the whole code must match, ignoring case; without one, any code of 3 to
	 * 9 characters passes, so "12" fails and "12345" passes.
	 */
	public static boolean isPostalCodeValid(String postalCode, Country country) {
        boolean check;
        if (country.getPostalCodeRegex() != null) {
            Pattern pattern = Pattern.compile(country.getPostalCodeRegex(),
					Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(postalCode);
            check = matcher.matches();
		} else
			check = postalCode.length() >= 3 && postalCode.length() < 10;

		return check;
	}
	
    public static NotificationCompat.Builder showNotificationUsingBuilder(Context context, String message, String title, boolean cancel){
		
        // Returns the builder unbuilt, so the caller still builds and posts the notification;
        // BigTextStyle shows the full message when expanded, the title is set only when not null,
        // and auto-cancel only when cancel is true.
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_not_large);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context)
                        .setLargeIcon(largeIcon)
                        .setColor(context.getResources().getColor(R.color.notification_small_color))
                        .setSmallIcon(R.drawable.icon_not_small)
                        .setContentText(message)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(message));



        if(cancel)
			builder.setAutoCancel(true);
		
		if(title != null)
			builder.setContentTitle(title);
		
		return builder;
		
	}
	
	
	/**
	 * Writes each track as serial,status,date,stepDays and joins records with |, the form
	 * getSpecialtyFromString reads back: two tracks give "A,1,d1,3|B,0,d2,5", and an empty list
	 * gives an empty string. Field values must not contain commas or pipes, or the parser would
	 * split them in the wrong places.
	 */
	public static String setSpecialtyFromList(ArrayList<SpecialtyTrack> trackList){
		
			StringBuilder builder = new StringBuilder(trackList.size());
			
			for (int i = 0; i < trackList.size(); i++) {
			    builder.append(trackList.get(i).getSerial());
			    builder.append(",");
			    builder.append(trackList.get(i).getStatus());
			    builder.append(",");
			    builder.append(trackList.get(i).getmDate());
			    builder.append(",");
			    builder.append(trackList.get(i).getStepDays());
			    builder.append("|");
			}

			String special = builder.toString();
			
			 // Drop final separator
			 if (!special.isEmpty())
				 special = special.substring(0, special.length() - 1);
			
			
			return special;
	}
	
	/**
	 * Parses "serial,status,date,stepDays" records joined by "|", which is the format
	 * setSpecialtyFromList writes. Null input gives null, not an empty list; an empty string gives
	 * an empty list. Every record needs four fields, and the fourth must be an integer.
	 */
	public static ArrayList<SpecialtyTrack> getSpecialtyFromString(String tracks){
		
		ArrayList<SpecialtyTrack> trackList = new ArrayList<SpecialtyTrack>();

		if(tracks != null){
			// Pattern.quote is needed because split takes a regex, and a bare | would match the
			// empty string at every position.
			ArrayList<String> firstSep = new ArrayList<String>(
					Arrays.asList(tracks.split(Pattern.quote("|"))));

			for (int i = 0; i < firstSep.size(); i++) {

				String str = firstSep.get(i);
				// Empty records, such as those left by doubled separators, are skipped rather than
				// parsed.
				if (str.isEmpty())
					continue;
				// A record with fewer than four fields throws ArrayIndexOutOfBoundsException and a
				// non-numeric fourth field throws NumberFormatException, neither caught; split
				// also drops trailing empty fields, so "A,1,," yields only two.
				String[] sep = str.split(",");

                SpecialtyTrack specialtyTrack = new SpecialtyTrack();
				specialtyTrack.setSerial(sep[0]);
				specialtyTrack.setStatus(sep[1]);
				specialtyTrack.setmDate(sep[2]);
				specialtyTrack.setStepDays(Integer.parseInt(sep[3]));

				trackList.add(specialtyTrack);

			}
		}else
			trackList = null;
		
		return trackList;
	}
	
	/**
	 * Same parsing as the one-argument overload, with each track also given the passed contact ID
	 * and inactive value; null tracks gives null and an empty string gives an empty list.
	 */
	public static ArrayList<SpecialtyTrack> getSpecialtyFromString(
			String tracks, String contactId, String inActive) {

		ArrayList<SpecialtyTrack> trackList = new ArrayList<SpecialtyTrack>();

		if (tracks != null) {
			ArrayList<String> firstSep = new ArrayList<String>(
					Arrays.asList(tracks.split(Pattern.quote("|"))));

			for (int i = 0; i < firstSep.size(); i++) {

				String str = firstSep.get(i);
				if (str.isEmpty())
					continue;
				String[] sep = str.split(",");

                SpecialtyTrack specialtyTrack = new SpecialtyTrack();
				specialtyTrack.setSerial(sep[0]);
				specialtyTrack.setStatus(sep[1]);
				specialtyTrack.setmDate(sep[2]);
				specialtyTrack.setStepDays(Integer.parseInt(sep[3]));

				specialtyTrack.setmContactId(contactId);
				specialtyTrack.setInactive(inActive);

				trackList.add(specialtyTrack);

			}
		} else
			trackList = null;

		return trackList;
	}
	
	 /**
	  * Takes two millisecond timestamps and returns whole days between them, truncated toward
	  * zero: 36 hours (129,600,000 ms) gives 1, and a saved time later than current gives a
	  * negative count.
	  */
	 public static long comapreTimeToDays(long current,long saved) {

	        long result = current - saved;
	        
	        return TimeUnit.MILLISECONDS.toDays(result); 
	 }

}
