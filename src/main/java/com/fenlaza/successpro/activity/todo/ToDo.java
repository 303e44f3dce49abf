package com.fenlaza.successpro.activity.todo;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fenlaza.successpro.NavBarFragment;
import com.fenlaza.successpro.R;
import com.fenlaza.successpro.TabMain;
import com.fenlaza.successpro.commonutitlity.CommonFunctions;
import com.fenlaza.successpro.database.DatabaseOperations;

public class ToDo extends Fragment implements View.OnClickListener {

	private LinearLayout llCallDue, llTextDue;
	private Button btnTextDue, btnCallsDue;
	private DatabaseOperations dbOps;
	/**
	 * Filled by resume() and read by onClick(); they stay 0 until the first resume() call.
	 */
	private int countPastCalls = 0, countPastTexts = 0, countScheduleCalls = 0,
			countScheduleTexts = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		return inflater.inflate(R.layout.activity_to_do, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		NavBarFragment.setupNavBar(getResources().getString(R.string.todo2),
				null);
		// dbOps must exist, and init() must find the buttons, before resume() runs, because
		// resume() queries the database and writes to those buttons.
		dbOps = new DatabaseOperations(getActivity());
		init();
		resume();
	}

	/**
	 * Loads the past due and scheduled log counts and shows the past due
	 * counts on the buttons.
	 */
	private void resume() {
		dbOps.open();
		// The first argument picks calls (0) or texts (1), matching the task values onClick sends;
		// the second picks past-due (true) or scheduled (false) logs.
		countPastCalls = dbOps.getLogsCount(0, true);
		countPastTexts = dbOps.getLogsCount(1, true);
		countScheduleCalls = dbOps.getLogsCount(0, false);
		countScheduleTexts = dbOps.getLogsCount(1, false);

		// The connection is closed before any view work, so it is open only for the four queries.
		dbOps.close();
		// For example, 3 past-due calls gives the label "3 - ".
		btnCallsDue.setText(countPastCalls + " - ");
		btnTextDue.setText(countPastTexts + " - ");
	}

	/**
	 * This method will init the data information
	 */
	private void init() {
		llCallDue = (LinearLayout) getView().findViewById(R.id.ll_call_due);
		llTextDue = (LinearLayout) getView().findViewById(R.id.ll_text_due);
		btnTextDue = (Button) getView().findViewById(R.id.btn_text_due);
		btnCallsDue = (Button) getView().findViewById(R.id.btn_calls_due);

		llCallDue.setOnClickListener(this);
		llTextDue.setOnClickListener(this);

		// Only versions up to Lollipop get the tint applied in code.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
			Drawable textCalls = getResources().getDrawable(
					R.drawable.tag_bar);
			textCalls = DrawableCompat.wrap(textCalls);
			// mutate() keeps the tint from changing other users of the tag_bar resource.
			DrawableCompat.setTint(textCalls.mutate(), getResources()
					.getColor(R.color.background_todo_tint));
			// Both rows get the same tinted drawable object.
			llCallDue.setBackgroundDrawable(textCalls);
			llTextDue.setBackgroundDrawable(textCalls);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		bundle.putString("CALLED_FROM", "To Do");
		bundle.putBoolean("isPast", true);

		TabMain tabMain = (TabMain) getActivity();

		// Matched by view identity against the two rows init() registered.
		if (v == llTextDue) {
			if (countPastTexts > 0) {
				bundle.putString("heading",
						getResources().getString(R.string.past_due_texts));
				bundle.putInt("task", 1);
				tabMain.loadFragment(ToDoLogList.class, bundle, "todoListFragment");
			} else {
				CommonFunctions.displayToast(getActivity(), getResources()
						.getString(R.string.todo_list_no_info));
			}
		} else if (v == llCallDue) {
			if (countPastCalls > 0) {
				bundle.putString("heading",
						getResources().getString(R.string.past_due_calls));
				bundle.putInt("task", 0);
				tabMain.loadFragment(ToDoLogList.class, bundle, "todoListFragment");
			} else {
				CommonFunctions.displayToast(getActivity(), getResources()
						.getString(R.string.todo_list_no_info));
			}
		}

	}

}
