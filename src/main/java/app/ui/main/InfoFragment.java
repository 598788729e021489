/*
 * Fragment whose only behavior is inflating a fixed layout as its view.
 */
package app.ui.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import n0.t_2;

public class InfoFragment extends t_2 {

    @Override
    public final View m(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(2131492935, container, false);
    }

}
