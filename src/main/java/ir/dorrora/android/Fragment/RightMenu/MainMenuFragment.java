/*
 * Support-library fragment with a single view field and no behaviour.
 */
package ir.dorrora.android.Fragment.RightMenu;

import android.view.View;

import androidx.fragment.app.Fragment;

public class MainMenuFragment extends Fragment {

    View _view;
}
