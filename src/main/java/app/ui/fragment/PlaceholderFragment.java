/*
 * Shows a fixed placeholder layout, inflated unattached so the caller of onCreateView places the
 * returned view.
 */
package app.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fragment.BaseFragment;

import top.ralravex.script.R;

public class PlaceholderFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_placeholder, container, false);
    }
}
