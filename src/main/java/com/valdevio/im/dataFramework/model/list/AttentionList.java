/*
 * Sorts Attention items in place by their type string, so items end up grouped by type, with a
 * fixed rank for a few named types.
 */
package com.valdevio.im.dataFramework.model.list;

import android.text.TextUtils;

import com.valdevio.im.dataFramework.model.Attention;

import java.util.Collections;
import java.util.Comparator;

/**
 * 关注列表
 */
public class AttentionList extends ListBase<Attention> {

	private static final long serialVersionUID = 1L;

	public void sort(){
        // Collections.sort is stable, so items whose types compare as 0 keep their current
        // relative order.
        Collections.sort(this,new Comparator<Attention>()
        {
            @Override
            public int compare(Attention g1, Attention g2)
            {
                // Null items or items with an empty type sort first, and two of them compare equal.
                // For the rest, Orgian goes before other types, User before everything but Orgian,
                // and Product after other types. Any other pair compares as strings.
                if(g1!=null&& !TextUtils.isEmpty(g1.getType())){
                    if(g2!=null&&!TextUtils.isEmpty(g2.getType())){
                        if("Orgian".equals(g1.getType())){
                            return g1.getType().equals(g2.getType())?0:-1;
                        }
                        else if("User".equals(g1.getType())){
                            if("Orgian".equals(g2.getType())){
                                return 1;
                            }
                            else {
                                // Example: User against Product gives -1, and User against User
                                // gives 0.
                                return "User".equals(g2.getType()) ? 0 : -1;
                            }
                        }
                        else if("Product".equals(g1.getType())){
                            return g1.getType().equals(g2.getType())?0:1;
                        }
                        else if("Orgian".equals(g2.getType()) || "User".equals(g2.getType())){
                            return 1;
                        }
                        else if("Product".equals(g2.getType())){
                            return -1;
                        }
                        else {
                            // Example: types "Event" and "Group" compare as strings and give a
                            // negative value, so Event goes first.
                            return g1.getType().compareTo(g2.getType());
                        }
                    }
                    else{
                        // g1 has a type but g2 is null or untyped, so g1 sorts after it.
                        return 1;
                    }
                }
                else {
                    // Reached when g1 is null or untyped: it goes before a typed g2, and it
                    // compares equal to another null or untyped item.
                    return g2!=null&&!TextUtils.isEmpty(g2.getType())?-1:0;
                }
            }
        });
    }
}
