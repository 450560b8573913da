/*
 * Named ArrayList of SelectListItem with a fixed serialVersionUID for Java serialization.
 */
package com.valdevio.im.adapter;

import java.io.Serializable;
import java.util.ArrayList;

public class SelectListItemList extends ArrayList<SelectListItem> implements Serializable  {

    private static final long serialVersionUID = 1L;

}
