package com.valdevio.im.dataFramework.model.list;

import static org.junit.Assert.assertEquals;

import com.valdevio.im.dataFramework.model.Attention;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The order of the follows list (AttentionActivity shows it sorted). */
@RunWith(RobolectricTestRunner.class)
public class AttentionListTest {

    /** Untyped first, then organizations, people, other kinds by name and products, whatever order they come in. */
    @Test
    public void sortsByKindWhateverTheOrderTheyComeIn() {
        List<String> sorted = Arrays.asList(null, "Orgian", "User", "Group", "Product");
        for (List<String> given : Arrays.asList(Arrays.asList("Product", "Group", "User", "Orgian", null),
                Arrays.asList(null, "Orgian", "User", "Group", "Product"))) {
            AttentionList list = new AttentionList();
            for (String type : given) {
                Attention item = new Attention();
                item.setType(type);
                list.add(item);
            }
            list.sort();
            List<String> types = new ArrayList<>();
            for (Attention item : list) {
                types.add(item.getType());
            }
            assertEquals(sorted, types);
        }
    }
}
