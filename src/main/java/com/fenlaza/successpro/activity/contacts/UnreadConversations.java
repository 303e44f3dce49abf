package com.fenlaza.successpro.activity.contacts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlaza.successpro.NavBarFragment;
import com.fenlaza.successpro.R;

/**
 * Conversations screen that TabMain opens for a text notification without a contact. No server
 * operation lists the unread conversations, so it says that none is known and switches the nav
 * bar to compose-message mode, whose button picks a contact to write to.
 */
public class UnreadConversations extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_unread_conversations, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        NavBarFragment.setupNavBar(getString(R.string.unread_conversations_title), null);
        NavBarFragment.setupConversation(true);
    }
}
