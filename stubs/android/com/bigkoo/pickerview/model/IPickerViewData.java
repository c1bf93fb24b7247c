// Stand-in for Android-PickerView (com.bigkoo.pickerview.model.IPickerViewData): an item that
// gives the picker the text to show for it.
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
	String getPickerViewText();
}
