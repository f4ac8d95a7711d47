/*
 * Drives the app in a simulated host through the sub-category dialog and checks what the dialog
 * offers and where each choice leads. Each test starts the app and reaches the dialog, either from
 * the main screen's select button or from a category page. It then steps the host until the next
 * screen is on top. The helpers share the host and the step methods from CatalogueSteps.
 * openedNested must be called right after the click that opens a nested dialog, because it steps
 * once before it looks for that dialog.
 */
package com.zenneto.ford;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenneto.ford.fragments.CategoryFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class SubCategoryTest extends CatalogueSteps {

    @Test
    public void subCategoryDialogOffersItsPagesAndTheChoiceOpensOnTheCallingScreen() {
        MainActivity main = startApp();
        SubCategoryDialog dialog = openBoreaFromMain(main);
        // The two arrays are parallel: entry i of one belongs with entry i of the other, so
        // reordering one alone breaks the loop.
        int[] buttons = {R.id.btnSubCategory1, R.id.btnSubCategory2, R.id.btnSubCategory3};
        String[] texts = {"Sedan", "Hatchback", "Aksesuarlar"};
        for (int i = 0; i < 3; i++) {
            Button button = (Button) dialog.findViewById(buttons[i]);
            // Thumbnails load in the background, so the host steps up to 100 times until the top
            // compound drawable (index 1) is set. If it never arrives, the assertNotNull below
            // fails and names the page.
            for (int step = 0; step < 100 && button.getCompoundDrawables()[1] == null; step++)
                host.step();
            assertEquals(View.VISIBLE, button.getVisibility());
            assertEquals(texts[i], button.getText().toString());
            assertNotNull("thumbnail of " + texts[i], button.getCompoundDrawables()[1]);
        }

        // The first button's page opens a detail screen rather than another dialog.
        dialog.findViewById(R.id.btnSubCategory1).performClick();
        DetailHolderActivity detail = runUntil(DetailHolderActivity.class);
        // Running 300 ms lets the detail screen fill in before its description is searched for the
        // title.
        host.run(300);
        assertTrue(host.describe(), host.describe().contains("Borea Sedan"));
        ViewPager tabs = (ViewPager) detail.findViewById(R.id.viewPagerDetail);
        assertEquals("Fotoğraflar", tabs.getAdapter().getPageTitle(1));
        // This vehicle has no 360 package, so the main look has no 360 entry.
        assertEquals(View.GONE, detail.findViewById(R.id.layoutDetail360).getVisibility());
    }

    @Test
    public void aSubCategoryChosenInTheDialogOffersItsOwnPagesAndBackThereOpensNothing() {
        MainActivity main = startApp();
        // The third button, "Aksesuarlar", opens a further dialog instead of a screen.
        openBoreaFromMain(main).findViewById(R.id.btnSubCategory3).performClick();
        SubCategoryDialog nested = openedNested();
        // Back in the nested dialog must return to the screen that opened the first dialog, and no
        // other screen may open.
        nested.onBackPressed();
        assertBackOn(main);
        // The flow starts again from the main screen because the back closed both dialogs.
        openBoreaFromMain(main).findViewById(R.id.btnSubCategory3).performClick();
        openedNested().findViewById(R.id.btnSubCategory1).performClick();
        runUntil(CategoryActivity.class);
        host.run(300);
        assertTrue(host.describe(), host.describe().contains("Borea Aksesuarları"));

        // From a category screen: back opens nothing, a nested choice opens its own dialog.
        host.current().onBackPressed();
        runUntil(MainActivity.class);
        CategoryActivity category = openCategory(main, "Binek Araçlar");
        ViewPager pager = (ViewPager) category.findViewById(R.id.viewPagerCategory);
        // Swiping with -1 moves the pager to its next page, where the "Borea" entry is shown.
        swipe(pager, -1);
        host.run(500);
        tapText(pageOnScreen(pager), "Borea");
        runUntil(SubCategoryDialog.class).onBackPressed();
        assertBackOn(category);
        tapText(pageOnScreen(pager), "Borea");
        runUntil(SubCategoryDialog.class).findViewById(R.id.btnSubCategory3).performClick();
        openedNested().findViewById(R.id.btnSubCategory1).performClick();
        runUntil(CategoryActivity.class);
        // The first runUntil can return a category screen while the old one is still on top. One
        // more step and a second wait fetch the newly started screen, which assertNotSame then
        // compares with the calling one.
        host.step();
        CategoryActivity accessories = runUntil(CategoryActivity.class);
        assertNotSame(category, accessories);
        host.run(300);
        assertTrue(host.describe(), host.describe().contains("Borea Aksesuarları"));
        // The counter reads "1/1" because the accessories category has one page.
        assertEquals("1/1", ((TextView) accessories.findViewById(R.id.txtCategoryCounter)).getText().toString());
    }

    @Test
    public void aPageWithAThumbnailButNoBigImageGetsItsButtonAndThumbnail() throws Exception {
        // The selected item is built by hand, with only a ThumbnailImage among its Images, and
        // placed in the static CategoryFragment.SELECTED_ITEM before the dialog is launched
        // directly.
        JSONObject images = new JSONObject().put("ThumbnailImage", server.baseUrl() + "/ProjectPool/Files/media/pages/p31_thumb.png");
        CategoryFragment.SELECTED_ITEM = new JSONObject().put("Pages", new JSONArray()
                .put(new JSONObject().put("Type", "DETAIL").put("SpotText", "Sedan").put("Images", images)));
        SubCategoryDialog dialog = (SubCategoryDialog) host.launch(SubCategoryDialog.class);
        Button button = (Button) dialog.findViewById(R.id.btnSubCategory1);
        for (int step = 0; step < 100 && button.getCompoundDrawables()[1] == null; step++)
            host.step();
        // The dialog must not close itself for a page that has no big image.
        assertFalse(dialog.isFinishing());
        assertEquals("Sedan", button.getText().toString());
        assertNotNull(button.getCompoundDrawables()[1]);
    }

    private SubCategoryDialog openBoreaFromMain(MainActivity main) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPagerMain);
        // The pager is swiped only while it is on item 0, so a later call finds Borea where the
        // previous call left it.
        if (pager.getCurrentItem() == 0) {
            swipe(pager, -1);
            host.run(500);
        }
        main.findViewById(R.id.btnMainSelect).performClick();
        return runUntil(SubCategoryDialog.class);
    }

    /** The dialog for the chosen sub-category ("Aksesuarlar"), showing its one page. */
    private SubCategoryDialog openedNested() {
        // One step lets the click post the nested dialog's start, so runUntil does not return the
        // first dialog.
        host.step();
        SubCategoryDialog nested = runUntil(SubCategoryDialog.class);
        // The first button's text shows that the dialog on top is the nested one.
        assertEquals("Tavan ve bagaj", ((Button) nested.findViewById(R.id.btnSubCategory1)).getText().toString());
        return nested;
    }

    /** After a back in the dialog, the screen that opened it is on top and stays there. */
    private void assertBackOn(android.app.Activity caller) {
        host.run(500);
        assertSame(host.describe(), caller, host.current());
    }
}
