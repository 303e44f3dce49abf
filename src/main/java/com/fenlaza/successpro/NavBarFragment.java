package com.fenlaza.successpro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * The bar above TabMain's content: hamburger, title, compose-message and messages icons and one
 * button. TabMain holds one in its layout, and the static methods act on that live instance, so
 * the content fragments can set the bar without a reference to it. The button's click listener
 * belongs to the fragment that shows it.
 */
public class NavBarFragment extends Fragment {

	private static NavBarFragment instance;

	private TextView title;
	private Button button;
	private View composeMessage;
	private View messages;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_nav_bar, container, false);
		title = (TextView) v.findViewById(R.id.nav_bar_title);
		button = (Button) v.findViewById(R.id.nav_bar_button);
		composeMessage = v.findViewById(R.id.nav_bar_compose_message);
		messages = v.findViewById(R.id.nav_bar_messages);
		instance = this;
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (instance == this) {
			instance = null;
		}
	}

	/**
	 * Shows the title, and the button with buttonText; a null buttonText hides the button.
	 */
	public static void setupNavBar(String titleText, String buttonText) {
		if (instance == null) {
			return;
		}
		instance.title.setText(titleText);
		if (buttonText == null) {
			instance.button.setVisibility(View.GONE);
		} else {
			instance.button.setText(buttonText);
			instance.button.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Switches compose-message mode: the messages and compose-message icons show only while it is on.
	 */
	public static void setupConversation(boolean on) {
		if (instance == null) {
			return;
		}
		int visibility = on ? View.VISIBLE : View.GONE;
		instance.messages.setVisibility(visibility);
		instance.composeMessage.setVisibility(visibility);
	}
}
