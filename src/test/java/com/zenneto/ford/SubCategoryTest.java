package com.zenneto.ford;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class SubCategoryTest extends CatalogueSteps {

    @Test
    public void subCategoryDialogOffersItsPagesAndTheChoiceOpensOnTheCallingScreen() {
        MainActivity main = startApp();
        swipe(main.findViewById(R.id.viewPagerMain), -1);
        host.run(500);
        main.findViewById(R.id.btnMainSelect).performClick();
        SubCategoryDialog dialog = runUntil(SubCategoryDialog.class);
        int[] buttons = {R.id.btnSubCategory1, R.id.btnSubCategory2, R.id.btnSubCategory3};
        String[] texts = {"Sedan", "Hatchback", "Aksesuarlar"};
        for (int i = 0; i < 3; i++) {
            Button button = (Button) dialog.findViewById(buttons[i]);
            for (int step = 0; step < 100 && button.getCompoundDrawables()[1] == null; step++)
                host.step();
            assertEquals(View.VISIBLE, button.getVisibility());
            assertEquals(texts[i], button.getText().toString());
            assertNotNull("thumbnail of " + texts[i], button.getCompoundDrawables()[1]);
        }

        dialog.findViewById(R.id.btnSubCategory1).performClick();
        DetailHolderActivity detail = runUntil(DetailHolderActivity.class);
        host.run(300);
        assertTrue(host.describe(), host.describe().contains("Borea Sedan"));
        ViewPager tabs = (ViewPager) detail.findViewById(R.id.viewPagerDetail);
        assertEquals("Fotoğraflar", tabs.getAdapter().getPageTitle(1));
        // This vehicle has no 360 package, so the main look has no 360 entry.
        assertEquals(View.GONE, detail.findViewById(R.id.layoutDetail360).getVisibility());
    }
}
