/*
 * Checks the first vehicle's detail screen: the order of its six tab titles, and the main look
 * page's texts, photos and 360 entry. It also checks the custom table, where photos are grouped by
 * the part of their name before the '#' and listed by the part after it. customTable swipes two
 * tabs on and returns the table layout. groups reads that layout back as a sorted map of title to
 * row texts and checks that each row's thumbnail loads, so one string comparison covers both
 * grouping and order.
 */
package com.zenneto.ford;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DetailTest extends CatalogueSteps {

    @Test
    public void detailShowsItsTabsMainLookAndCustomTable() {
        DetailHolderActivity detail = openAster();
        ViewPager tabs = (ViewPager) detail.findViewById(R.id.viewPagerDetail);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getAdapter().getCount(); i++)
            titles.add(tabs.getAdapter().getPageTitle(i).toString());
        assertEquals(Arrays.asList("Genel Bakış", "Multimedya", "Teknik Özellikler", "Kampanya", "Donanım Listesi", "Broşür"), titles);

        // Main look: the vehicle's name, the main detail's texts, its two photos and the 360 entry.
        View mainLook = pageOnScreen(tabs);
        assertEquals("Aster", ((TextView) mainLook.findViewById(R.id.txtDetailTitleBig)).getText().toString());
        assertEquals("Şehirde çevik, yolda konforlu.", ((TextView) mainLook.findViewById(R.id.txtDetailSpot)).getText().toString());
        assertTrue(((TextView) mainLook.findViewById(R.id.txtDetailText)).getText().toString().startsWith("Aster, kısa gövdesi"));
        // Both main look photos load in the background, so each one is waited for before it is
        // checked.
        for (int id : new int[]{R.id.imgDetailMainLook1, R.id.imgDetailMainLook2}) {
            runUntilShown((ImageView) mainLook.findViewById(id));
            assertTrue(showsPhoto((ImageView) mainLook.findViewById(id)));
        }
        assertEquals(View.VISIBLE, mainLook.findViewById(R.id.layoutDetail360).getVisibility());

        // Custom table: one titled list per "group#name" group.
        ViewGroup table = customTable(tabs);
        // The table's heading matches the third tab's title.
        assertEquals("Teknik Özellikler", ((TextView) table.findViewById(R.id.txtDetailTitleBig)).getText().toString());
        assertEquals("{Donanım=[Standart, Üst], Motor=[1.0 Benzin, 1.5 Dizel]}", groups(table));
    }

    @Test
    public void aPhotoNamedOnlyByItsGroupStillShowsTheTable() throws Exception {
        DetailHolderActivity detail = openAster();
        // The custom table's second photo comes with its group and nothing after the "#".
        DetailHolderActivity.DETAIL_ITEMS.get(2).getJSONObject("Files").getJSONArray("Photos").getJSONObject(1).put("Name", "Motor#");
        ViewPager tabs = (ViewPager) detail.findViewById(R.id.viewPagerDetail);
        ViewGroup table = customTable(tabs);
        // A name with nothing after the '#' still gives a row, with empty text, rather than
        // dropping the photo or its group.
        assertEquals("{Donanım=[Standart, Üst], Motor=[1.0 Benzin, ]}", groups(table));
    }

    /** Swipes from the main look two tabs on, to the custom table. */
    private ViewGroup customTable(ViewPager tabs) {
        swipe(tabs, -1);
        host.run(500);
        swipe(tabs, -1);
        host.run(500);
        return (ViewGroup) pageOnScreen(tabs).findViewById(R.id.layoutDetailCustomTable);
    }

    /** Each group title of the custom table with its rows' names; every row shows its photo. */
    private String groups(ViewGroup table) {
        // A TreeMap sorts the groups by title, so the string does not depend on the order in which
        // the layout adds them.
        Map<String, List<String>> groups = new TreeMap<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            ListView list = (ListView) table.getChildAt(i).findViewById(R.id.listCustomTable);
            // Children that hold no list are skipped, so only list groups are counted.
            if (list == null)
                continue;
            List<String> rows = new ArrayList<>();
            // Only the rows the ListView has laid out as children are read; here that covers every
            // row of the two-row groups.
            for (int row = 0; row < list.getChildCount(); row++) {
                rows.add(((TextView) list.getChildAt(row).findViewById(R.id.txtCustomTableText)).getText().toString());
                ImageView thumb = (ImageView) list.getChildAt(row).findViewById(R.id.imgCustomTableThumb);
                runUntilShown(thumb);
                assertTrue(showsPhoto(thumb));
            }
            groups.put(((TextView) table.getChildAt(i).findViewById(R.id.txtTitleCustomTable)).getText().toString(), rows);
        }
        return groups.toString();
    }
}
