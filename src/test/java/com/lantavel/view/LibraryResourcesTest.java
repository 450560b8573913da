/*
 * Checks by reflection, under Robolectric, that each static int resource id in this package's R
 * has the same value as the field of the same name in the app's R. It also checks that a library
 * layout can be inflated by its id.
 */
package com.lantavel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LibraryResourcesTest {

    @Test
    public void everyFixedIdIsTheAppsIdForTheSameResource() throws Exception {
        int checked = 0;
        // Walks each nested R class (layout, id, string and so on); styleable is skipped because
        // it holds int arrays as well as indexes.
        for (Class<?> type : R.class.getClasses()) {
            if (type.getSimpleName().equals("styleable")) {
                continue;
            }
            // Fails with ClassNotFoundException if the app's R has no class of that name.
            Class<?> appType = Class.forName("com.valdevio.im.R$" + type.getSimpleName());
            for (Field field : type.getFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == int.class) {
                    // The message names the resource, as in "id/gv_apps", so a mismatch shows
                    // which one differs.
                    assertEquals(type.getSimpleName() + "/" + field.getName(),
                            field.getInt(null), appType.getField(field.getName()).getInt(null));
                    checked++;
                }
            }
        }
        // Makes sure many ids were really compared, so an empty walk cannot pass.
        assertTrue(checked > 600);
    }

    @Test
    public void appPanelLayoutInflatesByItsFixedId() {
        View view = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.ekb_view_apps, null);
        assertNotNull((GridView) view.findViewById(R.id.gv_apps));
    }
}
