/*
 * Checks under Robolectric that a ListTagHandler given to Html.fromHtml turns <ul> items into
 * bullet lines and <ol> items into lines numbered from 1, by comparing the rendered non-blank
 * lines with the expected ones.
 */
package com.fenlaza.successpro.commonutitlity;

import static org.junit.Assert.assertEquals;

import android.text.Html;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListTagHandlerTest {

    /** The text lines fromHtml gives, blank ones left out (the framework spaces list items). */
    private static List<String> render(String html) {
        List<String> lines = new ArrayList<>();
        // Adding the Spanned to an empty string gives plain text without spans, which is then
        // split into lines.
        for (String line : ("" + Html.fromHtml(html, null, new ListTagHandler())).split("\n")) {
            if (!line.trim().isEmpty()) lines.add(line);
        }
        return lines;
    }

    @Test
    public void bulletedListItemsBecomeBulletLines() {
        assertEquals(Arrays.asList("Steps:", "\u2022 Call", "\u2022 Text", "Done"),
                render("Steps:<ul><li>Call</li><li>Text</li></ul>Done"));
    }

    @Test
    public void orderedListItemsBecomeNumberedLines() {
        // An <ol> followed by a <ul>: the ordered items are numbered 1 and 2, and the next list's
        // item still gets a bullet.
        assertEquals(Arrays.asList("Steps:", "1. Call", "2. Text", "\u2022 Aside", "Done"),
                render("Steps:<ol><li>Call</li><li>Text</li></ol><ul><li>Aside</li></ul>Done"));
    }
}
