package g8;

import androidx.appcompat.widget.Toolbar;

import app.dispatch.ActionClickListener;
import app.home.ClickAction;

import layout.FrameBinding;

import top.ralravex.script.MainActivity;
import top.ralravex.script.R;

/**
 * Wires MainActivity's side panel: the toolbar's navigation button slides it in, the scrim around
 * it slides it out.
 */
public final class NavMenuController {
    public final FrameBinding binding;
    public final MainActivity activity;

    public NavMenuController(FrameBinding binding, MainActivity activity) {
        this.binding = binding;
        this.activity = activity;
        ((Toolbar) activity.findViewById(R.id.toolbar)).setNavigationOnClickListener(new ActionClickListener(2, activity, binding));
        binding.relativePanel.setOnClickListener(new ClickAction(activity, binding, 14));
    }
}
