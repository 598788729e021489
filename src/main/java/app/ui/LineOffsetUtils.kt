/*
 * Both functions prepare a measurer the same way from the line, the editor's paint and render
 * context, plus soft breaks when the layout is a SoftBreakLayout. They then walk the direction
 * runs in order, each clamped to lineStart..lineEnd, and call e() on the measurer before every
 * return.
 */
package app.ui

import io.github.rosemoe.sora.widget.CodeEditor

// Converts between x positions and column offsets within a line, walking its bidi runs
object LineOffsetUtils {

    /**
     * This is an extension on the direction data only so that clamping reads as directions.clamp.
     * The receiver is unused, and i is coerced into start..end.
     */
    private fun A4.c_2.clamp(i: Int, start: Int, end: Int): Int = i.coerceIn(start, end)

    @JvmStatic
    fun measureRangeWidth(
        editor: CodeEditor,
        layout: AppConfigHolder,
        text: z4.g_2,
        line: Int,
        lineStart: Int,
        lineEnd: Int,
        column: Int
    ): Float {
        val directions = text.n(line)
        val lineInfo = text.m(line)

        val measurer = n4.b_2.d(editor.W0.E).apply {
            f(
                text,
                line,
                0,
                lineInfo.b,
                layout.editor.H(),
                editor.getTextPaint(),
                editor.getRenderContext()
            )
            // Soft breaks are applied only for a SoftBreakLayout, and other layouts are measured
            // without them.
            if (layout is SoftBreakLayout) {
                setSoftBreaks(layout.softBreaks(line))
            }
        }

        var result = 0f
        // The column is clamped to the range, so a column past lineEnd measures the whole range.
        val columnClamped = column.coerceIn(lineStart, lineEnd)
        val runCount = directions.getRunCount()

        for (i in 0 until runCount) {
            val runStart = directions.clamp(directions.b(i), lineStart, lineEnd)
            val runEnd = directions.clamp(directions.a(i), lineStart, lineEnd)

            // The walk stops at the first run that starts past the column, since later runs add no
            // width before it.
            if (runStart > columnClamped || runStart > runEnd) break

            // A run wholly before the column adds its full width. The run holding the column adds
            // only part: from the column to its end when c(i) is true, otherwise from its start to
            // the column. Example: range 0..10, runs 0..4 and 4..10, column 6, c false gives
            // b(0,4) + b(4,6).
            result += if (runEnd < columnClamped) {
                measurer.b(runStart, runEnd)
            } else if (directions.c(i)) {
                measurer.b(columnClamped, runEnd)
            } else {
                measurer.b(runStart, columnClamped)
            }
        }

        measurer.e()
        return result
    }

    @JvmStatic
    fun findOffsetAtX(
        editor: CodeEditor,
        layout: AppConfigHolder,
        text: z4.g_2,
        line: Int,
        lineStart: Int,
        lineEnd: Int,
        horizontalOffset: Float
    ): Int {
        val directions = text.n(line)
        val lineInfo = text.m(line)

        val measurer = n4.b_2.d(editor.W0.E).apply {
            f(
                text,
                line,
                0,
                lineInfo.b,
                layout.editor.H(),
                editor.getTextPaint(),
                editor.getRenderContext()
            )
            if (layout is SoftBreakLayout) {
                setSoftBreaks(layout.softBreaks(line))
            }
        }

        var previousX = 0f
        val runCount = directions.getRunCount()

        for (i in 0 until runCount) {
            val runStart = directions.clamp(directions.b(i), lineStart, lineEnd)
            val runEnd = directions.clamp(directions.a(i), lineStart, lineEnd)

            // A run ending at lineStart lies wholly before the range after clamping, so it is
            // skipped.
            if (runEnd == lineStart) continue
            // Reaching a run that begins at lineEnd means x lies past every run in range. The
            // answer is an edge of the previous run: its clamped start when c is true for it,
            // otherwise its clamped end.
            if (runStart == lineEnd) {
                measurer.e()
                val lastRunIndex = if (i > 0) i - 1 else 0
                return if (directions.c(lastRunIndex)) {
                    directions.clamp(directions.b(lastRunIndex), lineStart, lineEnd)
                } else {
                    directions.clamp(directions.a(lastRunIndex), lineStart, lineEnd)
                }
            }

            val currentX = previousX + measurer.b(runStart, runEnd)

            // The first run whose cumulative right edge reaches x holds it. When c(i) is true the
            // distance passed to a is measured from the run's right edge, otherwise from its left
            // edge. Example: previousX 30, run width 20, x 42 gives currentX 50, so 8 or 12 is
            // passed.
            if (currentX >= horizontalOffset) {
                val calculatedOffset = if (directions.c(i)) {
                    measurer.a(runStart, currentX - horizontalOffset)
                } else {
                    measurer.a(runStart, horizontalOffset - previousX)
                }
                // The column is held in the upper 32 bits
                val result = (calculatedOffset shr 32).toInt()
                measurer.e()
                return result
            }

            previousX = currentX
        }

        measurer.e()

        // When x lies beyond all runs, the same edge rule is applied to the last run.
        val lastRunIndex = directions.getRunCount() - 1
        return if (directions.c(lastRunIndex)) {
            directions.clamp(directions.b(lastRunIndex), lineStart, lineEnd)
        } else {
            directions.clamp(directions.a(lastRunIndex), lineStart, lineEnd)
        }
    }
}
