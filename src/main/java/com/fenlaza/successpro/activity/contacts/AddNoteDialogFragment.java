package com.fenlaza.successpro.activity.contacts;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fenlaza.successpro.R;

/**
 * Dialog with a text field and a save button. The typed note goes to the activity that shows the
 * dialog, which must implement AddNoteDialogListener; a blank note is refused.
 */
public class AddNoteDialogFragment extends DialogFragment implements View.OnClickListener {

    private EditText etNote;

    public interface AddNoteDialogListener {
        void onNoteDialogMessage(String note);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_add_note, container, false);
        etNote = (EditText) v.findViewById(R.id.et_add_note);
        v.findViewById(R.id.btn_save_note).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        String note = etNote.getText().toString();
        if (note.trim().length() == 0) {
            etNote.setError(getString(R.string.add_note_empty));
            return;
        }
        ((AddNoteDialogListener) getActivity()).onNoteDialogMessage(note);
        dismiss();
    }
}
