package com.valdevio.im.dataFramework.model;

import com.valdevio.im.adapter.ISelect;

/**
 * Base of the models shown in select lists. The selection state travels with the item, also when
 * a list of them is passed in an Intent.
 */
public abstract class SelectBase extends ModelBase implements ISelect {

	private static final long serialVersionUID = 1L;

	private boolean selected;

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
