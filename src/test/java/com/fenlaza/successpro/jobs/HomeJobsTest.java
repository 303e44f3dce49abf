package com.fenlaza.successpro.jobs;

import static org.junit.Assert.assertTrue;

import com.fenlaza.successpro.R;
import com.fenlaza.successpro.TabMain;

import org.junit.Test;

/** J9-J11: home and navigation inside TabMain. */
public class HomeJobsTest extends JobTestBase {

    @Test
    public void j11DrawerOpensAndClosesFromTheHamburger() {
        TabMain tab = signIn("basic", "basic123");
        tab.findViewById(R.id.nav_bar_hamburger).performClick();
        assertTrue(tab.findViewById(R.id.drawer_listView).isShown());
        tab.onBackPressed();
        assertTrue(!tab.findViewById(R.id.drawer_listView).isShown());
    }
}
