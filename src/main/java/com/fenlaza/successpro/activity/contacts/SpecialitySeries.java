/*
 * Lets the user pick one series and any of its statuses for a contact, then passes the picks on
 * through a bundle. onViewCreated loads the statuses and the series list from the database and
 * hands them to setLayout. setLayout builds one collapsible section per series, with a check box
 * for each status that belongs to that series. Section clicks record the open series in serialKey
 * and selected_series, and when editing, the saved series is opened and its saved statuses are
 * checked again. The nav bar's done button runs onClick, which gathers only the checked boxes of
 * the open series into comma-joined id and name strings and loads SpecialitySeries again with them
 * added to the arguments.
 */
package com.fenlaza.successpro.activity.contacts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlaza.successpro.NavBarFragment;
import com.fenlaza.successpro.R;
import com.fenlaza.successpro.TabMain;
import com.fenlaza.successpro.bean.Serial;
import com.fenlaza.successpro.bean.Status;
import com.fenlaza.successpro.commonutitlity.CommonFunctions;
import com.fenlaza.successpro.database.DatabaseOperations;

import java.util.ArrayList;

public class SpecialitySeries extends Fragment implements View.OnClickListener {

	private Button mbtnSave;
	/**
	 * Holds the status container of each series, indexed like listSerial. A check box belongs to
	 * series i when its row sits directly in llStatus[i].
	 */
	LinearLayout[] llStatus;
	private ArrayList<Serial> listSerial = new ArrayList<Serial>();
	private ArrayList<Status> labels = new ArrayList<Status>();
	/**
	 * Holds the id of the open series. "-1" is treated as no series open when an edit is restored.
	 */
	private String serialKey="-1";
	/**
	 * Index into listSerial of the open series. The save step reads only the boxes in this
	 * section.
	 */
	private int selected_series = 0;
	private Bundle bundle;
	private boolean isEdit = false;
	private DatabaseOperations dbOps;
	/**
	 * Holds comma-joined status ids for each series, added to as boxes are checked. onClick builds
	 * its result from the box states, not from this array.
	 */
	private String[] statusKey=null;
	/**
	 * Holds every status check box of every series, in the order they were built.
	 */
	ArrayList<CheckBox> categoryList = new ArrayList<CheckBox>();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		return inflater.inflate(R.layout.activity_speciality, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bundle = getArguments();
		serialKey = bundle.getString("serial");
		
		dbOps = new DatabaseOperations(getActivity());
		dbOps.open();
		labels = dbOps.getAddContactLabels("2");
		listSerial = dbOps.getAllSerials(serialKey);
		dbOps.close();
		
		// is_special marks an edit. It picks the title and makes setLayout restore the saved
		// series and statuses.
		isEdit = bundle.getBoolean("is_special",false);
		
		String myContact= getResources().getString(R.string.contact);
		String newContact = getResources().getString(R.string.new_contact);
		NavBarFragment.setupNavBar(isEdit ? myContact : newContact, getResources().getString(R.string.done));
		// The done button lives in the activity's nav bar, so it is looked up on the activity, not
		// in this fragment's view.
		mbtnSave= (Button)getActivity().findViewById(R.id.nav_bar_button);
		mbtnSave.setOnClickListener(this);
		
		LinearLayout ll_series = (LinearLayout)getView().findViewById(R.id.ll_series);
		setLayout(ll_series);
	}

	@SuppressLint("InflateParams")
	private void setLayout(LinearLayout ll_series) {
		RelativeLayout[] rl_list = new RelativeLayout[listSerial.size()];
		final ImageView[] img_list = new ImageView[listSerial.size()];
		final boolean[] open_list = new boolean[listSerial.size()];
		llStatus = new LinearLayout[listSerial.size()];
		statusKey = new String[listSerial.size()];
		// When editing, the saved comma-joined status ids are placed in statusKey at the current
		// selected_series index.
		if(isEdit){
			statusKey[selected_series] =bundle.getString("status");
		}
		
		for(int i=0;i<listSerial.size();i++)
		{
			final int j = i;
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final LinearLayout child = (LinearLayout)inflater.inflate(R.layout.layout_series, null);
			ll_series.addView(child);
			
			img_list[j]=(ImageView)child.findViewById(R.id.img_prospects);
			llStatus[j]= (LinearLayout)child.findViewById(R.id.ll_status);
			
			TextView tvName = (TextView)child.findViewById(R.id.tv_prospects);
			tvName.setText(listSerial.get(j).getName());
			
			rl_list[j]=(RelativeLayout)child.findViewById(R.id.rl_prospects);
			
			// Only the statuses whose serial key equals this series' id get rows in its section.
			final ArrayList<Status>selectedLabels = getSetLabels(listSerial.get(j).getId());
			for(int k=0;k<selectedLabels.size();k++)
			{
				final int t=k;
				LayoutInflater inflater1 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final LinearLayout child1 = (LinearLayout)inflater1.inflate(R.layout.layout_speciality, null);
				llStatus[i].addView(child1);
				TextView tvCategory = (TextView)child1.findViewById(R.id.tv_prospects);
				tvCategory.setText("  "+selectedLabels.get(k).getName());
				// The row and its box both carry the status id as their tag. The restore step
				// matches on the box's tag, and onClick reads the row's tag.
				child1.setTag(selectedLabels.get(k).getId());
				ImageView imgDesc = (ImageView)child1.findViewById(R.id.img_prospects);
				// Tapping the row's image shows that status's info text in an alert. t is captured
				// so each listener reads its own status.
				imgDesc.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CommonFunctions.displayAlert(getActivity(), selectedLabels.get(t).getInfo());
					}
				});
				CheckBox chk = (CheckBox)child1.findViewById(R.id.chk);
				chk.setVisibility(View.VISIBLE);
				chk.setTag(selectedLabels.get(k).getId());
				categoryList.add(chk);
			}
		
			// Opening one series collapses the others and unchecks their statuses
			rl_list[j].setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0)
				{
					// Example with three series, where section 0 is open and section 2 is clicked:
					// section 0 is collapsed, section 2 is expanded and becomes selected, and
					// every box outside section 2 is unchecked. Clicking a section that is already
					// open leaves it open.
					for(int i=0;i<listSerial.size();i++){
						if(open_list[i] && i != j){
							img_list[i].setBackgroundResource(R.drawable.tab_add_icon);
							llStatus[i].setVisibility(View.GONE);
							open_list[i]=false;
						}else if(i == j){
							img_list[i].setBackgroundResource(R.drawable.tab_minus_icon);
							llStatus[i].setVisibility(View.VISIBLE);
							open_list[i]=true;
							serialKey = listSerial.get(j).getId();
							selected_series = j;
							for(int k=0;k<categoryList.size();k++){
								View view = (View)categoryList.get(k).getParent();
								// A box's parent is its status row, and the row's parent is a
								// series container. This assumes each box sits directly in the
								// row's root layout.
								if( view.getParent() != llStatus[selected_series]){
									categoryList.get(k).setChecked(false);
								}
							}
						}
					}
				}
			});
			
			// This pass runs once per series over all the boxes collected so far. Each later call
			// replaces a box's earlier listener, so every box ends up with one listener.
			for(int k=0;k<categoryList.size();k++)
			{
				categoryList.get(k).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton v, boolean isChecked) {
						// Only checking a box adds to the open series' id string, for example
						// null, then "4", then "4,7". Unchecking leaves the string as it is.
						if(isChecked){
							if(statusKey[selected_series] != null){
								statusKey[selected_series] = statusKey[selected_series] + ","+ (String) v.getTag();
							}else{
								statusKey[selected_series]=(String) v.getTag();
							}
						}
					}
				});
			}
		}
		
		// When editing, the section whose id matches the passed serial key is opened and made the
		// selected series.
		if(isEdit){
			if(!serialKey.equals("-1"))
			{
				for(int t=0;t<listSerial.size();t++){
					if(listSerial.get(t).getId().equals(serialKey)){
						img_list[t].setBackgroundResource(R.drawable.tab_minus_icon);
						llStatus[t].setVisibility(View.VISIBLE);
						open_list[t]=true;
						serialKey =listSerial.get(t).getId();
						selected_series = t;
					}
				}
			}
			
			// The saved ids are split on commas and the matching boxes in the open section are
			// checked, so "4,7" checks the boxes tagged 4 and 7. setChecked fires the listener,
			// which appends to statusKey again, but the split array has already been taken.
			if(!serialKey.equals("-1") && statusKey[selected_series] != null){
				Log.d("selected_series",""+statusKey[selected_series]);
                String[] stausarr = statusKey[selected_series].split(",");
			if(stausarr !=null){
					
					for(int k=0;k<stausarr.length;k++){
						for(int j=0;j<categoryList.size();j++){
							if( ((View) categoryList.get(j).getParent()).getParent() == llStatus[selected_series] && categoryList.get(j).getTag().equals(stausarr[k])){
								categoryList.get(j).setChecked(true);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the labels whose serial key equals the given series id, in the order they appear in
	 * labels. The result is empty when none match.
	 */
	private ArrayList<Status> getSetLabels(String serial) {
		ArrayList<Status>mSelectedLabels = new ArrayList<Status>();
		for(int i=0;i<labels.size();i++)
		{
			if(labels.get(i).getSerialKey().equals(serial))
			{
				mSelectedLabels.add(labels.get(i));
			}
			else if(labels.get(i).getSerialKey().equals(serial))
			{
				mSelectedLabels.add(labels.get(i));
			}
			else if(labels.get(i).getSerialKey().equals(serial))
			{
				mSelectedLabels.add(labels.get(i));
			}
		}
		return mSelectedLabels;
	}

	@Override
	public void onClick(View v) {
		if (v == mbtnSave) {
			
			String status="";
			String status_name="";
			
			// Only checked boxes in the open series' section count. Boxes left checked in other
			// sections are ignored.
			for(int k=0;k<categoryList.size();k++)
			{
				View view = (View)categoryList.get(k).getParent();
				if(view.getParent() == llStatus[selected_series]){
					if(categoryList.get(k).isChecked()){
						status += (String) view.getTag()+",";
						// k counts boxes, not labels, so the name is looked up by the box's label id.
						for(int l=0;l<labels.size();l++){
							if(labels.get(l).getId().equals(view.getTag()) && labels.get(l).getSerialKey().equals(serialKey)){
								status_name +=labels.get(l).getName() + ",";
							}
						}
					}
				}
			}

			// Drops the trailing comma: "4,7," becomes "4,7", and a single "4," becomes "4".
			if(status.length() >= 2){
				status = status.substring(0, status.length()-1);
			}
			if(status_name.length() >= 2){
				status_name = status_name.substring(0, status_name.length()-1);
			}
			
			if(status.length() <= 0){
				// Both branches first copy the incoming arguments so every incoming key is kept,
				// then add the picks. With nothing checked, the status and the names are empty
				// strings.
				Bundle outBundle = new Bundle();
				outBundle.putAll(getArguments());
				outBundle.putString("status", "");
				outBundle.putString("status_name", "");
				outBundle.putString("serial_key", serialKey);
				outBundle.putInt("selected", selected_series);
				outBundle.putInt("RESULT_CODE", -1);
				((TabMain)getActivity()).loadFragment(SpecialitySeries.class, outBundle,"specialtySeriesFragment");
			}else{
				Bundle outBundle = new Bundle();
				outBundle.putAll(getArguments());
				outBundle.putString("status", status);
				outBundle.putString("status_name", status_name);
				outBundle.putString("serial_key", serialKey);
				outBundle.putInt("selected", selected_series);
				outBundle.putInt("RESULT_CODE", -1);
				((TabMain)getActivity()).loadFragment(SpecialitySeries.class, outBundle,"specialtySeriesFragment");
			}
		}
	}
}
