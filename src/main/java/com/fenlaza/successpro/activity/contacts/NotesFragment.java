/*
 * Lists the notes saved for one contact. newInstance stores the contact id in the fragment
 * arguments. onViewCreated reads the id back, opens the database only long enough to load that
 * contact's notes, then binds them to the list through NotesAdapter or hides the list and shows
 * the empty-notes text. The adapter reads from its own list reference and reuses row views through
 * a holder kept in each row's tag.
 */
package com.fenlaza.successpro.activity.contacts;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlaza.successpro.R;
import com.fenlaza.successpro.activity.NoteActivity;
import com.fenlaza.successpro.bean.Notes;
import com.fenlaza.successpro.commonutitlity.CommonFunctions;
import com.fenlaza.successpro.database.DatabaseOperations;

import java.util.ArrayList;

public class NotesFragment extends Fragment 
{
	private ListView mListView;
	private Bundle extras;
	ArrayList<Notes> mNotes = new ArrayList<Notes>();
	private TextView mNoNotes;
	DatabaseOperations dbOps;
	
	/**
	 * The id is kept in the arguments rather than a field, so it is still there when the framework
	 * recreates the fragment from its arguments.
	 */
	public static NotesFragment newInstance(String contactId) 
	{
		NotesFragment frag = new NotesFragment();
		Bundle args = new Bundle();
		args.putString(NoteActivity.NOTE_CONTACT_ID, contactId);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
	    View v = inflater.inflate(R.layout.layout_notes_fragment, container, false);
	    mListView = (ListView) v.findViewById(R.id.note_list);
	    mNoNotes = (TextView) v.findViewById(R.id.tv_no_notes);
	    return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		super.onViewCreated(view, savedInstanceState);
		
		dbOps = new DatabaseOperations(getActivity());
		// The connection is opened only for the single query below and is closed before any view
		// is touched.
		dbOps.open();
		
		// This needs the arguments set by newInstance, and the id is read under the same
		// NoteActivity key it was stored with.
		extras = getArguments();
		String conId = extras.getString(NoteActivity.NOTE_CONTACT_ID);
		mNotes = dbOps.getNotesByContact(conId);
		
		dbOps.close();
		
		// An empty result never sets an adapter. The list is hidden and the no-notes text is shown
		// instead.
		if(mNotes.size() > 0)
		{
			mListView.setAdapter(new NotesAdapter(getActivity(), R.layout.note_list_layout, mNotes));
		}
		else
		{
			mListView.setVisibility(View.GONE);
			mNoNotes.setVisibility(View.VISIBLE);
		}
	}
	
	class NotesAdapter extends ArrayAdapter<Notes>
	{
		private Context mContext;
		private ArrayList<Notes> mNotesList;
		LayoutInflater inf;
		private ViewHolder holder;
		
		public NotesAdapter(Context context, int resource, ArrayList<Notes> notes)
		{
			// No list is passed to super, so ArrayAdapter's own storage stays empty. getCount and
			// getItem below are overridden to read mNotesList instead.
			super(context, resource);
			
			mContext = context;
			mNotesList = notes;
			inf = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() 
		{
			return mNotesList.size();
		}

		@Override
		public Notes getItem(int position) 
		{
			return mNotesList.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
		
			// A new row is inflated only when there is none to recycle. Its two text views are
			// cached in a holder set as the row's tag, so recycled rows skip findViewById.
			if (convertView == null)
			{

				holder = new ViewHolder();
				convertView = inf.inflate(R.layout.note_list_layout, null, false);
				holder.mDate = (TextView) convertView.findViewById(R.id.tv_note_date);
				holder.mNote = (TextView) convertView.findViewById(R.id.tv_note);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The stored creation date goes to changeDateFormat with a day-only pattern and a
			// date-and-time pattern, and the result is the text shown in the date view.
			String date = CommonFunctions.changeDateFormat("MM/dd/yyyy", mNotesList.get(position).getDate_created() , "yyyy-MM-dd hh:mm");
			holder.mNote.setText(mNotesList.get(position).getNote());
			holder.mDate.setText(date);		    
			
			return convertView;
		}
		
		private class ViewHolder
		{
			TextView mNote;
			TextView mDate;
		}

	}
}
