/*
 * Routes one View click to one of several behaviours picked by an integer code fixed at
 * construction. The behaviours are opening the topic-add dialog, date, time, file, image,
 * password, text and range editors for settings preferences, sliding a panel off screen, hiding
 * the log window, or finishing an activity. onClick switches on actionType and casts the stored
 * target to the class that arm needs, so whoever builds the listener must pair the code with a
 * matching target. Nothing is kept between clicks; each click rebuilds its dialog or intent from
 * the target's current state.
 */
package app.home;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import androidx.viewbinding.ViewBinding;

import animation.PanelAnimatorListener;
import app.dispatch.DialogButtonHandler;
import layout.FrameBinding;
import layout.FrameDetailBinding;
import app.form.widgets.DateSetHandler;
import app.form.widgets.TimeSetHandler;

import top.ralravex.script.R;
import top.ralravex.script.js.LogWindowManager;
import top.ralravex.script.scriptActivity.CustomActivity;
import top.ralravex.script.scriptActivity.HtmlActivity;
import top.ralravex.script.scriptActivity.PayActivity;
import top.ralravex.script.scriptActivity.SettingsDelegate;
import top.ralravex.script.scriptActivity.StatisticsActivity;
import top.ralravex.script.ui.form.RalravexScriptDatePickerPreference;
import top.ralravex.script.ui.form.RalravexScriptFileTextPreference;
import top.ralravex.script.ui.form.RalravexScriptImagePickerPreference;
import top.ralravex.script.ui.form.RalravexScriptPasswordPreference;
import top.ralravex.script.ui.form.RalravexScriptRangeTextPreference;
import top.ralravex.script.ui.form.RalravexScriptTextPreference;
import top.ralravex.script.ui.form.RalravexScriptTimePickerPreference;
import top.ralravex.script.ui.home.activity.OpenSourceActivity;
import top.ralravex.script.ui.home.activity.SystemInfoActivity;

/**
 * Single click listener whose behaviour is chosen by actionType. The target must be the type that
 * case casts to, or the click throws ClassCastException. Any code above 19, or a negative one,
 * falls to default and expects a StatisticsActivity. Codes 10 to 13 were library pieces (material
 * date picker and text-field end icons) that nothing builds; they are kept aside, unchanged, in
 * ClickActionLibrary.java, out of the build.
 */
public final class ClickAction implements View.OnClickListener {
    /**
     * Object the chosen arm casts and acts on; its class must match actionType, for example a
     * TopicListFragment for 0 or a FrameBinding for 14.
     */
    public final Object target;
    /**
     * Selects the switch arm in onClick and stays fixed for the listener's life.
     */
    public final int actionType;

    /**
     * Stores binding as the target and does not keep the first argument. Cases 14 and 15 cast the
     * target to a binding class, so this is the form whose target fits them.
     */
    public ClickAction(Object target, ViewBinding binding, int actionType) {
        this.target = binding;
        this.actionType = actionType;
    }

    /**
     * General form: the target is stored as given and must be the class the chosen case casts to.
     */
    public ClickAction(Object target, int actionType) {
        this.target = target;
        this.actionType = actionType;
    }

    @Override
    public final void onClick(View v) {
        switch (actionType) {
            case 0:
                TopicListFragment fragment = (TopicListFragment) target;
                // Theme id 0 makes the builder use the theme from the fragment's context. The
                // dialog inflates add_topic_view itself, and DialogButtonHandler mode 1 receives
                // the fragment when the user confirms. There is no cancel button, so the dialog is
                // left by back press.
                androidx.appcompat.app.AlertDialog.Builder builder1 = new androidx.appcompat.app.AlertDialog.Builder(fragment.requireContext(), 0);
                builder1.setView(R.layout.add_topic_view);
                builder1.setTitle("话术添加");
                builder1.setPositiveButton("确定", new DialogButtonHandler(fragment, 1));
                builder1.show();
                break;
            case 1:
                RalravexScriptDatePickerPreference preference = (RalravexScriptDatePickerPreference) target;
                // The preference's own Calendar is changed in place, so a stored date that parses
                // also becomes the calendar's value. A null, empty or unparsable value leaves the
                // calendar as it was, and the dialog opens on that value.
                String currentDate = preference.getDateValue();
                Calendar calendar = preference.calendar;
                if (currentDate != null && !currentDate.isEmpty()) {
                    try {
                        // Parsing uses the preference's dateFormat and the device locale, so the
                        // stored text must match that pattern; any parse error is swallowed.
                        SimpleDateFormat sdf = new SimpleDateFormat(preference.dateFormat, Locale.getDefault());
                        java.util.Date date = sdf.parse(currentDate);
                        if (date != null) calendar.setTime(date);
                    } catch (Exception ignored) {}
                }
                // Calendar.MONTH is zero-based, as DatePickerDialog expects, so a March value
                // passes 2 straight through. The picked date goes to DateSetHandler.
                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        preference.getContext(),
                        new DateSetHandler(preference),
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)
                );
                datePickerDialog.show();
                break;
            case 2:
                RalravexScriptFileTextPreference preferenceText = (RalravexScriptFileTextPreference) target;
                Context context = preferenceText.getContext();
                // Only an Activity can start the picker for a result; with any other context the
                // click does nothing and shows no message.
                if (context instanceof Activity) {
                    if (preferenceText.filePickerCallback != null) {
                        // The callback is cast to SettingsDelegate, so any other callback class
                        // throws ClassCastException. The preference is recorded on the delegate's
                        // activity before the picker starts.
                        SettingsDelegate delegate = (SettingsDelegate) preferenceText.filePickerCallback;
                        delegate.activity.pendingFilePreference = preferenceText;
                    }
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.setType("*/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                    // The intent is wrapped in a chooser and started with request code 1001. That
                    // code comes back with the result, which tells it apart from the image
                    // picker's 1002.
                    try {
                        ((Activity) context).startActivityForResult(
                                Intent.createChooser(intent, "选择文件"),
                                1001
                        );
                    } catch (ActivityNotFoundException e) {
                        // Reached when no app can handle the intent; the toast asks the user to
                        // install a file manager.
                        Toast.makeText(context, "请安装文件管理器", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 3:
                RalravexScriptImagePickerPreference preferenceImage = (RalravexScriptImagePickerPreference) target;
                Context mContext = preferenceImage.getContext();
                if (mContext instanceof Activity) {
                    if (preferenceImage.pickerCallback != null) {
                        // Same hand-off as the file case: a SettingsDelegate callback is required,
                        // and the preference is recorded before the picker opens.
                        SettingsDelegate delegate = (SettingsDelegate) preferenceImage.pickerCallback;
                        delegate.activity.pendingImagePreference = preferenceImage;
                    }
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                    try {
                        ((Activity) mContext).startActivityForResult(intent, 1002);
                    } catch (ActivityNotFoundException e) {
                        // Reached when no app can pick an image; the toast says the image picker
                        // cannot be opened.
                        Toast.makeText(mContext, "无法打开图片选择器", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 4:
                RalravexScriptPasswordPreference exTextPreference1 = (RalravexScriptPasswordPreference) target;
                // Hands the preference to its PreferenceManager, which shows the dialog for it; no
                // dialog is built here.
                exTextPreference1.getPreferenceManager().showDialog(exTextPreference1);
                break;
            case 5:
                // 弹出最小值与最大值的输入框
                RalravexScriptRangeTextPreference rangePreference = (RalravexScriptRangeTextPreference) target;
                LinearLayout rangeLayout = new LinearLayout(rangePreference.getContext());
                rangeLayout.setOrientation(LinearLayout.VERTICAL);
                // Padding values are raw pixels, not dp, so the margins look smaller on denser
                // screens.
                rangeLayout.setPadding(50, 40, 50, 10);
                TextView minLabelView = new TextView(rangePreference.getContext());
                minLabelView.setText(rangePreference.minLabel);
                minLabelView.setPadding(0, 0, 0, 8);
                rangeLayout.addView(minLabelView);
                EditText minInput = new EditText(rangePreference.getContext());
                // The number class with only the decimal flag accepts digits and a decimal point
                // but no minus sign, so negative bounds cannot be typed.
                minInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                minInput.setHint(rangePreference.minLabel);
                minInput.setText(rangePreference.getMinValue());
                // Puts the cursor at the end of the prefilled minimum; the maximum field gets no
                // selection.
                minInput.setSelection(minInput.getText().length());
                rangeLayout.addView(minInput);
                TextView maxLabelView = new TextView(rangePreference.getContext());
                maxLabelView.setText(rangePreference.maxLabel);
                maxLabelView.setPadding(0, 30, 0, 8);
                rangeLayout.addView(maxLabelView);
                EditText maxInput = new EditText(rangePreference.getContext());
                maxInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                maxInput.setHint(rangePreference.maxLabel);
                maxInput.setText(rangePreference.getMaxValue());
                rangeLayout.addView(maxInput);
                // Uses the framework AlertDialog, unlike the appcompat one in case 0. Only the
                // positive button acts, through DialogActionListener mode 1 with both fields.
                // Cancel has no listener and just dismisses.
                new AlertDialog.Builder(rangePreference.getContext()).setTitle(rangePreference.getTitle())
                        .setView(rangeLayout)
                        .setPositiveButton("确定", new DialogActionListener(1, rangePreference, minInput, maxInput))
                        .setNegativeButton("取消", null).show();
                break;
            case 6:
                RalravexScriptTextPreference exTextPreference = (RalravexScriptTextPreference) target;
                // Same hand-off as case 4, for the plain text preference.
                exTextPreference.getPreferenceManager().showDialog(exTextPreference);
                break;
            case 7:
                RalravexScriptTimePickerPreference timePreference = (RalravexScriptTimePickerPreference) target;
                String currentTime = timePreference.getTimeValue();
                Calendar cal = timePreference.calendar;
                // Defaults come from the preference's calendar, which this case reads but never
                // changes.
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                int minute = cal.get(Calendar.MINUTE);
                if (currentTime != null && !currentTime.isEmpty()) {
                    try {
                        // The text is split on ':' and only the first two parts are used: "9:05"
                        // and "9:05:30" both give 9 and 5, and "9" keeps the calendar values. Hour
                        // is assigned before minute is parsed, so "9:xx" leaves hour 9 with the
                        // calendar's minute. Values are not range-checked.
                        String[] parts = currentTime.split(":");
                        if (parts.length >= 2) {
                            hour = Integer.parseInt(parts[0].trim());
                            minute = Integer.parseInt(parts[1].trim());
                        }
                    } catch (Exception ignored) {}
                }
                // is24Hour picks the dialog's clock style; the chosen time goes to TimeSetHandler.
                TimePickerDialog timePickerDialog = new TimePickerDialog(
                        timePreference.getContext(),
                        new TimeSetHandler(timePreference),
                        hour, minute, timePreference.is24Hour
                );
                timePickerDialog.show();
                break;
            // Cases 8, 9, 17, 18, 19 and the default arm only finish the activity passed as
            // target, closing that screen.
            case 8:
                ((OpenSourceActivity) target).finish();
                break;
            case 9:
                ((SystemInfoActivity) target).finish();
                break;
            case 14:
                FrameBinding frameBinding = (FrameBinding) target;
                // Slides linearPanel left from its resting position by its own width, measured at
                // click time. A 300 px panel ends at -300. A panel not yet laid out has width 0
                // and does not move. PanelAnimatorListener mode 0 receives the animation's
                // callbacks over the 500 ms run.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(frameBinding.linearPanel, "translationX",
                        new float[] { 0, (-frameBinding.linearPanel.getWidth()) });
                objectAnimator.addListener(new PanelAnimatorListener(frameBinding, 0));
                objectAnimator.setDuration(500L);
                objectAnimator.start();
                break;
            case 15:
                FrameDetailBinding frameDetailBinding = (FrameDetailBinding) target;
                // Same slide as case 14, on the detail frame's panel, with listener mode 1.
                // Duration and listener are both set before start, so their order does not matter.
                ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(frameDetailBinding.linearPanel, "translationX",
                        new float[] { 0, (-frameDetailBinding.linearPanel.getWidth()) });
                objectAnimator2.setDuration(500L);
                objectAnimator2.addListener(new PanelAnimatorListener(frameDetailBinding, 1));
                objectAnimator2.start();
                break;
            // Hides the window that the target LogWindowManager controls.
            case 16:
                ((LogWindowManager) target).hide();
                break;
            case 17:
                ((CustomActivity) target).finish();
                break;
            case 18:
                ((HtmlActivity) target).finish();
                break;
            case 19:
                ((PayActivity) target).finish();
                break;
            default:
                ((StatisticsActivity) target).finish();
                break;
        }
    }
}
