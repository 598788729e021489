/*
 * Builds an editor gesture event from seven arguments, picking its type by kind: 0 yields a
 * selection-drag event, 1 a long-press event, and any other value, 2 and 3 included, a tap event;
 * the arguments pass through unchanged and in order.
 */
package app.ui.handlers

import android.view.MotionEvent
import editorevent.LongPressEvent
import editorevent.SelectionDragEvent
import editorevent.TapEvent
import editorspan.EditorSpan
import editortext.CursorPosition
import editortext.EditorRange
import io.github.rosemoe.sora.widget.CodeEditor

class EditorActionFactory(val kind: Int) : Function7<CodeEditor, CursorPosition, MotionEvent, EditorSpan?, EditorRange?, Int, Int, Any> {
    override fun invoke(p1: CodeEditor, p2: CursorPosition, p3: MotionEvent, p4: EditorSpan?, p5: EditorRange?, p6: Int, p7: Int): Any = when (kind) {
        0 -> SelectionDragEvent(p1, p2, p3, p4, p5, p6, p7)
        1 -> LongPressEvent(p1, p2, p3, p4, p5, p6, p7)
        2 -> TapEvent(p1, p2, p3, p4, p5, p6, p7)
        3 -> TapEvent(p1, p2, p3, p4, p5, p6, p7)
        else -> TapEvent(p1, p2, p3, p4, p5, p6, p7)
    }
}
