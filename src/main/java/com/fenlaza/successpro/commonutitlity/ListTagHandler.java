package com.fenlaza.successpro.commonutitlity;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.BulletSpan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.xml.sax.XMLReader;

/**
 * Renders the list tags of Html.fromHtml as text lines: each item of a ul starts with a bullet,
 * each item of an ol with its number ("1. "), so the lists survive when the Spanned is turned into
 * plain text.
 *
 * Before Android 7 fromHtml hands ul, ol and li to this handler, which writes the lines itself.
 * From Android 7 on, fromHtml lays out ul and li itself and marks each item with a BulletSpan, and
 * only ol reaches this handler; the marked items are then turned into text: numbers inside an ol
 * when it closes, bullets for the rest when the document closes.
 */
public class ListTagHandler implements Html.TagHandler {

	private static final String BULLET = "\u2022 ";
	private static final String INDENT = "    ";

	/** Open lists, innermost last: the next item number of an ol, or 0 for a ul. */
	private final ArrayList<Integer> lists = new ArrayList<Integer>();
	/** Where each open ol started in the output, innermost last. */
	private final ArrayList<Integer> orderedStarts = new ArrayList<Integer>();

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {

		if (tag.equalsIgnoreCase("ul")) {
			if (opening) {
				startLine(output);
				lists.add(0);
			} else {
				endList(output);
			}
		} else if (tag.equalsIgnoreCase("ol")) {
			if (opening) {
				startLine(output);
				lists.add(1);
				orderedStarts.add(output.length());
			} else {
				int start = orderedStarts.remove(orderedStarts.size() - 1);
				numberMarkedItems(output, start, output.length());
				endList(output);
			}
		} else if (tag.equalsIgnoreCase("li")) {
			if (opening) {
				startLine(output);
				for (int i = 1; i < lists.size(); i++)
					output.append(INDENT);
				output.append(nextMarker());
			} else {
				startLine(output);
			}
		} else if (!opening && (tag.equalsIgnoreCase("body") || tag.equalsIgnoreCase("html"))) {
			bulletMarkedItems(output);
		}
	}

	private String nextMarker() {
		if (lists.isEmpty())
			return BULLET;
		int last = lists.size() - 1;
		int number = lists.get(last);
		if (number == 0)
			return BULLET;
		lists.set(last, number + 1);
		return number + ". ";
	}

	private void endList(Editable output) {
		if (!lists.isEmpty())
			lists.remove(lists.size() - 1);
		startLine(output);
	}

	private static void startLine(Editable output) {
		if (output.length() > 0 && output.charAt(output.length() - 1) != '\n')
			output.append('\n');
	}

	/** Items fromHtml marked between start and end get "1. ", "2. ", ... in text order. */
	private static void numberMarkedItems(Editable output, int start, int end) {
		BulletSpan[] items = sortedItems(output, start, end);
		for (int i = items.length - 1; i >= 0; i--) {
			int at = output.getSpanStart(items[i]);
			output.removeSpan(items[i]);
			output.insert(at, (i + 1) + ". ");
		}
	}

	/** Items fromHtml marked that are in no ol get a bullet character. */
	private static void bulletMarkedItems(Editable output) {
		BulletSpan[] items = sortedItems(output, 0, output.length());
		for (int i = items.length - 1; i >= 0; i--) {
			int at = output.getSpanStart(items[i]);
			output.removeSpan(items[i]);
			output.insert(at, BULLET);
		}
	}

	private static BulletSpan[] sortedItems(final Spanned output, int start, int end) {
		BulletSpan[] items = output.getSpans(start, end, BulletSpan.class);
		Arrays.sort(items, new Comparator<BulletSpan>() {
			@Override
			public int compare(BulletSpan a, BulletSpan b) {
				return output.getSpanStart(a) - output.getSpanStart(b);
			}
		});
		return items;
	}
}
