package top.ralravex.script.ui.editor

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import app.effect.BaseActivity
import app.task2.TaskRunnable
import editor.events.ListenerAdapter
import io.github.rosemoe.sora.event.ContentChangeEvent
import io.github.rosemoe.sora.widget.CodeEditor
import java.io.File

/**
 * Edits one text file (intent extra "file", a path) in a CodeEditor. Each change restarts a 1 s
 * timer (ListenerAdapter kind 7); when it runs out, changeCallback (TaskRunnable kind 9) saves the
 * text back to the file.
 */
class FileEditorActivity : BaseActivity() {
    @JvmField
    val handler = Handler(Looper.getMainLooper())

    @JvmField
    val changeCallback: Runnable = TaskRunnable(this, 9)

    // Set while the editor is filled from the file, so loading does not count as an edit.
    @JvmField
    var suppressChangeCallback = false

    lateinit var editor: CodeEditor
    lateinit var file: File

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        file = File(intent.getStringExtra("file")!!)
        editor = CodeEditor(this)
        setContentView(editor)
        suppressChangeCallback = true
        editor.setText(if (file.exists()) file.readText() else "")
        suppressChangeCallback = false
        editor.subscribeEvent(ContentChangeEvent::class.java, ListenerAdapter(this, 7))
    }

    fun autoSaveContent() {
        file.writeText(editor.text.toString())
    }
}
