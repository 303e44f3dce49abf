/*
 * A dialog with one switch per weekday that collects the chosen days as a bitmask: Sunday 1,
 * Monday 2, Tuesday 4, and so on up to Saturday 64. newInstance passes the day names to preselect,
 * and setListener must be called before the dialog is shown. Every switch change adjusts the mask,
 * and Save stays disabled while the mask is 0. Save reports the mask only when it is above zero;
 * Cancel reports nothing.
 */
package com.fenlaza.successpro.activity.contacts;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.fenlaza.successpro.R;

import java.util.ArrayList;

public class DaysOfWeekDialog extends DialogFragment implements CompoundButton.OnCheckedChangeListener
{
	DaysOfWeekDialogAdapterListener mAdapterListener;
	ArrayList<String> mDaysOfTheWeek;
	private Button mPositiveButton;
	/**
	 * Running bitmask of checked days. Each switch adds its bit when checked and subtracts it when
	 * unchecked, so Monday plus Wednesday gives 2 + 8 = 10, and the highest value, all seven days,
	 * is 127.
	 */
	private int savedValue = 0;


	/**
	 * Only the exact names "Sunday" through "Saturday" preselect a switch; any other string is
	 * ignored.
	 */
	public static DaysOfWeekDialog newInstance(ArrayList<String> days){
		DaysOfWeekDialog frag = new DaysOfWeekDialog();
       Bundle bundle = new Bundle();
       bundle.putStringArrayList("DAYS",days);
       frag.setArguments(bundle);
       return  frag;
	}

	public void setListener(DaysOfWeekDialogAdapterListener listener){
		this.mAdapterListener = listener;
	}



	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

		// Example: checking Sunday and then Friday gives 1 + 32 = 33, and unchecking Sunday
		// afterwards leaves 32.
		switch (compoundButton.getId()){
			case R.id.sw_sun:
				if (isChecked) savedValue++; else savedValue--;
				break;
			case R.id.sw_mon:
				if (isChecked) savedValue = savedValue + 2; else savedValue = savedValue - 2;
				break;
			case R.id.sw_tue:
				if (isChecked) savedValue = savedValue + 4; else savedValue = savedValue - 4;
				break;
			case R.id.sw_wed:
				if (isChecked) savedValue = savedValue + 8; else savedValue = savedValue - 8;
				break;
			case R.id.sw_thu:
				if (isChecked) savedValue = savedValue + 16; else savedValue = savedValue - 16;
				break;
			case R.id.sw_fri:
				if (isChecked) savedValue = savedValue + 32; else savedValue = savedValue - 32;
				break;
			case R.id.sw_sat:
				if (isChecked) savedValue = savedValue + 64; else savedValue = savedValue - 64;
				break;
			default:
				break;
		}

		// No dialog exists yet during the preselection in setDayViews, so then only the mask
		// changes and onShow sets the button state.
		final AlertDialog d = (AlertDialog)getDialog();
		if(d != null){
			Button positiveButton = d.getButton(AlertDialog.BUTTON_POSITIVE);
			if (savedValue == 0) positiveButton.setEnabled(false);
			else positiveButton.setEnabled(true);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A dialog that the system recreates, e.g. after the device is turned, has lost its
		// listener and so its row, and is closed.
		if (savedInstanceState != null && mAdapterListener == null) dismiss();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
    {

		// The "DAYS" list from newInstance is required, since it is read without a null check.
		mDaysOfTheWeek = getArguments().getStringArrayList("DAYS");
	    // Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_days_of_the_week, null);

		// set switch values
		setDayViews(view);

		builder.setView(view)
		.setTitle((getString(R.string.dow_title)))
		.setPositiveButton(R.string.save, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialogInterface, int i)
			{
				// The listener is set through setListener before the dialog is shown. An empty
				// selection is never reported.
				if (savedValue > 0)
				{
					mAdapterListener.onDaysOfWeekAdapterListener(savedValue);
				}
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialogInterface, int i)
			{
				// Dismissing here reports nothing, so the caller keeps its previous days.
				dialogInterface.dismiss();
			}
		});

		final AlertDialog dialog = builder.create();

		// This covers the case with no preselected days: the dialog opens with Save disabled until
		// a switch is turned on.
		dialog.setOnShowListener(new DialogInterface.OnShowListener()
		{
			@Override
			public void onShow(DialogInterface dialogInterface)
			{
				if (savedValue > 0)
				{
					dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
				}
				else
				{
					dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
				}
			}
		});

		return dialog;
	}


	/**
	 * This function sets the day views and listeners in the view
	 * @param view this is the view containing the day views
	 */
	private void setDayViews(View view) {

		// get the views in the view
		final Switch mSun = (Switch)view.findViewById(R.id.sw_sun);
		final Switch mMon = (Switch)view.findViewById(R.id.sw_mon);
		final Switch mTue = (Switch)view.findViewById(R.id.sw_tue);
		final Switch mWed = (Switch)view.findViewById(R.id.sw_wed);
		final Switch mThu = (Switch)view.findViewById(R.id.sw_thu);
		final Switch mFri = (Switch)view.findViewById(R.id.sw_fri);
		final Switch mSat = (Switch)view.findViewById(R.id.sw_sat);

		mSun.setOnCheckedChangeListener(this);
		mMon.setOnCheckedChangeListener(this);
		mTue.setOnCheckedChangeListener(this);
		mWed.setOnCheckedChangeListener(this);
		mThu.setOnCheckedChangeListener(this);
		mFri.setOnCheckedChangeListener(this);
		mSat.setOnCheckedChangeListener(this);

		for (int i=0; i < mDaysOfTheWeek.size(); i++)
		{
			if (mDaysOfTheWeek.get(i).equals("Sunday")) mSun.setChecked(true);
			if (mDaysOfTheWeek.get(i).equals("Monday")) mMon.setChecked(true);
			if (mDaysOfTheWeek.get(i).equals("Tuesday")) mTue.setChecked(true);
			if (mDaysOfTheWeek.get(i).equals("Wednesday")) mWed.setChecked(true);
			if (mDaysOfTheWeek.get(i).equals("Thursday")) mThu.setChecked(true);
			if (mDaysOfTheWeek.get(i).equals("Friday")) mFri.setChecked(true);
			if (mDaysOfTheWeek.get(i).equals("Saturday")) mSat.setChecked(true);
		}

	}

	/**
	 * Receives the selected days as a bitmask (Sunday = 1 up to Saturday = 64)
	 */
	public interface DaysOfWeekDialogAdapterListener {
		/**
		 * Called only from Save, with a value from 1 to 127.
		 */
		void onDaysOfWeekAdapterListener(int dayMask);
	}

}
