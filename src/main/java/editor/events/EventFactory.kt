/*
 * A function object whose type, fixed at construction, picks which m4 function receives the seven
 * arguments on every invoke, and whose result is returned as Any.
 */
package editor.events

import android.view.MotionEvent
import io.github.rosemoe.sora.widget.CodeEditor

/**
 * The parameter order is editor, position, event, nullable spans, nullable range, line, column;
 * callers must match it because every argument is forwarded unchanged and in the same order.
 */
class EventFactory(val type: Int) : (CodeEditor, z4.b_2, MotionEvent, v4.b_2?, z4.r_2?, Int, Int) -> Any {
    override operator fun invoke(
        editor: CodeEditor,
        position: z4.b_2,
        event: MotionEvent,
        spans: v4.b_2?,
        range: z4.r_2?,
        line: Int,
        column: Int
    ): Any {
        // Type 0 goes to m4.t_2 and 1 to m4.w_2, while 2, 3 and every other value, including
        // negatives, go to m4.b_2; for example, EventFactory(9) behaves exactly like
        // EventFactory(2).
        return when (type) {
            0 -> m4.t_2(
                editor,
                position,
                event,
                spans,
                range,
                line,
                column
            )
            1 -> m4.w_2(
                editor,
                position,
                event,
                spans,
                range,
                line,
                column
            )
            2 -> m4.b_2(
                editor,
                position,
                event,
                spans,
                range,
                line,
                column
            )
            3 -> m4.b_2(
                editor,
                position,
                event,
                spans,
                range,
                line,
                column
            )
            else -> m4.b_2(
                editor,
                position,
                event,
                spans,
                range,
                line,
                column
            )
        }
    }
}
