/*
 * Turns the JSON parameter descriptions of a script project's settings page into androidx
 * Preference objects. The Context constructor fixes kind at 10, keeps the context in first and the
 * project name in second. buildPreference then switches on each parameter's type string,
 * configures one preference, and wraps it in a DataHolder together with the class of value it
 * stores. Before building, most branches delete a stored default SharedPreferences value whose
 * type does not fit the widget, so the preference falls back to the parameter's default. Every
 * label passes through applyName, and switch parameters call buildPreference again for their child
 * parameters.
 */
package app.core

import android.content.Context
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.MultiSelectListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import androidx.preference.SeekBarPreference
import androidx.preference.SwitchPreference
import app.pool.ObjectPool
import editor.events.ListenerAdapter
import helpers.ServiceHelper
import holder.DataHolder
import java.util.Objects
import seeksummary.SeekSummary
import summary.ParamSummaryProvider
import top.ralravex.script.project.Project
import top.ralravex.script.project.json.RalravexScriptJsonGroupMethodSettingPageParam
import top.ralravex.script.project.json.form.Checkbox
import top.ralravex.script.project.json.form.CheckboxGroup
import top.ralravex.script.project.json.form.DatePicker
import top.ralravex.script.project.json.form.Digit
import top.ralravex.script.project.json.form.DigitRange
import top.ralravex.script.project.json.form.Divider
import top.ralravex.script.project.json.form.FileText
import top.ralravex.script.project.json.form.ImagePicker
import top.ralravex.script.project.json.form.NumberRange
import top.ralravex.script.project.json.form.Password
import top.ralravex.script.project.json.form.Radio
import top.ralravex.script.project.json.form.RangeText
import top.ralravex.script.project.json.form.Select
import top.ralravex.script.project.json.form.Switch
import top.ralravex.script.project.json.form.Text
import top.ralravex.script.project.json.form.TextArea
import top.ralravex.script.project.json.form.TimePicker
import top.ralravex.script.ui.form.RalravexScriptCheckboxPreference
import top.ralravex.script.ui.form.RalravexScriptDatePickerPreference
import top.ralravex.script.ui.form.RalravexScriptDividerPreference
import top.ralravex.script.ui.form.RalravexScriptFileTextPreference
import top.ralravex.script.ui.form.RalravexScriptImagePickerPreference
import top.ralravex.script.ui.form.RalravexScriptNoticePreference
import top.ralravex.script.ui.form.RalravexScriptPasswordPreference
import top.ralravex.script.ui.form.RalravexScriptRangeTextPreference
import top.ralravex.script.ui.form.RalravexScriptTextPreference
import top.ralravex.script.ui.form.RalravexScriptTimePickerPreference
import ui.dispatch.TypedDispatcher
import ui.settings.PageParamSummaryHolder
import ui.settings.SeekBarValueListener

/**
 * Multi-purpose helper; [kind] selects which role an instance plays and how
 * [first] and [second] are interpreted.
 * The library roles this class was merged with are kept aside, unchanged, in AppHelperLibrary.kt
 * (out of the build); the settings form builder is kind 10.
 */
open class AppHelper {

    /**
     * Exposed as a plain Java field with no getter; each constructor assigns it once and, being a
     * val, it never changes afterwards.
     */
    @JvmField
    val kind: Int

    /**
     * In the settings-builder role this holds the Context; buildPreference and removeKey cast it
     * to Context, so any other value makes those calls throw ClassCastException.
     */
    @JvmField
    var first: Any? = null

    /**
     * In the settings-builder role this holds the project name; applyName casts it to String, so a
     * non-String value makes that call throw ClassCastException.
     */
    @JvmField
    var second: Any? = null

    /**
     * Sets only kind and leaves first and second null, so buildPreference, removeKey and applyName
     * cannot be used on such an instance until both fields are given suitable values.
     */
    constructor(kind: Int) {
        this.kind = kind
    }

    /**
     * Stores both values exactly as given; how they are read afterwards depends on the role chosen
     * by kind.
     */
    constructor(kind: Int, firstValue: Any?, secondValue: Any?) {
        this.kind = kind
        first = firstValue
        second = secondValue
    }

    /**
     * Produces the same state as the three-argument form, but takes second before first and takes
     * an additional Boolean.
     */
    constructor(secondValue: Any?, firstValue: Any?, kind: Int, flag: Boolean) {
        this.kind = kind
        second = secondValue
        first = firstValue
    }

    /**
     * Settings-builder constructor; it fills first and second in the form that buildPreference,
     * removeKey and applyName cast them to.
     */
    constructor(activity: Context) {
        kind = 10
        // Maps each parameter type string to the name of the preference class that the matching
        // buildPreference branch creates, for example checkbox to MultiSelectListPreference and
        // digitRange to SeekBarPreference.
        val types = LinkedHashMap<String, String>()
        types.put("checkboxGroup", "RalravexScriptCheckboxPreference")
        types.put("checkbox", "MultiSelectListPreference")
        types.put("digit", "RalravexScriptTextPreference")
        types.put("number", "RalravexScriptTextPreference")
        types.put("digitRange", "SeekBarPreference")
        types.put("numberRange", "SeekBarPreference")
        types.put("radio", "ListPreference")
        types.put("select", "MultiSelectListPreference")
        types.put("switch", "SwitchPreference")
        types.put("text", "RalravexScriptTextPreference")
        types.put("textArea", "RalravexScriptTextPreference")
        types.put("file", "RalravexScriptFileTextPreference")
        types.put("notice", "RalravexScriptNoticePreference")
        types.put("password", "RalravexScriptPasswordPreference")
        types.put("datePicker", "RalravexScriptDatePickerPreference")
        types.put("timePicker", "RalravexScriptTimePickerPreference")
        types.put("divider", "RalravexScriptDividerPreference")
        types.put("rangeText", "RalravexScriptRangeTextPreference")
        types.put("imagePicker", "RalravexScriptImagePickerPreference")
        first = activity
        // Looks up the project description for this context; requireNonNull throws
        // NullPointerException right here if that lookup yields null.
        val json = Project.info(activity)
        Objects.requireNonNull(json)
        // This name is the text that applyName puts in place of the placeholder in every label.
        second = json.getName()
    }

    /** Builds the preference for a settings parameter; null when it is hidden or of an unknown type. */
    fun buildPreference(param: RalravexScriptJsonGroupMethodSettingPageParam, callbacks: ObjectPool): DataHolder? {
        // Hidden parameters produce no preference, and unknown types reach the empty else branch,
        // so callers must treat a null result as an entry to skip rather than as an error.
        val hidden = param.getHidden()
        var result: DataHolder? = null
        if (hidden) {
            return null
        }
        val type = param.getType()
        // Throws ClassCastException unless first holds a Context, which the Context constructor
        // guarantees.
        val activity = first as Context
        when (type) {
            "digitRange" -> {
                // SeekBarPreference reads its value as an Int, and SharedPreferences.getInt throws
                // ClassCastException on a value of another type, so such a value is removed first.
                // A missing key reads as null, also fails the check, and its removal changes
                // nothing.
                if (PreferenceManager.getDefaultSharedPreferences(activity).getAll().get(param.getName()) !is Int) {
                    removeKey(param.getName())
                }
                // getObject gives the parameter in its DigitRange form, and the key, label, range
                // and default all come from that object.
                val config = param.getObject(DigitRange::class.java)
                val preference = SeekBarPreference(activity, null)
                preference.setKey(config.getName())
                preference.setTitle(applyName(config.getLabel()))
                // Min and max bound the slider, and setSeekBarIncrement hands the configured step
                // to the slider.
                preference.setMin(config.getMin())
                preference.setMax(config.getMax())
                preference.setSeekBarIncrement(config.getStep())
                preference.setIconSpaceReserved(false)
                // A default value only applies when nothing is stored under the key, which the
                // removal above ensures whenever the stored value had the wrong type.
                preference.setDefaultValue(config.getValue())
                preference.setSummaryProvider(SeekSummary(5))
                preference.setOnPreferenceChangeListener(SeekBarValueListener(preference, 0))
                // Int::class.javaObjectType is the boxed java.lang.Integer class, not the
                // primitive int class that Int::class.java would give.
                result = DataHolder(preference, Int::class.javaObjectType)
            }
            "notice" -> {
                // Notice entries set no key, so they persist nothing, and their holder carries
                // null as the value class.
                val preference = RalravexScriptNoticePreference(activity, null)
                preference.setTitle(applyName(param.getTitle()))
                preference.setFile(param.getFile())
                preference.setIconSpaceReserved(false)
                result = DataHolder(preference, null)
            }
            "number" -> {
                // Number input is kept as text, so here only a stored String survives, even though
                // the holder below declares Integer as the value class.
                if (PreferenceManager.getDefaultSharedPreferences(activity).getAll().get(param.getName()) !is String) {
                    removeKey(param.getName())
                }
                // Fully qualified because the bare name Number would resolve to kotlin.Number.
                val config = param.getObject(top.ralravex.script.project.json.form.Number::class.java)
                val preference = RalravexScriptTextPreference(activity, null)
                preference.setKey(config.getName())
                preference.setTitle(applyName(config.getLabel()))
                preference.setDialogTitle(applyName(config.getLabel()))
                // Restricts the edit field to numeric input; only the number and digit branches
                // also attach a bind-edit-text dispatcher.
                preference.setInputType("number")
                preference.setDefaultValue(config.getValue())
                preference.setIconSpaceReserved(false)
                preference.setSummaryProvider(EditTextPreference.SimpleSummaryProvider.getInstance())
                preference.setOnPreferenceChangeListener(TypedDispatcher(1))
                preference.setOnBindEditTextListener(TypedDispatcher(4))
                result = DataHolder(preference, Int::class.javaObjectType)
            }
            "textArea" -> {
                if (PreferenceManager.getDefaultSharedPreferences(activity).getAll().get(param.getName()) !is String) {
                    removeKey(param.getName())
                }
                val config = param.getObject(TextArea::class.java)
                val preference = RalravexScriptTextPreference(activity, null)
                preference.setKey(config.getName())
                preference.setTitle(applyName(config.getLabel()))
                preference.setDialogTitle(applyName(config.getLabel()))
                preference.setNotice(config.getNotice())
                // A line count is applied only when it is above one, so zero, one or a negative
                // value leaves the preference's own line setting.
                if (param.getLines() > 1) {
                    preference.setLines(param.getLines())
                }
                preference.setDefaultValue(config.getValue())
                preference.setIconSpaceReserved(false)
                preference.setSummaryProvider(EditTextPreference.SimpleSummaryProvider.getInstance())
                preference.setOnPreferenceChangeListener(TypedDispatcher(1))
                result = DataHolder(preference, String::class.java)
            }
            "select" -> {
                // Multi-select values are stored as string sets, so anything else stored under
                // this name is removed.
                if (PreferenceManager.getDefaultSharedPreferences(activity).getAll().get(param.getName()) !is Set<*>) {
                    removeKey(param.getName())
                }
                val config = param.getObject(Select::class.java)
                val preference = MultiSelectListPreference(activity, null)
                preference.setKey(config.getName())
                preference.setTitle(applyName(config.getLabel()))
                preference.setDialogTitle(applyName(config.getLabel()))
                preference.setIconSpaceReserved(false)
                preference.setSummaryProvider(ParamSummaryProvider(param, 10))
                val labels = ArrayList<CharSequence>()
                val values = ArrayList<CharSequence>()
                // Gathers the options marked selected; because it is a HashSet, repeated values
                // collapse into one entry.
                val selected = HashSet<String>()
                // Labels and values are appended together, so index i of labels always describes
                // index i of values; only the labels pass through applyName.
                for (option in config.getOptions()) {
                    labels.add(applyName(option.getLabel()))
                    values.add(option.getValue())
                    if (option.getSelected()) {
                        selected.add(option.getValue())
                    }
                }
                preference.setEntries(labels.toTypedArray())
                preference.setEntryValues(values.toTypedArray())
                // The options marked selected become the preference's current values.
                preference.setValues(selected)
                // Apart from being passed down to a switch's children, callbacks is used only here
                // and in the checkbox branch, where the listener also receives the parameter
                // itself.
                preference.setOnPreferenceChangeListener(PageParamSummaryHolder(callbacks, param, 0))
                result = DataHolder(preference, Set::class.java)
            }
            "switch" -> {
                // The stored value is read once and reused: a stored Boolean becomes the initial
                // checked state, and anything else is removed so that the configured default
                // applies.
                val stored = PreferenceManager.getDefaultSharedPreferences(activity).getAll().get(param.getName())
                val isBoolean = stored is Boolean
                if (!isBoolean) {
                    removeKey(param.getName())
                }
                val config = param.getObject(Switch::class.java)
                val preference = SwitchPreference(activity, null)
                preference.setKey(config.getName())
                preference.setTitle(applyName(config.getLabel()))
                val checked: Boolean
                if (isBoolean) {
                    checked = stored as Boolean
                } else {
                    checked = config.getValue()
                }
                // checked also decides whether the child preferences built below start visible.
                preference.setChecked(checked)
                preference.setIconSpaceReserved(false)
                // The on and off captions are fixed strings and are not taken from the parameter.
                preference.setSwitchTextOn("\u5f00\u542f")
                preference.setSwitchTextOff("\u5173\u95ed")
                preference.setSummaryProvider(ServiceHelper(6))
                val children = ArrayList<Preference>()
                val childTypes = ArrayList<Class<*>?>()
                val childrenParams = param.getChildrenParams()
                // A null or empty child list leaves both lists empty, and the switch is still
                // built.
                if (childrenParams != null && !childrenParams.isEmpty()) {
                    for (child in childrenParams) {
                        // Only one level of nesting is supported.
                        if (child.getChildrenParams() != null && !child.getChildrenParams().isEmpty()) {
                            // clear() empties the grandchild list inside the parameter object
                            // itself, so the change stays in the parameter tree after this call
                            // returns.
                            child.getChildrenParams().clear()
                        }
                        // The recursive call returns null for hidden or unknown child types. Such
                        // children are left out of both lists, which keeps children and childTypes
                        // the same length and in the same order.
                        val childResult = buildPreference(child, callbacks)
                        if (childResult != null) {
                            val childPreference = childResult.pref as Preference
                            children.add(childPreference)
                            childTypes.add(childResult.objectField as Class<*>?)
                            // With checked false, for example, every child starts hidden until the
                            // switch changes.
                            childPreference.setVisible(checked)
                        }
                    }
                }
                // The switch's result holder also carries the child preferences and their value
                // classes, in subFields and subTypes.
                preference.setOnPreferenceChangeListener(ListenerAdapter(children, 6))
                // Filled field by field rather than through the two-argument constructor, because
                // this holder must also carry subFields and subTypes.
                val holder = DataHolder(0)
                holder.pref = preference
                // The boxed java.lang.Boolean class, matching the Boolean that SwitchPreference
                // stores.
                holder.objectField = Boolean::class.javaObjectType
                holder.subFields = children
                holder.subTypes = childTypes
                result = holder
            }
            "rangeText" -> {
                // The range text is stored as a single String, so any other stored type is
                // removed.
                if (PreferenceManager.getDefaultSharedPreferences(activity).getAll().get(param.getName()) !is String) {
                    removeKey(param.getName())
                }
                val config = param.getObject(RangeText::class.java)
                val preference = RalravexScriptRangeTextPreference(activity, null)
                preference.setKey(config.getName())
                preference.setTitle(applyName(config.getLabel()))
                preference.setNotice(config.getNotice())
                preference.setUnit(config.getUnit())
                preference.setMinLabel(config.getMinLabel())
                preference.setMaxLabel(config.getMaxLabel())
                // The configured bounds are joined with " - ", so min 10 and max 50 give the text
                // "10 - 50".
                preference.setRangeValue("${config.getMinValue()} - ${config.getMaxValue()}")
                // Called after the unit, labels and range text are set, so it runs with all of
                // them already in place.
                preference.refresh()
                preference.setIconSpaceReserved(false)
                preference.setOnPreferenceChangeListener(TypedDispatcher(1))
                result = DataHolder(preference, String::class.java)
            }
            "file" -> {
                // The file path is stored as a String, so any other stored type is removed.
                if (PreferenceManager.getDefaultSharedPreferences(activity).getAll().get(param.getName()) !is String) {
                    removeKey(param.getName())
                }
                val config = param.getObject(FileText::class.java)
                val preference = RalravexScriptFileTextPreference(activity, null)
                preference.setKey(config.getName())
                preference.setTitle(applyName(config.getLabel()))
                preference.setNotice(config.getNotice())
                preference.setHint(param.getHint())
                // The configured value is passed as the initial file path, not through
                // setDefaultValue as in the text branches.
                preference.setFilePath(config.getValue())
                preference.setIconSpaceReserved(false)
                result = DataHolder(preference, String::class.java)
            }
            "text" -> {
                if (PreferenceManager.getDefaultSharedPreferences(activity).getAll().get(param.getName()) !is String) {
                    removeKey(param.getName())
                }
                val config = param.getObject(Text::class.java)
                val preference = RalravexScriptTextPreference(activity, null)
                // The hint comes from the parameter itself, while the rest of the setup comes from
                // its Text form.
                preference.setHint(param.getHint())
                preference.setKey(config.getName())
                preference.setTitle(applyName(config.getLabel()))
                preference.setDialogTitle(applyName(config.getLabel()))
                // As in textArea, a line count is applied only when it is above one.
                if (param.getLines() > 1) {
                    preference.setLines(param.getLines())
                }
                preference.setDefaultValue(config.getValue())
                preference.setNotice(config.getNotice())
                preference.setIconSpaceReserved(false)
                preference.setSummaryProvider(EditTextPreference.SimpleSummaryProvider.getInstance())
                preference.setOnPreferenceChangeListener(TypedDispatcher(3))
                result = DataHolder(preference, String::class.java)
            }
            "digit" -> {
                // Digit input is stored as text even though the holder declares Integer, so only a
                // stored String survives.
                if (PreferenceManager.getDefaultSharedPreferences(activity).getAll().get(param.getName()) !is String) {
                    removeKey(param.getName())
                }
                val config = param.getObject(Digit::class.java)
                val preference = RalravexScriptTextPreference(activity, null)
                preference.setKey(config.getName())
                preference.setTitle(applyName(config.getLabel()))
                preference.setDialogTitle(applyName(config.getLabel()))
                preference.setInputType("number")
                preference.setSummaryProvider(EditTextPreference.SimpleSummaryProvider.getInstance())
                preference.setDefaultValue(config.getValue())
                // This second call replaces the dialog title set a few lines above, putting a
                // fixed prefix before the label.
                preference.setDialogTitle("\u8bf7\u8f93\u5165" + applyName(config.getLabel()))
                preference.setIconSpaceReserved(false)
                preference.setOnPreferenceChangeListener(TypedDispatcher(1))
                preference.setOnBindEditTextListener(TypedDispatcher(2))
                result = DataHolder(preference, Int::class.javaObjectType)
            }
            "radio" -> {
                // ListPreference stores its chosen entry value as a String, so any other stored
                // type is removed.
                if (PreferenceManager.getDefaultSharedPreferences(activity).getAll().get(param.getName()) !is String) {
                    removeKey(param.getName())
                }
                val config = param.getObject(Radio::class.java)
                val preference = ListPreference(activity, null)
                preference.setKey(config.getName())
                preference.setTitle(applyName(config.getLabel()))
                preference.setDialogTitle(applyName(config.getLabel()))
                // toString() turns the default into text, because ListPreference matches its value
                // against String entry values.
                preference.setDefaultValue(config.getValue().toString())
                preference.setIconSpaceReserved(false)
                val labels = ArrayList<CharSequence>()
                val values = ArrayList<CharSequence>()
                // Unlike select and checkbox, radio options are read with the context and none are
                // marked selected here; the default value set above decides the initial choice.
                for (option in config.getOptions(activity)) {
                    labels.add(applyName(option.getLabel()))
                    values.add(option.getValue())
                }
                preference.setEntries(labels.toTypedArray())
                preference.setEntryValues(values.toTypedArray())
                preference.setSummaryProvider(ListPreference.SimpleSummaryProvider.getInstance())
                preference.setOnPreferenceChangeListener(TypedDispatcher(1))
                result = DataHolder(preference, String::class.java)
            }
            "checkboxGroup" -> {
                // The checkbox group stores a string set, so any other stored type is removed.
                if (PreferenceManager.getDefaultSharedPreferences(activity).getAll().get(param.getName()) !is Set<*>) {
                    removeKey(param.getName())
                }
                val config = param.getObject(CheckboxGroup::class.java)
                val preference = RalravexScriptCheckboxPreference(activity, null)
                preference.setKey(config.getName())
                preference.setTitle(applyName(config.getLabel()))
                preference.setDialogTitle(applyName(config.getLabel()))
                preference.setIconSpaceReserved(false)
                preference.setSummaryProvider(ParamSummaryProvider(param, 10))
                // Entries come straight from the config without applyName, and entry values are
                // set only when the config has them.
                preference.setEntries(config.getChildren())
                if (config.getValues() != null) {
                    preference.setEntryValues(config.getValues())
                }
                preference.setOnPreferenceChangeListener(TypedDispatcher(1))
                result = DataHolder(preference, Set::class.java)
            }
            "datePicker" -> {
                // The chosen date is stored as a String, so any other stored type is removed.
                if (PreferenceManager.getDefaultSharedPreferences(activity).getAll().get(param.getName()) !is String) {
                    removeKey(param.getName())
                }
                val config = param.getObject(DatePicker::class.java)
                val preference = RalravexScriptDatePickerPreference(activity, null)
                preference.setKey(config.getName())
                preference.setTitle(applyName(config.getLabel()))
                preference.setNotice(config.getNotice())
                // The format and the initial value are passed to the picker exactly as configured.
                preference.setDateFormat(config.getFormat())
                preference.setDateValue(config.getValue())
                preference.setIconSpaceReserved(false)
                preference.setOnPreferenceChangeListener(TypedDispatcher(1))
                result = DataHolder(preference, String::class.java)
            }
            "timePicker" -> {
                // The chosen time is stored as a String, so any other stored type is removed.
                if (PreferenceManager.getDefaultSharedPreferences(activity).getAll().get(param.getName()) !is String) {
                    removeKey(param.getName())
                }
                val config = param.getObject(TimePicker::class.java)
                val preference = RalravexScriptTimePickerPreference(activity, null)
                preference.setKey(config.getName())
                preference.setTitle(applyName(config.getLabel()))
                preference.setNotice(config.getNotice())
                // Chooses between the 24-hour and the 12-hour time display, as set in the config.
                preference.set24Hour(config.is24Hour())
                preference.setTimeValue(config.getValue())
                preference.setIconSpaceReserved(false)
                preference.setOnPreferenceChangeListener(TypedDispatcher(1))
                result = DataHolder(preference, String::class.java)
            }
            "numberRange" -> {
                // Mirrors the digitRange branch, except for the form class and the argument passed
                // to SeekBarValueListener.
                if (PreferenceManager.getDefaultSharedPreferences(activity).getAll().get(param.getName()) !is Int) {
                    removeKey(param.getName())
                }
                val config = param.getObject(NumberRange::class.java)
                val preference = SeekBarPreference(activity, null)
                preference.setKey(config.getName())
                preference.setTitle(applyName(config.getLabel()))
                preference.setMin(config.getMin())
                preference.setMax(config.getMax())
                preference.setSeekBarIncrement(config.getStep())
                preference.setIconSpaceReserved(false)
                preference.setDefaultValue(config.getValue())
                preference.setSummaryProvider(SeekSummary(5))
                preference.setOnPreferenceChangeListener(SeekBarValueListener(preference, 1))
                result = DataHolder(preference, Int::class.javaObjectType)
            }
            "password" -> {
                // The password is stored as a String, so any other stored type is removed.
                if (PreferenceManager.getDefaultSharedPreferences(activity).getAll().get(param.getName()) !is String) {
                    removeKey(param.getName())
                }
                val config = param.getObject(Password::class.java)
                val preference = RalravexScriptPasswordPreference(activity, null)
                preference.setKey(config.getName())
                preference.setTitle(applyName(config.getLabel()))
                preference.setDialogTitle(applyName(config.getLabel()))
                preference.setHint(config.getHint())
                preference.setNotice(config.getNotice())
                // Whether the toggle for showing the password appears depends on the config.
                preference.setShowToggle(config.isShowToggle())
                preference.setDefaultValue(config.getValue())
                preference.setIconSpaceReserved(false)
                preference.setSummaryProvider(EditTextPreference.SimpleSummaryProvider.getInstance())
                preference.setOnPreferenceChangeListener(TypedDispatcher(1))
                result = DataHolder(preference, String::class.java)
            }
            "checkbox" -> {
                // Mirrors the select branch, except for the form class and the last argument
                // passed to PageParamSummaryHolder.
                if (PreferenceManager.getDefaultSharedPreferences(activity).getAll().get(param.getName()) !is Set<*>) {
                    removeKey(param.getName())
                }
                val config = param.getObject(Checkbox::class.java)
                val preference = MultiSelectListPreference(activity, null)
                preference.setKey(config.getName())
                preference.setTitle(applyName(config.getLabel()))
                preference.setDialogTitle(applyName(config.getLabel()))
                preference.setIconSpaceReserved(false)
                preference.setSummaryProvider(ParamSummaryProvider(param, 10))
                val labels = ArrayList<CharSequence>()
                val values = ArrayList<CharSequence>()
                val selected = HashSet<String>()
                for (option in config.getOptions()) {
                    labels.add(applyName(option.getLabel()))
                    values.add(option.getValue())
                    if (option.getSelected()) {
                        selected.add(option.getValue())
                    }
                }
                preference.setEntries(labels.toTypedArray())
                preference.setEntryValues(values.toTypedArray())
                preference.setValues(selected)
                preference.setOnPreferenceChangeListener(PageParamSummaryHolder(callbacks, param, 1))
                result = DataHolder(preference, Set::class.java)
            }
            "divider" -> {
                // A divider has no key, so there is no stored value to check, and its holder
                // carries null as the value class.
                val config = param.getObject(Divider::class.java)
                val preference = RalravexScriptDividerPreference(activity, null)
                preference.setTitle(applyName(config.getLabel()))
                preference.setDividerHeight(config.getHeight())
                preference.setDividerColor(config.getColor())
                preference.setIconSpaceReserved(false)
                result = DataHolder(preference, null)
            }
            "imagePicker" -> {
                // Picked images are stored as a string set, so any other stored type is removed.
                if (PreferenceManager.getDefaultSharedPreferences(activity).getAll().get(param.getName()) !is Set<*>) {
                    removeKey(param.getName())
                }
                val config = param.getObject(ImagePicker::class.java)
                val preference = RalravexScriptImagePickerPreference(activity, null)
                preference.setKey(config.getName())
                preference.setTitle(applyName(config.getLabel()))
                preference.setNotice(config.getNotice())
                // Maximum count, aspect ratio and column count are passed to the picker exactly as
                // configured.
                preference.setMaxCount(config.getMaxCount())
                preference.setAspectRatio(config.getAspectRatio())
                preference.setColumns(config.getColumns())
                preference.setIconSpaceReserved(false)
                val values = config.getValues()
                // A null or empty value list sets no defaults; otherwise null and empty strings
                // are dropped, so ["a.png", null, "b.png"] gives the default set {a.png, b.png}.
                if (values != null && values.size > 0) {
                    val defaults = HashSet<String>()
                    for (value in values) {
                        if (value != null && !value.isEmpty()) {
                            defaults.add(value)
                        }
                    }
                    preference.setDefaultValues(defaults)
                }
                preference.setOnPreferenceChangeListener(TypedDispatcher(1))
                result = DataHolder(preference, Set::class.java)
            }
            else -> {}
        }
        // Null for hidden parameters and for types matched by no branch; otherwise the holder
        // built by the matching branch.
        return result
    }

    fun removeKey(key: String) {
        // Uses the same default SharedPreferences that buildPreference checks, obtained through
        // the Context held in first.
        val editor = PreferenceManager.getDefaultSharedPreferences(first as Context).edit()
        editor.remove(key)
        // apply() updates the in-memory map at once and writes to disk in the background, so a
        // preference built right after this no longer sees the removed value.
        editor.apply()
    }

    /** Substitutes the project name for the {NAME} placeholder. */
    fun applyName(text: String): String {
        // Replaces every occurrence of the placeholder, so "Run {NAME} now" with the project name
        // "Demo" becomes "Run Demo now"; text without the placeholder is returned unchanged.
        return text.replace("{NAME}", second as String)
    }
}
