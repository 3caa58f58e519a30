package app.ui;

import android.widget.NumberPicker;

import com.midador.chorditor.EditChordNameActivity;

/**
 * On every change, copies the picker's new value (i2) into k2index. The old value is
 * ignored.
 */
public final class ValuePickerListener implements NumberPicker.OnValueChangeListener {
    public final EditChordNameActivity activity;

    public ValuePickerListener(EditChordNameActivity editChordNameActivity) {
        this.activity = editChordNameActivity;
    }

    @Override // android.widget.NumberPicker.OnValueChangeListener
    public final void onValueChange(NumberPicker numberPicker, int i, int i2) {
        this.activity.k2index = i2;
    }
}
