package ir.dorrora.android.Framework;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Regroups the digits of an amount field with commas as it is typed, e.g. "1250000" shows as
 * "1,250,000". Readers strip the commas before parsing.
 */
public class NumberTextWatcherForThousand implements TextWatcher {

    private EditText editText;

    public NumberTextWatcherForThousand(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String plain = s.toString().replace(",", "");
        if (plain.isEmpty())
            return;
        // The watcher is taken off while the grouped text is written back, so it does not run
        // on its own change.
        editText.removeTextChangedListener(this);
        try {
            String grouped = NumberFormat.getNumberInstance(Locale.US).format(Long.parseLong(plain));
            editText.setText(grouped);
            editText.setSelection(grouped.length());
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        } finally {
            editText.addTextChangedListener(this);
        }
    }
}
